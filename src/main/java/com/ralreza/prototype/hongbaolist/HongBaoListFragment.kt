/*
 * Shows one group's packets between a "最新" row at the top and a "更多" row at the bottom, and turns
 * taps into HongBaoListPresenter calls. The top row asks for a newer packet, the bottom row asks
 * for the next page, and any other row grabs its packet. Results replace, extend or prepend to
 * hongBaos, and show then rebuilds the whole adapter. A successful grab reloads from the first
 * page.
 */
package com.ralreza.prototype.hongbaolist

import android.app.ListFragment
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel

class HongBaoListFragment : ListFragment(), HongBaoListContact.View {

    private val presenter = HongBaoListPresenter(NetModel(), YHandler())

    /**
     * The packet at index i is shown at row i + 1 because row 0 is the "最新" header.
     */
    private val hongBaos = ArrayList<HongBao>()

    /**
     * Parsed on first use, in onViewCreated, from the "group" bytes that start put into the
     * arguments.
     */
    private val groupId by lazy { HongBaoGroup.parseFrom(arguments.getByteArray("group")).groupId }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attach(this)
        presenter.getList(groupId, true)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        when (position) {
            // Sends the id of the first loaded packet as the bound, or 0 when nothing is loaded.
            0 -> presenter.getLeast(groupId, hongBaos.firstOrNull()?.id ?: 0)
            // With 10 packets the rows are 0 to 11, so position 11 is "更多".
            hongBaos.size + 1 -> presenter.getList(groupId, false)
            else -> presenter.qiang(hongBaos[position - 1].id)
        }
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?) {
        if (hongBaoList == null) return toast(exception?.message)
        // A refresh replaces the loaded packets, and a page is appended after them.
        if (!append) hongBaos.clear()
        hongBaos.addAll(hongBaoList)
        show()
    }

    override fun onGetLeastHongBao(hongbao: HongBao?, exception: Exception?) {
        if (hongbao == null) return toast(exception?.message)
        // The newer packet goes first, so it shows as row 1.
        hongBaos.add(0, hongbao)
        show()
    }

    override fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?) {
        if (response == null) return toast(exception?.message)
        toast("抢到${response.amount}分")
        // The refresh shows the grabbed packet's new amount and count, but it drops any pages
        // loaded beyond the first.
        presenter.getList(groupId, true)
    }

    private fun show() {
        val rows = hongBaos.map { "红包${it.id}  ${it.amount}分  剩${it.count}个" }
        listAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, listOf("最新") + rows + "更多")
    }

    private fun toast(text: String?) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()

    companion object {
        fun start(route: RouteProto.Route?, group: ByteArray?) = HongBaoListFragment().apply {
            arguments = Bundle().apply { putByteArray("group", group) }
        }
    }
}
