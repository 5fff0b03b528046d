/*
 * Binds selected courses into list rows showing the name, thumbnail, class hours, a required or
 * optional badge and a study-progress label. Each row is filled independently from its
 * `CourseEntity`.
 */
package com.ixdalio.planmodulekotlin.adapter

import android.widget.ImageView
import android.widget.TextView
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.base.BaseAdapter
import com.ixdalio.planmodulekotlin.base.OnRecyclerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.CourseEntity
import com.longsichao.app.rx.base.image.BaseImage

/**
 * `courses` may be null and is the same list passed to `BaseAdapter`.
 */
class CourseSelectedAdapter(private val courses: ArrayList<CourseEntity>?, listener: OnRecyclerViewItemClickLister)
    : BaseAdapter<CourseEntity>(courses, listener) {

    override fun getLayoutResId() = R.layout.item_selected_course_list

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list or null entry leaves the row exactly as the recycled view had it.
        val course: CourseEntity? = courses?.get(position)
        if (course != null) {
            val itemView = holder.itemView
            itemView.findViewById<TextView>(R.id.course_name).text = course.name
            // The image is loaded only when a small image URL is present; otherwise the image view
            // keeps whatever it showed before.
            if (course.image_url_s != null) {
                BaseImage.showImage(course.image_url_s!!, itemView.findViewById<ImageView>(R.id.imageView))
            }

            itemView.findViewById<TextView>(R.id.period).text =
                    itemView.context.getString(R.string.class_hour,course.class_hours)
            if (course.is_required) {
                itemView.findViewById<ImageView>(R.id.course_style).setBackgroundResource(
                        R.drawable.required)
            } else {
                itemView.findViewById<ImageView>(R.id.course_style).setBackgroundResource(
                        R.drawable.optional)
            }

            // Only exactly 0.0 counts as not learned and only exactly 100.0 counts as done. Any
            // other value, for example 45.5, is formatted into the `did_learned` string.
            if (course.study_progress == 0.0) {
                itemView.findViewById<TextView>(R.id.progress).setBackgroundResource(
                        R.drawable.dark_gray_rectangle)
                itemView.findViewById<TextView>(R.id.progress).text = itemView.context.getString(R.string.not_learn)
            } else if (course.study_progress == 100.0) {
                itemView.findViewById<TextView>(R.id.progress).setBackgroundResource(R.drawable.dark_red_rectangle)
                itemView.findViewById<TextView>(R.id.progress).text = itemView.context.getString(R.string.done)
            } else {
                itemView.findViewById<TextView>(R.id.progress).setBackgroundResource(R.drawable.rectangle_button)
                itemView.findViewById<TextView>(R.id.progress).text =
                        itemView.context.getString(R.string.did_learned,course.study_progress)
            }
        }
    }
}
