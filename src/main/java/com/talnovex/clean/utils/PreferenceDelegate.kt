package com.talnovex.clean.utils

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the default MMKV store under [key]; reading gives [default] while the key is
 * unset. Works for Int, Long, Boolean and String values: `val id by PreferenceDelegate("sns_user_id", -1)`.
 */
class PreferenceDelegate<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val mmkv = MMKV.defaultMMKV()
        return when (default) {
            is Int -> mmkv.decodeInt(key, default) as T
            is Long -> mmkv.decodeLong(key, default) as T
            is Boolean -> mmkv.decodeBool(key, default) as T
            is String -> (mmkv.decodeString(key, default) ?: default) as T
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val mmkv = MMKV.defaultMMKV()
        when (value) {
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is Boolean -> mmkv.encode(key, value)
            is String -> mmkv.encode(key, value)
            null -> mmkv.removeValueForKey(key)
            else -> throw IllegalArgumentException("Unsupported preference type for $key")
        }
    }

    companion object {
        @JvmStatic
        fun contains(key: String): Boolean = MMKV.defaultMMKV().containsKey(key)

        @JvmStatic
        fun remove(key: String) = MMKV.defaultMMKV().removeValueForKey(key)
    }
}
