package com.talnovex.clean.utils

/**
 * URLs of the posts' media (sns and media hosts) as the players and image loaders fetch them: sent
 * to the cleaner.server stand-in when it is set (ServerUrl). The posts' files are stored as they
 * were uploaded, so the key of a file leaves its URL unchanged.
 */
class CloudUrlHelper private constructor() {

    companion object {
        @JvmField
        val instance = CloudUrlHelper()

        @JvmStatic
        fun getInstance(): CloudUrlHelper = instance
    }

    fun getDecryptUrl(url: String, key: Int): String = ServerUrl.resolve(url)

    fun buildUrl(url: String, key: Int): String = ServerUrl.resolve(url)

    fun proxyUrl(url: String, key: Int): String = ServerUrl.resolve(url)

    fun decryptUrl(url: String, key: Int): String = ServerUrl.resolve(url)
}
