/*
 * Kinds of bean field initBean can fill; UNKNOWN is skipped.
 */
package com.talnovex.clean.sqlite;

public enum FieldType {
    STRING,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    UNKNOWN
}
