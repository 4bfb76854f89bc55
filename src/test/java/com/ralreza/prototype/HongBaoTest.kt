/*
 * Drives the group screen and then the list screen end to end against HongBaoServer on a free
 * local port, pointing NetModel at it through the hongbao.server property. Each step taps a row
 * and then polls. await idles the main looper so YHandler messages get delivered, checks the
 * condition and sleeps 25 ms. It fails after 200 tries.
 */
package com.ralreza.prototype

import android.os.Looper.getMainLooper
import android.widget.ListView
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast as toast

@RunWith(RobolectricTestRunner::class)
class HongBaoTest {

    @Test
    fun bothScreensDoEveryJob() {
        System.setProperty("hongbao.server", "http://localhost:${HongBaoServer.start(0)}/")
        val activity = buildActivity(HongBaoGroupActivity::class.java).setup().get()
        val groups = activity.findViewById<ListView>(android.R.id.list)!!
        await { rows(groups).size == 3 && rows(groups)[0].startsWith("Family  剩余3") }
        tap(groups, 2) { toast() == "Group expired" }
        tap(groups, 0) { shadowOf(activity).peekNextStartedActivity() != null }

        // The list activity is built from the intent that the group screen started.
        val list = buildActivity(HongBaoListActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get().findViewById<ListView>(android.R.id.list)!!
        await { rows(list).size == 12 && rows(list)[1] == "红包20  2000分  剩3个" }
        // Tapping "更多" loads a second page: 20 packets plus the two frame rows makes 22 rows.
        tap(list, 11) { rows(list).size == 22 && rows(list)[11] == "红包10  1000分  剩3个" }
        tap(list, 0) { toast() == "No newer packet" }
        // 2000 split over 3 shares gives 666 in integer division, leaving 1334 and a count of 2.
        tap(list, 1) { toast() == "抢到666分" && rows(list)[1] == "红包20  1334分  剩2个" }
        tap(list, 1) { toast() == "Already grabbed" }
    }

    private fun rows(list: ListView) = List(list.adapter?.count ?: 0) { "${list.adapter.getItem(it)}" }

    private fun tap(list: ListView, position: Int, until: () -> Boolean) {
        // performItemClick needs a row view, so getView builds one for that position.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        await(until)
    }

    private fun await(done: () -> Boolean) {
        repeat(200) {
            shadowOf(getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        error("timed out")
    }
}
