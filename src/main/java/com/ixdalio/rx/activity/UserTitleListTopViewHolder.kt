/*
 * Wraps the top row of a RecyclerView list, whose image is set once when the holder is built.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R

class UserTitleListTopViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_user_category_top, parent, false)) {

    /**
     * Setting the image here means a reused holder already shows it, with nothing to set per bind.
     */
    init {
        val imageView = itemView.findViewById<ImageView>(R.id.item_user_category_top_image)
        imageView.setImageResource(R.drawable.bg_user_title_top)
    }
}
