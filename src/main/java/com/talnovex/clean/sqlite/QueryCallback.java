/*
 * Callback interface that receives one result of type T.
 */
package com.talnovex.clean.sqlite;

public interface QueryCallback<T> {
    void onResult(T t);
}
