/*
 * Inflates the category top row layout; the holder keeps no view references, so nothing is bound
 * into it.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R

internal class UserCategoryListTopViewHolder(inflater: LayoutInflater, parent: ViewGroup)
    : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_user_category_top, parent, false))
