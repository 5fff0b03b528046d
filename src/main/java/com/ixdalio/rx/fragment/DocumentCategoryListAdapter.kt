/*
 * Adapts a list of DocumentCategory items to rows of item_category_list, writing each name into
 * category_tv and reporting row clicks by position to the given listener. The list is held by
 * reference, so changes to it only appear after the owner calls a notify method.
 */
package com.ixdalio.rx.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener
import com.ixdalio.rx.network.document.DocumentCategory

class DocumentCategoryListAdapter(private var datas: ArrayList<DocumentCategory>, private var listener: OnRecyclerViewItemClickListener) : RecyclerView.Adapter<DocumentCategoryListAdapter.MViewHolder>() {
    override fun onBindViewHolder(holder: MViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.category_tv)?.text = datas[position].name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MViewHolder {
        return MViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_category_list, parent, false),
            listener
        )
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    inner class MViewHolder(itemView: View, listener: OnRecyclerViewItemClickListener) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // layoutPosition is the row's position in the last completed layout, which can
                    // lag behind the data right after it changes.
                    listener.onClick(layoutPosition)
                }

            })
        }
    }
}
