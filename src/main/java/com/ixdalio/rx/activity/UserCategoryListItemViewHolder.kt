/*
 * Inflates one tappable category cell and reports each tap as its adapter position, which may be
 * NO_POSITION. The adapter fills nameView when binding.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R

internal class UserCategoryListItemViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup,
    listener: (Int) -> Unit
) :
    RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.item_user_category_item,
            parent,
            false
        )
    ) {
    internal val nameView: TextView = itemView.findViewById(R.id.item_user_category_item_name)

    init {
        itemView.setOnClickListener {
            listener(adapterPosition)
        }
    }

}
