/*
 * Lists job types as buttons, one per entry, each labelled with the entry's name. Clicks are
 * reported through the optional onItemClickListener, which callers assign after construction. The
 * click handler forwards the clicked view and the holder's adapterPosition. Nothing is reported
 * while no listener is set.
 */
package com.ixdalio.rx.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R
import com.ixdalio.rx.network.user.JobTypeModel

class JobTypeAdapter(
    data : List<JobTypeModel.JobType>
) : RecyclerView.Adapter<JobTypeAdapter.JobTypeViewHolder>() {

    var onItemClickListener : OnItemClickListener? = null

    /**
     * Held as nullable, so getItemCount returns 0 and onBindViewHolder binds nothing when it is
     * null.
     */
    private var data : List<JobTypeModel.JobType>? = data

    interface OnItemClickListener {
        fun onItemClick(view: View?,position: Int)
    }

    inner class JobTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) ,View.OnClickListener{
        init {
            // The click handler is attached to the button rather than the whole row, so taps
            // elsewhere in the row are not reported.
            itemView.findViewById<AppCompatButton>(R.id.jobTypeButton).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            onItemClickListener?.onItemClick(v,adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobTypeViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.job_type_item_view,parent,false)
        return JobTypeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: JobTypeViewHolder, position: Int) {
        val jobType = data?.get(position)
        jobType?.let {
            holder.itemView.findViewById<AppCompatButton>(R.id.jobTypeButton).text = it.name
        }

    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

}
