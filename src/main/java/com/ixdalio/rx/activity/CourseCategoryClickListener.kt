/*
 * Click handler that opens the course category screen and closes the course detail activity, which
 * it reaches through the response listener.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.view.View

internal class CourseCategoryClickListener(private val listener: CourseInfoResponseListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.activity.startActivity(Intent(listener.activity.context, CourseCategoryActivity::class.java))
        // Finishing removes the detail screen from the back stack.
        listener.activity.finish()
    }

}
