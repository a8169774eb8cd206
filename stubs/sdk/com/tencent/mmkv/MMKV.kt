// Stand-in for MMKV, whose native library can't load on the JVM: an in-memory key-value store.
package com.tencent.mmkv

class MMKV private constructor() {
    /**
     * Values are kept only in memory and are lost with the process, unlike MMKV's file storage.
     */
    private val values = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun putString(key: String, value: String?): Boolean {
        if (value == null) values.remove(key) else values[key] = value
        return true
    }

    fun getString(key: String, defaultValue: String?): String? = values[key] ?: defaultValue

    companion object {
        private val default = MMKV()

        fun defaultMMKV() = default
    }
}
