/*
 * Tab listener for the course screen. When the second tab (position 1, zero-based) is chosen and
 * the course has neither courses nor chapters, it expands the app bar.
 */
package com.ixdalio.rx.activity

import com.ixdalio.qx.R
import com.ixdalio.rx.network.course.CourseInfoModel
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

internal class CourseTabSelectedListener(private val course: CourseInfoModel.CourseModel, private val activity: TaoCourseInfoActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(p0: TabLayout.Tab?) {

    }

    override fun onTabUnselected(p0: TabLayout.Tab?) {

    }

    override fun onTabSelected(p0: TabLayout.Tab?) {
        if (p0?.position == 1) {
            // Null and empty lists are treated the same. If either list has an entry, the app bar
            // is left as it is.
            if ((course.courses == null || course.courses?.size == 0) && (course.chapters == null || course.chapters?.size == 0)) {
                activity.findViewById<AppBarLayout>(R.id.app_bar).setExpanded(true)
            }
        }
    }

}
