/*
 * Maps a reflected field's type to a FieldType by matching the end of its type name.
 */
package com.talnovex.clean.sqlite.utils;

import com.talnovex.clean.sqlite.FieldType;

import java.lang.reflect.Field;

public final class FieldTypeUtils {
    private FieldTypeUtils() {}

    public static FieldType getType(Field field) {
        FieldType type = FieldType.UNKNOWN;
        // Class.toString gives "int" for primitives and "class java.lang.Long" for others; both
        // forms match the suffixes below.
        String str = field.getType().toString();
        if (str.endsWith("String")) {
            type = FieldType.STRING;
        } else if (str.endsWith("Integer") || str.endsWith("int")) {
            type = FieldType.INT;
        } else if (str.endsWith("ong")) {
            type = FieldType.LONG;
        } else if (str.endsWith("loat")) {
            type = FieldType.FLOAT;
        } else if (str.endsWith("ble")) {
            type = FieldType.DOUBLE;
        }
        return type;
    }
}
