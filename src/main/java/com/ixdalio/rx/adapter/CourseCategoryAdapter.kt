/*
 * Binds category entries to rows whose layout and content depend on level. Level 1 rows show a
 * name and, when the list is checkable, are coloured by whether their id equals selectedId. Other
 * levels show a name and an image. A tap goes through the holder's click listener, which first
 * updates the selection when checkable and then passes the position to the listener.
 */
package com.ixdalio.rx.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.listener.OnRecyclerViewItemClickListener
import com.ixdalio.rx.network.course.CourseCategoryModel
import com.longsichao.app.rx.base.image.BaseImage

/**
 * Course categories: level 1 is a text list (checkable: the tapped row stays marked), level 2 a
 * grid of sub-categories with picture and name.
 */
class CourseCategoryAdapter(
    private val level: Int,
    private val list: List<CourseCategoryModel.ListModel>,
    private val listener: OnRecyclerViewItemClickListener
) : RecyclerView.Adapter<CourseCategoryAdapter.Holder>() {
    /**
     * False by default: until setCheckable(true) is called, taps are reported but no row is
     * marked.
     */
    private var checkable = false
    private var selectedId: String? = null

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
    }

    /**
     * Redraws every row, so the previously selected row loses its colours.
     */
    fun setSelectedId(id: String) {
        selectedId = id
        notifyDataSetChanged()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                val position = layoutPosition
                // layoutPosition is negative for a holder that is not laid out, and the range
                // check drops such taps.
                if (position < 0 || position >= list.size) return@setOnClickListener
                // selectedId is already set by the time the listener runs.
                if (checkable) setSelectedId(list[position].id)
                // Only the position is passed on, so the listener has to look up the entry itself.
                listener.onClick(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Any level other than 1 gets the grid cell layout.
        val layout = if (level == 1) R.layout.item_category_list else R.layout.item_category_child_view
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        if (level == 1) {
            val tv = holder.itemView.findViewById<TextView>(R.id.category_tv)
            tv.text = item.name
            // A list that is not checkable always draws its rows unselected, even if setSelectedId
            // was called.
            val selected = checkable && item.id == selectedId
            holder.itemView.isSelected = selected
            tv.setTextColor(ContextCompat.getColor(tv.context, if (selected) R.color.colorPrimary else R.color.color_666666))
            // Every bind sets both the text colour and the background, so a recycled row never
            // keeps the look of a row selected earlier.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(tv.context, if (selected) R.color.white else R.color.background))
        } else {
            holder.itemView.findViewById<TextView>(R.id.child_tv).text = item.name
            BaseImage.showImage(item.imageUrl, holder.itemView.findViewById<ImageView>(R.id.child_img))
        }
    }
}
