/*
 * A model with a course list that starts empty instead of null.
 */
package com.ixdalio.rx.network.user

import com.ixdalio.rx.network.BaseModel
import com.ixdalio.rx.network.course.CourseEntity

class MineCourseModel : BaseModel() {
    var list: List<CourseEntity> = arrayListOf()
}
