/*
 * Defines the contract between the hongbao list presenter and its view. Presenter methods take
 * group or hongbao ids and return an Int. The View callbacks receive each outcome as a nullable
 * result paired with a nullable exception.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto.HongBao
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoResponse

interface HongBaoListContact {
    interface Presenter : BasePresenter<View> {
        fun getList(groupId: Int, refresh: Boolean): Int
        fun getLeast(groupId: Int, leastId: Int): Int
        fun qiang(hongbaoId: Int): Int
    }

    interface View : BaseView<Presenter> {
        /**
         * Both hongBaoList and exception are nullable, so implementations must handle either being
         * absent.
         */
        fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?)
        fun onGetLeastHongBao(hongbao: HongBao?, exception: Exception?)
        fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?)
    }
}
