// Stand-in for the red packet API server, for tests only: state in memory, code and msg headers.
package com.ralreza.prototype

import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object HongBaoServer {

    private fun now() = (System.currentTimeMillis() / 1000).toInt()

    private val groups = listOf("Family" to 3600, "Friends" to 7200, "Office" to -60).mapIndexed { index, (name, left) ->
        HongBaoGroup.newBuilder().setGroupId(index + 1).setName(name).setExpireTime(now() + left).build()
    }

    private val amounts = IntArray(26) { 100 * it }
    private val counts = IntArray(26) { 3 }
    private val grabbed = HashSet<Int>()

    private fun packets(groupId: Int) = (25 downTo 1).filter { (if (it <= 20) 1 else 2) == groupId }.map {
        HongBao.newBuilder().setId(it).setGroupId(groupId).setAmount(amounts[it]).setCount(counts[it]).build()
    }

    fun start(port: Int): Int {
        val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
        server.createContext("/hongBao/") { exchange ->
            var msg = ""
            val (code, body) = try {
                answer(exchange.requestURI.path.substringAfterLast('/'), exchange.requestBody.readBytes())
            } catch (e: IllegalStateException) {
                msg = "${e.message}"
                2 to null
            }
            exchange.responseHeaders.apply { add("code", "$code"); add("msg", msg) }
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { body?.writeTo(it) }
        }
        server.start()
        return server.address.port
    }

    private fun answer(path: String, request: ByteArray): Pair<Int, MessageLite?> = when (path) {
        "getGroupList" -> 1 to HongBaoGroup.HongBaoGroupListResponse.newBuilder().addAllGroups(groups).build()
        "qiangWenHao" -> {
            val group = groups.first { it.groupId == QueryRightRequest.parseFrom(request).groupId }
            check(group.expireTime > now()) { "Group expired" }
            val open = packets(group.groupId).count { it.id !in grabbed }
            if (open == 0) 1 to null else 0 to QueryRightResponse.newBuilder().setCount(open).build()
        }
        "getList" -> HongBaoListRequest.parseFrom(request).run {
            1 to HongBaoListResponse.newBuilder().addAllHongBaos(packets(groupId).filter { lastId == 0 || it.id < lastId }.take(10)).build()
        }
        "getLeast" -> HongBaoListRequest.parseFrom(request).run {
            1 to (packets(groupId).firstOrNull { it.id > lastId } ?: error("No newer packet"))
        }
        "qiang" -> {
            val id = QiangHongBaoRequest.parseFrom(request).hongbaoId
            check(grabbed.add(id)) { "Already grabbed" }
            val share = amounts[id] / counts[id]
            amounts[id] -= share
            counts[id]--
            1 to QiangHongBaoResponse.newBuilder().setAmount(share).build()
        }
        else -> error(path)
    }
}
