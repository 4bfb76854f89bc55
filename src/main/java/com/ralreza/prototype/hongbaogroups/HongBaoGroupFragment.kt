/*
 * Lists the red packet groups, which HongBaoGroupPresenter loads once the view exists and stops
 * serving when the view is destroyed. A tap asks the presenter to query rights for that group. A
 * successful answer opens HongBaoListActivity with the route kept in the fragment's arguments.
 * Either result toasts the exception's message when its data is null.
 */
package com.ralreza.prototype.hongbaogroups

import android.app.ListFragment
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.HongBaoGroup
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel

class HongBaoGroupFragment : ListFragment(), HongBaoGroupContact.View {

    private val presenter = HongBaoGroupPresenter(NetModel(), YHandler())

    /**
     * onListItemClick indexes this list by row position, so it must stay in the order the adapter
     * rows were built from.
     */
    private var groups = emptyList<HongBaoGroup>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attach(this)
        presenter.getGroupList()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) = presenter.queryRight(groups[position])

    override fun onGroupList(groups: List<HongBaoGroup>?, exception: Exception?) {
        // A null list counts as a failure and leaves the rows already shown in place.
        if (groups == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_SHORT).show()
        this.groups = groups
        // For example, a group named Family with remainTime 3600 becomes the row "Family
        // 剩余3600秒".
        listAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, groups.map { "${it.name}  剩余${it.remainTime}秒" })
    }

    override fun onQueryRight(group: HongBaoGroup?, exception: Exception?) {
        if (group == null) return Toast.makeText(activity, exception?.message, Toast.LENGTH_SHORT).show()
        // Rebuilds the route from the bytes newInstance stored; a null route was stored as null
        // and comes back as null.
        HongBaoListActivity.start(activity, arguments.getByteArray("route")?.let { RouteProto.Route.parseFrom(it) }, group)
    }

    companion object {
        fun newInstance(route: RouteProto.Route?) = HongBaoGroupFragment().apply {
            arguments = Bundle().apply { putByteArray("route", route?.toByteArray()) }
        }
    }
}
