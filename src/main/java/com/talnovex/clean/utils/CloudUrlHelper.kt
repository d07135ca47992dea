/*
 * Turns a media URL into what a player or image loader fetches. With a key of 0 or less it returns
 * the server-resolved URL itself. Otherwise it returns a loopback proxy URL that carries the key
 * and the encoded remote URL. The proxy socket opens on first use and gives each accepted
 * connection its own daemon thread. That thread reads the request, fetches the remote file and
 * streams it back with every byte XORed with the key; XOR with the same key undoes
 * FileUtils.encryptFile.
 */
package com.talnovex.clean.utils

import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * URLs of the cloud and posts' media as the players and image loaders fetch them: sent to the
 * cleaner.server stand-in when it is set (ServerUrl). A file stored with a key (1..254, the
 * backups' byte XOR of FileUtils.encryptFile) is fetched through a proxy on this device that
 * decrypts it on the way; a file without one (0, or -1 for none) keeps its URL.
 */
class CloudUrlHelper private constructor() {

    companion object {
        @JvmField
        val instance = CloudUrlHelper()

        @JvmStatic
        fun getInstance(): CloudUrlHelper = instance
    }

    private val proxy: ServerSocket by lazy {
        // Port 0 lets the system pick a free port, read back later through localPort; binding to
        // the loopback address makes the proxy reachable from this device only.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).also { server ->
            thread(isDaemon = true, name = "cloud-decrypt-proxy") {
                while (true) {
                    val socket = server.accept()
                    thread(isDaemon = true) {
                        // use closes the socket once serve returns or throws, and that close ends
                        // the response, which is sent with Connection: close.
                        socket.use {
                            try {
                                serve(it)
                            } catch (e: IOException) {
                                // the remote host or the player went away; this connection just ends
                            }
                        }
                    }
                }
            }
        }
    }

    fun getDecryptUrl(url: String, key: Int): String {
        val resolved = ServerUrl.resolve(url)
        if (key <= 0) return resolved
        // The remote URL is encoded because it has its own ? and & signs, and serve splits the
        // query on & before decoding each value.
        return "http://127.0.0.1:${proxy.localPort}/?key=$key&url=" + URLEncoder.encode(resolved, "UTF-8")
    }

    fun buildUrl(url: String, key: Int): String = getDecryptUrl(url, key)

    fun proxyUrl(url: String, key: Int): String = getDecryptUrl(url, key)

    fun decryptUrl(url: String, key: Int): String = getDecryptUrl(url, key)

    /** Answers one GET /?key=K&url=U with U's bytes, each XORed with K. */
    private fun serve(socket: Socket) {
        val reader = socket.getInputStream().bufferedReader()
        val query = reader.readLine()?.split(" ")?.getOrNull(1)?.substringAfter('?') ?: return
        // Headers are read and dropped up to the blank line, so the remote request carries none of
        // them, a Range header included.
        while (!reader.readLine().isNullOrEmpty()) { /* the request's headers */ }
        val params = query.split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        // A missing or non-numeric key becomes 0, which leaves every byte unchanged.
        val key = params["key"]?.toIntOrNull() ?: 0
        val out = socket.getOutputStream()
        val connection = URL(params["url"]).openConnection() as HttpURLConnection
        if (connection.responseCode != 200) {
            out.write("HTTP/1.1 ${connection.responseCode} Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            return
        }
        val length = connection.contentLengthLong
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: ${connection.contentType ?: "application/octet-stream"}\r\n" +
                (if (length >= 0) "Content-Length: $length\r\n" else "") + "Connection: close\r\n\r\n").toByteArray())
        connection.inputStream.use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                for (i in 0 until read) buffer[i] = (buffer[i].toInt() xor key).toByte()
                out.write(buffer, 0, read)
            }
        }
        out.flush()
    }
}
