/*
 * Builds a subject-selection list with the same two kinds of row as the first-page list, chosen by
 * isMiddleSub. Each category row is checked when its id equals hostCategoryId, so the current
 * category appears selected. Clicks pass an adapter position to itemClickListener. Heading rows
 * respond to clicks only when they have no third-level entries.
 */
package com.ixdalio.questionbank.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.CategoryListModel

class SubjectCategoryAdapter(private val categoryList: List<CategoryListModel>,
                             private val hostCategoryId: String, private val itemClickListener: (id:Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // viewType 2 inflates the heading layout; any other value from getItemViewType inflates
        // the category layout.
        return if (viewType == VIEW_TYPE_ITEM_MIDDLE) {
            val itemLayoutView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_subject_category_list_middle, parent, false)
            ViewHolderMiddle(itemLayoutView)
        } else {
            val itemLayoutView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_subject_list_category, parent, false)
            ViewHolderCategory(itemLayoutView,itemClickListener)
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
            // The top heading hides its divider and later headings show it; both branches set
            // visibility so a recycled view does not keep the old state.
            if (position == 0) {
                dataParent.findViewById<View>(R.id.line_divider).visibility = View.GONE
            } else {
                dataParent.findViewById<View>(R.id.line_divider).visibility = View.VISIBLE
            }

            dataParent.findViewById<TextView>(R.id.middle_name).text = categoryList[position].name
            if (categoryList[position].hasThirdSub) {
                dataParent.findViewById<TextView>(R.id.middle_name).setBackgroundResource(0)
                // isClickable is also cleared because setOnClickListener turns clickability on,
                // and a recycled view bound in the other branch would otherwise keep it and still
                // show press feedback.
                dataParent.setOnClickListener(null)
                dataParent.isClickable = false
            } else {
                // Leaf headings get padding in pixels, a gray border, and a listener that reports
                // the position they were bound at.
                dataParent.findViewById<TextView>(R.id.middle_name).setPadding(80, 16, 80, 16)
                dataParent.findViewById<TextView>(R.id.middle_name).setBackgroundResource(R.drawable.text_border_gray)
                dataParent.setOnClickListener{itemClickListener.invoke(position)}
            }

        } else {
            val dataParent = holder.itemView
            dataParent.findViewById<CheckedTextView>(R.id.category_name).text = categoryList[position].name

            // This is set on every bind, to true or false, so a recycled row never keeps another
            // category's checked mark; if hostCategoryId matches the third row's id, only that row
            // is checked.
            dataParent.findViewById<CheckedTextView>(R.id.category_name).isChecked = categoryList[position].id == hostCategoryId
        }
    }

    inner class ViewHolderMiddle(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ViewHolderCategory(itemView: View,listener:(id:Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is set once when the holder is created, so it reads layoutPosition at
            // click time instead of a bound position.
            itemView.setOnClickListener{listener(layoutPosition)}
        }
    }

    companion object {
        /**
         * Heading rows use 2 and category rows use 3; only the fact that the two values differ
         * matters to the adapter.
         */
        const val VIEW_TYPE_ITEM_MIDDLE = 2
        const val VIEW_TYPE_ITEM_CATEGORY = VIEW_TYPE_ITEM_MIDDLE + 1
    }
}
