/*
 * Result callback and cancel handle for one NetModel request.
 */
package com.ralreza.prototype.network

interface NetCallback {
    fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?)

    fun onFailure(e: Exception?)
}

fun interface Cancelable {
    fun cancel()
}
