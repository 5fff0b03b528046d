/*
 * Generic RecyclerView adapter base: the item count comes from the list, or is 0 when the list is
 * null. Each row is inflated from the subclass layout. A row click reports its position to the
 * shared listener. Subclasses do the binding.
 */
package com.ixdalio.planmodulekotlin.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(
    private val listDatas: ArrayList<T>?,
    private val listener: OnRecyclerViewItemClickLister?
) : RecyclerView.Adapter<BaseAdapter<T>.ViewHolder>() {
    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    override fun getItemCount(): Int {
        return listDatas?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter<T>.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(getLayoutResId(), parent, false),
            listener
        )
    }

    inner class ViewHolder(itemView: View, itemLister: OnRecyclerViewItemClickLister?) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // `layoutPosition` reflects the last layout pass, so it can lag pending data
                // changes. A null listener ignores clicks.
                itemLister?.onItemClick(layoutPosition)
            }
        }
    }
}
