/*
 * Lists categories in one RecyclerView that mixes two kinds of row, chosen for each item by
 * isMiddleSub: heading rows and plain category rows. Clicks report an adapter position, not a
 * category id, to itemClickListener. Heading rows respond to clicks only when the item has no
 * third-level entries.
 */
package com.ixdalio.questionbank.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.CategoryListModel

class FirstIntoCategoryAdapter(private val categoryList: List<CategoryListModel>, private val itemClickListener: (id: Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // viewType comes from getItemViewType, so 2 inflates the heading layout and any other
        // value inflates the category layout.
        return if (viewType == VIEW_TYPE_ITEM_MIDDLE) {
            val itemLayoutView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_first_page_head, parent, false)
            ViewHolderMiddle(itemLayoutView)
        } else {
            val itemLayoutView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_first_page_item, parent, false)
            ViewHolderCategory(itemLayoutView, itemClickListener)
        }
    }

    override fun getItemViewType(position: Int): Int {

        return if (categoryList[position].isMiddleSub) {
            VIEW_TYPE_ITEM_MIDDLE
        } else {
            VIEW_TYPE_ITEM_CATEGORY
        }
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderMiddle) {
            val dataParent = holder.itemView
            // The first row has no divider above it, and every later heading shows one; both
            // branches set visibility because views are recycled.
            if (position == 0) {
                dataParent.findViewById<View>(R.id.divider_line).visibility = View.GONE
            } else {
                dataParent.findViewById<View>(R.id.divider_line).visibility = View.VISIBLE
            }
            dataParent.findViewById<TextView>(R.id.head_name).text = categoryList[position].name
            // Headings with deeper entries lose their listener and border. The others get a
            // bordered label with padding given in pixels, and they report the position they were
            // bound at.
            if (categoryList[position].hasThirdSub) {
                dataParent.setOnClickListener(null)
                dataParent.findViewById<TextView>(R.id.head_name).setBackgroundResource(0)
            } else {
                dataParent.setOnClickListener { itemClickListener(position) }
                dataParent.findViewById<TextView>(R.id.head_name).setPadding(80, 16, 80, 16)
                dataParent.findViewById<TextView>(R.id.head_name).setBackgroundResource(R.drawable.border_blue)
            }

        } else {
            val dataParent = holder.itemView
            dataParent.findViewById<TextView>(R.id.category_name).text = categoryList[position].name
        }
    }

    inner class ViewHolderMiddle(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ViewHolderCategory(itemView: View, listener: (id: Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is set once per holder, so it reads layoutPosition when clicked rather
            // than a position captured during binding.
            itemView.setOnClickListener { listener(layoutPosition) }
        }
    }

    companion object {
        /**
         * Only distinct values matter here: heading rows use 2 and category rows use 3.
         */
        const val VIEW_TYPE_ITEM_MIDDLE = 2
        const val VIEW_TYPE_ITEM_CATEGORY = VIEW_TYPE_ITEM_MIDDLE + 1
    }
}
