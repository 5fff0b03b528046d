package com.ixdalio.rx.adapter

import com.ixdalio.qx.R
import com.ixdalio.rx.network.course.CourseEntity

/** The user's courses, as course rows with their study progress. */
class MyCourseAdapter(list: List<CourseEntity>) : CourseListAdapter(list, R.layout.course_item)
