/*
 * Runs each request on its own new thread. It posts the bytes, since doOutput turns the call into
 * a POST, to the hongbao.server property (default localhost:8080) plus the path. It reads the
 * whole body and reports the code and msg headers through the callback on that thread. Cancelable
 * only interrupts that thread.
 */
package com.ralreza.prototype.network

import java.net.HttpURLConnection
import java.net.URL

class NetModel {

    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable {
        val worker = Thread {
            try {
                val connection = URL(System.getProperty("hongbao.server", "http://localhost:8080/") + path).openConnection() as HttpURLConnection
                connection.doOutput = true
                connection.outputStream.use { it.write(data ?: ByteArray(0)) }
                val body = connection.inputStream.use { it.readBytes() }
                callback.onSuccess(connection.getHeaderField("code").toInt(), connection.getHeaderField("msg"), body, null)
            } catch (e: Exception) {
                callback.onFailure(e)
            }
        }
        worker.start()
        return Cancelable { worker.interrupt() }
    }
}
