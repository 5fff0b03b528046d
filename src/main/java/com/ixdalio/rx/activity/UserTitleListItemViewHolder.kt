/*
 * Inflates a selectable title row and reports clicks on the whole row to the adapter's callback.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R

internal class UserTitleListItemViewHolder(inflater: LayoutInflater, parent: ViewGroup, listener: ((Int) -> Unit))
    : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_user_category_item, parent, false)) {
    init {
        itemView.setOnClickListener {
            // The position is read at click time, so it matches the row's current place in the
            // list.
            listener.invoke(adapterPosition)
        }
    }

    internal val nameView: TextView = itemView.findViewById(R.id.item_user_category_item_name)
}
