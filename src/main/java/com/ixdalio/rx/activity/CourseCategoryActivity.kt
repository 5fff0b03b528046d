package com.ixdalio.rx.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.fragment.CourseCategoryFragment

/** All course categories, as on the main screen's category tab. */
class CourseCategoryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_category)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.course_category_container, CourseCategoryFragment.newInstance()).commit()
        }
    }
}
