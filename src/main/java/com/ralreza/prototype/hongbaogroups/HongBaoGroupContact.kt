/*
 * Pairs the presenter and view contracts for the group screen: the presenter starts group-list and
 * right queries, and the view gets each outcome as either data or an exception, with the other
 * argument null.
 */
package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

interface HongBaoGroupContact {

    interface Presenter : BasePresenter<View> {
        fun getGroupList()

        fun queryRight(group: HongBaoProto.HongBaoGroup)
    }

    interface View : BaseView<Presenter> {
        fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?)

        fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?)
    }
}
