package com.ixdalio.planmodulekotlin.entities

/**
 *    usage   :  课程详情实体
 */
data class CourseDetailEntity(var id: String,
                              var name: String,
                              var duration: String,
                              var image_url: String,
                              var preview_url:String?,
                              var desc:String?,
                              var entity_id:String,
                              var teacher:Teacher?,
                              var chapters: ArrayList<Chapter>)
{

}
