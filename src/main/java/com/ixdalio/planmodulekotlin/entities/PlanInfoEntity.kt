/*
 * Models plan details parsed with Gson, mapping the JSON pay_method and list fields onto renamed
 * properties.
 */
package com.ixdalio.planmodulekotlin.entities

import com.google.gson.annotations.SerializedName

/**
 * payMethod turns the pay_method text into an Int, so "2" gives 2, while non-numeric text makes
 * toInt throw NumberFormatException.
 */
data class PlanInfoEntity(
        var id: String,
        var assessValue: Double,
        var tips: String?,
        var select_tips: String?,
        @SerializedName("pay_method")
        private var _pay_method: String?,
        var show_price: Boolean,
        var courses: ArrayList<CourseEntity>?,
        var exams: ArrayList<ExamEntity>?,
        @SerializedName("list")
        var unselected_course: ArrayList<CourseEntity>?,
        var unselect_tips: String?,
        var status: Int?
) {
    // -1 when no pay method is given
    val payMethod: Int?
        get() = if(_pay_method.isNullOrEmpty()) -1 else _pay_method?.toInt()
}
