/*
 * Holds the course parsed from the course_info response; it is null until filled.
 */
package com.ixdalio.planmodulekotlin.entities

import com.ixdalio.rx.network.BaseModel

/** course_info 的响应 */
class CourseDetailModel : BaseModel() {
    var course: CourseDetailEntity? = null
}
