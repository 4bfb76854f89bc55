/*
 * Fetches the group list and the right for one group through NetModel, and delivers results to the
 * attached view through YHandler. Network callbacks parse each response and post either the data
 * or an exception under a message code. handleMessage then forwards it to the view and clears the
 * matching Cancelable. Each Cancelable also marks a request in flight, so a second request of the
 * same kind is ignored until the first result is handled. attach sets this presenter as the
 * handler's callback, and detach releases the handler and cancels both calls.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoGroupPresenter(private val netModel: NetModel, private val handler: YHandler) : HongBaoGroupContact.Presenter {

    private var view: HongBaoGroupContact.View? = null

    /**
     * Non-null while a group-list request is pending; cleared in handleMessage once its result
     * reaches the view.
     */
    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun detach() {
        handler.release()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
    }

    override fun getGroupList() {
        // A repeat call while a request is in flight is dropped rather than queued.
        if (getGroupCancelable != null) return
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        if (queryRightCancelable != null) return
        val request = HongBaoProto.QueryRightRequest.newBuilder().setGroupId(group.groupId).build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))
    }

    override fun handleMessage(msg: Message) {
        // The local copy lets the null check smart-cast the mutable property.
        val view = view
        if (view == null) {
            return
        }
        val data = msg.obj
        when (msg.what) {
            GetGroupList -> {
                if (data is Exception) {
                    view.onGroupList(null, data)
                } else if (data is List<*>) {
                    // Only GetGroupListCallback posts a List under this code, and that list holds
                    // HongBaoGroup items, which justifies the unchecked cast.
                    view.onGroupList(data as List<HongBaoProto.HongBaoGroup>, null)
                }
                getGroupCancelable = null
            }
            QueryRight -> {
                if (data is Exception) {
                    view.onQueryRight(null, data)
                } else if (data is HongBaoProto.HongBaoGroup) {
                    view.onQueryRight(data, null)
                }
                queryRightCancelable = null
            }
        }
    }

    inner class GetGroupListCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 1 means success here, while in QueryRightCallback 1 returns the group unchanged
            // and 0 carries a response.
            if (code == 1) {
                try {
                    val list = ArrayList<HongBaoProto.HongBaoGroup>()
                    val response = HongBaoProto.HongBaoGroup.HongBaoGroupListResponse.parseFrom(data)
                    // Epoch seconds: for example, an expireTime of 1000 and a now of 940 give a
                    // remainTime of 60, and an expired group gets a negative value.
                    val now = (System.currentTimeMillis() / 1000).toInt()
                    // 将过期时间换算为剩余秒数
                    for (group in response.groupsList) {
                        val newGroup = group.toBuilder().setRemainTime(group.expireTime - now).build()
                        list.add(newGroup)
                    }
                    handler.send(GetGroupList, list)
                } catch (e: Exception) {
                    // Parse errors take the same path as API errors, so the view gets an exception
                    // either way.
                    onFailure(e)
                }

            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.send(GetGroupList, e)
        }
    }

    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup) : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // 0 attaches the parsed right to the group, 1 returns the group as is, and any other
            // code becomes an ApiException.
            when (code) {
                0 -> {
                    val response = HongBaoProto.QueryRightResponse.parseFrom(data)
                    val newData = group.toBuilder().setRight(response).build()
                    handler.send(QueryRight, newData)
                }
                1 -> handler.send(QueryRight, group)
                else -> onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.send(QueryRight, e)
        }
    }

    /**
     * Values of msg.what that tell handleMessage which view method and which Cancelable a result
     * belongs to.
     */
    companion object {
        private const val GetGroupList = 1
        private const val QueryRight = 2
    }

}
