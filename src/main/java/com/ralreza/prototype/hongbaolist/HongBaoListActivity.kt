/*
 * Opens a screen for one hongbao group. start packs the group and an optional route into the
 * Intent as protobuf bytes, and onCreate passes the group bytes, still unparsed, to
 * HongBaoListFragment.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {
    companion object {
        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra("arg_hongbao_group", group.toByteArray())
            if (route != null)
                intent.putExtra("arg_base_route", route.toByteArray())
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is skipped on recreation, when savedInstanceState is non-null, so the fragment is
        // added only once.
        if (savedInstanceState == null)
            addFragment(HongBaoListFragment.start(baseRoute, intent.getByteArrayExtra("arg_hongbao_group")))
    }
}
