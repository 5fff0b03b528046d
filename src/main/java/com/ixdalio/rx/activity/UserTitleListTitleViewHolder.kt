/*
 * Wraps one category title row for a RecyclerView and keeps its name text view for the adapter to
 * fill.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R

/**
 * Inflating with attachToRoot false leaves attaching the row to RecyclerView.
 */
class UserTitleListTitleViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_user_category_title, parent, false)) {
    internal val nameView: TextView = itemView.findViewById(R.id.item_user_category_title_name)
}
