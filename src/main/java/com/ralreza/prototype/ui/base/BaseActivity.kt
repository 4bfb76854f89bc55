/*
 * Reads an optional Route from the arg_base_route extra on first use, and adds fragments over the
 * content view.
 */
package com.ralreza.prototype.ui.base

import android.app.Activity
import android.app.Fragment
import com.ralreza.prototype.data.proto.RouteProto

open class BaseActivity : Activity() {

    protected val baseRoute by lazy { intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) } }

    protected fun addFragment(fragment: Fragment) {
        fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
