/*
 * Caches, per class, the declared fields that carry the project's @Field annotation, already made
 * accessible.
 */
package com.talnovex.clean.sqlite.utils;

import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class FieldHolder {
    private static SparseArray<List<Field>> sparseArray = new SparseArray<>();

    public static List<Field> getFieldList(Class clz) {
        // The key is the class's hashCode, so two classes with the same hash would share one
        // entry.
        Integer key = clz.hashCode();
        List<Field> fieldList = sparseArray.get(key);
        if (fieldList == null) {
            Field []fields = clz.getDeclaredFields();
            fieldList = new ArrayList<>();
            for (Field f: fields) {
                if (f.isAnnotationPresent(com.talnovex.clean.sqlite.annotation.Field.class)) {
                    f.setAccessible(true);
                    fieldList.add(f);
                }
            }
            // A class with no annotated fields caches an empty list, so it is scanned only once.
            sparseArray.put(key, fieldList);
        }
        return fieldList;
    }
}
