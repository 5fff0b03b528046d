/*
 * Fills item_plan_list rows from PlanListEntity items, showing the image, name, status badge, end
 * time, assess value, progress and completed tag. Item clicks go through the listener passed to
 * BaseAdapter. If the list is null, or an entry is null, the row is left unbound.
 */
package com.ixdalio.planmodulekotlin.adapter

import android.view.View
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.base.BaseAdapter
import com.ixdalio.planmodulekotlin.base.OnRecyclerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.PlanListEntity
import com.longsichao.app.rx.base.image.BaseImage
import kotlinx.android.synthetic.main.item_plan_list.view.*

class PlanListAdapter(private val itemEntities: ArrayList<PlanListEntity>?,
                      itemListener: OnRecyclerViewItemClickLister)
    :BaseAdapter<PlanListEntity>(itemEntities, itemListener){
    override fun getLayoutResId(): Int {
        return R.layout.item_plan_list
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With a null list this yields null and the let block below is skipped.
        val entity = itemEntities?.get(position)
        entity?.let {
            // The image is loaded only when image_url is non-null.
            it.image_url?.let { it1 ->
                BaseImage.showImage(it1,
                    holder.itemView.findViewById(R.id.imageView))
            }
            holder.itemView.plan_name.text = it.name
            // The visibility set here for plan_progress is overridden by the plan_finish_progress
            // check below, so that field decides in the end.
            when(it.status){
                0 -> {
                    holder.itemView.status.setBackgroundResource(R.drawable.to_activate)
                    holder.itemView.plan_progress.visibility = View.GONE
                }
                1 -> {
                    holder.itemView.status.setBackgroundResource(R.drawable.learning)
                    holder.itemView.plan_progress.visibility = View.VISIBLE
                }
            }
            holder.itemView.end_time.text = holder.itemView.context.getString(R.string.end_time, it.end_at)
            holder.itemView.assess_value.text = holder.itemView.context.getString(R.string.assess_value,it.assess_value)
            // INVISIBLE keeps the progress view's space in the layout, where GONE would collapse
            // it.
            if (it.plan_finish_progress == null){
                holder.itemView.plan_progress.visibility = View.INVISIBLE
            }else {
                holder.itemView.plan_progress.visibility = View.VISIBLE

                holder.itemView.plan_progress.text = holder.itemView.context.getString(R.string.plan_progress, it.plan_finish_progress)
            }
            // assess_status "1" shows the tag; "0" or null hides it.
            holder.itemView.completed_tag.visibility = if(it.assess_status != null && it.assess_status != "0") View.VISIBLE else View.GONE
        }

    }
}
