package com.ixdalio.rx.adapter

import com.ixdalio.qx.R
import com.ixdalio.rx.network.course.CourseEntity
import com.ixdalio.rx.utils.ViewHolder

/** Course rows: cover, name and study progress (a fraction, shown as a percentage). */
open class CourseListAdapter(datas: List<CourseEntity>, layoutId: Int) : CommonAdapter<CourseEntity>(datas, layoutId) {
    override fun convert(holder: ViewHolder, item: CourseEntity) {
        holder.setText(R.id.course_item_name, item.name)
            .setText(R.id.course_item_progress, "学习进度:${(item.study_progress * 100).toInt()}%")
            .setImage(R.id.course_item_image, item.image_url ?: "")
    }
}
