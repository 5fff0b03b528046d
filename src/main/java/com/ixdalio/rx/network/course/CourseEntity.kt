package com.ixdalio.rx.network.course

/**
 * One row of my courses / favourite courses.
 */
class CourseEntity(var id: String = "", var name: String = "") {
    var image_url: String? = null
    var study_progress: Double = 0.0
}
