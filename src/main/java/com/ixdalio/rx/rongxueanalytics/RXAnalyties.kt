/*
 * Records page visits and events as rows in a local database through DBHelper. pageStarts links
 * the onResume time of a page name to its next onPause, and only such a pair writes an RXPage row.
 */
package com.ixdalio.rx.rongxueanalytics

import android.app.Activity
import android.view.View
import com.ixdalio.rx.rongxueanalytics.db.DBHelper
import com.ixdalio.rx.rongxueanalytics.entity.RXEvent
import com.ixdalio.rx.rongxueanalytics.entity.RXPage

/**
 * 融学统计: 页面访问和事件存入本地数据库 (rxanalytics.db).
 * onResume 记下页面的进入时间, onPause 存下一次完整的页面访问.
 */
object RXAnalyties {

    private val pageStarts = HashMap<String, Long>()

    private fun helper(activity: Activity) = DBHelper.getHelper(activity.applicationContext)

    @JvmStatic
    fun onResume(activity: Activity?, page: String) {
        if (activity == null) return
        pageStarts[page] = System.currentTimeMillis()
    }

    @JvmStatic
    fun onPause(activity: Activity?, page: String) {
        if (activity == null) return
        // A pause with no stored start, such as a second pause, writes nothing. For example, a
        // resume at 1000 ms and a pause at 4000 ms store start 1000 and end 4000.
        val start = pageStarts.remove(page) ?: return
        helper(activity).rxPageDao.create(RXPage(page, activity.javaClass.name, start, System.currentTimeMillis()))
    }

    @JvmStatic
    fun onEvent(activity: Activity?, view: View?, eventName: String) {
        if (activity == null) return
        // Uses the resource name of the view's id; if that lookup throws, for example for a view
        // without an id, it uses the view class's simple name instead.
        val viewName = view?.let { v ->
            runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault(v.javaClass.simpleName)
        }
        helper(activity).rxEventDao.create(RXEvent(eventName, null, viewName, activity.javaClass.name, System.currentTimeMillis()))
    }

    @JvmStatic
    fun onEvent(activity: Activity, eventId: String, value: String?) {
        helper(activity).rxEventDao.create(RXEvent(eventId, value, null, activity.javaClass.name, System.currentTimeMillis()))
    }
}
