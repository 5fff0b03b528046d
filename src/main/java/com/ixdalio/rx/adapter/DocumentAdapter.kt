/*
 * Shows a flat list of document category entries in a RecyclerView, each drawn either as a title
 * row or as a child row with an image and a name. getItemViewType reads each entry's isTitle flag
 * and returns an enum ordinal. onCreateViewHolder inflates the layout that matches that ordinal.
 * onBindViewHolder then picks its branch by holder class. Only child rows take clicks, and they
 * pass their layout position to the shared listener.
 */
package com.ixdalio.rx.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener
import com.ixdalio.rx.network.document.DocumentCategoryChild
import com.longsichao.app.rx.base.image.BaseImage

class DocumentAdapter(
        private var dataList: ArrayList<DocumentCategoryChild>,
        private var listener: OnRecyclerViewItemClickListener
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * The constants are compared only by ordinal, so reordering them swaps meanings: TYPE_1 marks
     * a title row and TYPE_2 a child row.
     */
    enum class ItemType {
        RECYCLEVIEW_ITEM_TYPE_1,
        RECYCLEVIEW_ITEM_TYPE_2
    }

    inner class TitleViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) { }

    inner class ChildViewHolder(itemView: View, listener: OnRecyclerViewItemClickListener) :
            RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // layoutPosition is the row's index in the current layout, used by the
                    // listener as an index into the same list order.
                    listener. onClick(layoutPosition)
                }
            })
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the title ordinal falls through to a child row.
        if (viewType == ItemType.RECYCLEVIEW_ITEM_TYPE_1.ordinal) {
            return TitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category_view, parent, false))
        }
        return ChildViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category_child_view, parent, false),listener)
    }

    override fun getItemCount(): Int {

        return dataList.size

    }

    override fun getItemViewType(position: Int): Int {

        return if (dataList[position].isTitle) {
            ItemType.RECYCLEVIEW_ITEM_TYPE_1.ordinal

        } else {
            ItemType.RECYCLEVIEW_ITEM_TYPE_2.ordinal

        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Branching on holder class works because getItemViewType and onCreateViewHolder map the
        // same entry to the same holder type.
        if (holder is TitleViewHolder) {
            holder.itemView.findViewById<TextView>(R.id.category_tv)?.apply {
                text = dataList[position].name
            }
        } else {
            holder.itemView.apply {
                // The image URL is handed to BaseImage together with the child_img view.
                val url = dataList[position].image_url
                BaseImage.showImage(url, findViewById(R.id.child_img))
                findViewById<TextView>(R.id.child_tv).apply {
                    text = dataList[position].name

                }

            }

        }


    }
}
