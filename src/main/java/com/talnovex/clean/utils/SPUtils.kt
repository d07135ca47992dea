package com.talnovex.clean.utils

import android.content.Context

/**
 * The app's SharedPreferences helper: one preferences file, values read and written by the type
 * of the default (Int, Long, Boolean, Float, String). Java calls `SPUtils.get(ctx, key, def)`;
 * Kotlin may also write `SPUtils[ctx, key, def]`.
 */
object SPUtils {
    private const val FILE_NAME = "share_data"

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(context: Context, key: String, default: T): T {
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // A value stored under another type than the default's gives the default back.
        return try {
            when (default) {
                is Int -> sp.getInt(key, default) as T
                is Long -> sp.getLong(key, default) as T
                is Boolean -> sp.getBoolean(key, default) as T
                is Float -> sp.getFloat(key, default) as T
                is String -> sp.getString(key, default) as T
                else -> (sp.all[key] ?: default) as T
            }
        } catch (e: ClassCastException) {
            default
        }
    }

    @JvmStatic
    fun put(context: Context, key: String, value: Any?) {
        val editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
