/*
 * Fills item_unselected_course_list rows from CourseEntity items, showing the name, the image, the
 * class hours, an optional price and a required or optional badge. Each row's add button builds a
 * PlanOrderConfiguration from the course, the plan and the hosting activity's login name. It then
 * starts the order through Payment.planCourseOrder.
 */
package com.ixdalio.planmodulekotlin.adapter

import android.view.View.GONE
import android.view.View.VISIBLE
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.activity.UnselectedCourseActivity
import com.ixdalio.planmodulekotlin.base.BaseAdapter
import com.ixdalio.planmodulekotlin.entities.CourseEntity
import com.ixdalio.rx.payment.Payment
import com.ixdalio.rx.payment.model.PlanOrderConfiguration
import com.longsichao.app.rx.base.image.BaseImage
import kotlinx.android.synthetic.main.item_unselected_course_list.view.*

class UnselectedCourseAdapter(private var planId: String, private var planName: String,
                              private var showPrice: Boolean, var activity: UnselectedCourseActivity,
                              private val courses:ArrayList<CourseEntity>?)
    : BaseAdapter<CourseEntity>(courses, null) {
    override fun getLayoutResId(): Int {
        return R.layout.item_unselected_course_list
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With a null list or null entry the row is not bound.
        val entity = courses?.get(position)
        entity?.let {
            holder.itemView.course_name.text = it.name

            BaseImage.showImage(it.image_url_s,
                    holder.itemView.findViewById(R.id.imageView))
            // The hours label is built from a literal suffix rather than a string resource.
            holder.itemView.period.text = "${it.class_hours}学时"
            // showPrice controls both this price view and the showPrice flag sent with the order.
            if(showPrice) {
                holder.itemView.prices.visibility = VISIBLE
                holder.itemView.prices.text = "￥${it.class_fee}"
            } else {
                holder.itemView.prices.visibility = GONE
            }
            // is_required alone picks between the required and optional badges.
            holder.itemView.course_style.setBackgroundResource(if(it.is_required) R.drawable.required else R.drawable.optional)

            // Inside the also block the lambda parameter is named configuration, so `it` still
            // refers to the course entity.
            holder.itemView.add_course_btn.setOnClickListener { _ ->
                val configuration = PlanOrderConfiguration().also {
                    configuration ->
                    configuration.courseId = it.id
                    configuration.courseName = it.name
                    configuration.image = it.image_url_s
                    configuration.planId = planId
                    configuration.planName = planName
                    // loginName is read from the activity at click time, not at bind time.
                    configuration.loginName = activity.loginName
                    configuration.showPrice = showPrice
                    configuration.showAlipay = true
                }
                Payment.planCourseOrder(activity, configuration)
            }
        }

    }
}
