package com.ixdalio.planmodulekotlin.entities

/**
 *    usage   :  课程实体类
 */
data class CourseEntity(var id: String,
                        var name: String,
                        var user_name: String?,
                        var image_url_s: String?,
                        var class_hours: Double,
                        var is_required: Boolean,
                        var study_progress: Double,
                        var class_fee: Double?) {


}
