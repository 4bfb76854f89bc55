/*
 * Turns list, newest-packet and grab requests into NetModel calls and passes the parsed results to
 * the attached view through the YHandler. That handler calls back into this presenter. Each kind
 * of request has one slot in cancelables, indexed by its what code. The slot is filled while a
 * call is pending and cleared when its message is handled, so a second request of the same kind is
 * refused meanwhile. append and lastId carry paging state from getList to handleMessage. detach
 * releases the handler and cancels each pending call.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.google.protobuf.MessageLite
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(private val netModel: NetModel, private val handler: YHandler) : HongBaoListContact.Presenter {

    private var view: HongBaoListContact.View? = null

    /**
     * One slot each for GetList, GetLeast and Qiang.
     */
    private val cancelables = arrayOfNulls<Cancelable>(3)

    private var append = false
    private var lastId = 0

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun detach() {
        handler.release()
        cancelables.forEach { it?.cancel() }
    }

    override fun getList(groupId: Int, refresh: Boolean): Int {
        val listRequest = HongBaoListRequest.newBuilder().setGroupId(groupId).setLastId(if (refresh) 0 else lastId).build()
        // Returns 1 when sent and 0 when refused; append changes only when sent, so a refused call
        // leaves the pending call's mode intact.
        return request(GetList, "hongBao/getList", listRequest) { HongBaoListResponse.parseFrom(it).hongBaosList }.also { if (it == 1) append = !refresh }
    }

    override fun getLeast(groupId: Int, leastId: Int) =
        request(GetLeast, "hongBao/getLeast", HongBaoListRequest.newBuilder().setGroupId(groupId).setLastId(leastId).build()) { HongBao.parseFrom(it) }

    override fun qiang(hongbaoId: Int) =
        request(Qiang, "hongBao/qiang", QiangHongBaoRequest.newBuilder().setHongbaoId(hongbaoId).build()) { QiangHongBaoResponse.parseFrom(it) }

    private fun request(what: Int, path: String, request: MessageLite, parse: (ByteArray?) -> Any): Int {
        // A kind that already has a call pending is refused with 0.
        if (cancelables[what] != null) return 0
        cancelables[what] = netModel.request(path, request.toByteArray(), object : NetCallback {
            override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) =
                handler.send(what, if (code == 1) runCatching { parse(data) }.getOrElse { it } else ApiException(code, msg))

            // Runs on the worker thread; send hands the failure to the main looper.
            override fun onFailure(e: Exception?) = handler.send(what, e)
        })
        return 1
    }

    override fun handleMessage(msg: Message) {
        val view = view ?: return
        // The slot is cleared before the view runs, so a request the view starts in response is
        // not refused.
        cancelables[msg.what] = null
        val data = msg.obj
        // The message object holds either the parsed value or an exception, so one of the typed
        // casts below is null.
        val exception = data as? Exception
        when (msg.what) {
            GetList -> {
                val list = data as? List<HongBao>
                // The last packet of each page becomes the bound for the next non-refresh getList;
                // an empty page keeps the old bound.
                list?.lastOrNull()?.let { lastId = it.id }
                view.onGetList(append, list, exception)
            }
            GetLeast -> view.onGetLeastHongBao(data as? HongBao, exception)
            Qiang -> view.onQiangResult(data as? QiangHongBaoResponse, exception)
        }
    }

    companion object {
        private const val GetList = 0
        private const val GetLeast = 1
        private const val Qiang = 2
    }
}
