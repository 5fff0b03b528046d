/*
 * Turns the shared title list into rows of three kinds. Each row's layout type value serves as the
 * RecyclerView view type, and title items are styled by their checked flag.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R

import org.jetbrains.anko.setTextColorResource

internal class UserTitleListAdapter(val titleList: ArrayList<TitleListModel>, val listener: ((Int) -> Unit)) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Any view type other than user item or top image falls back to the heading holder.
            TitleItemLayoutType.UserItem.value -> UserTitleListItemViewHolder(LayoutInflater.from(parent.context), parent, listener)
            TitleItemLayoutType.TopImage.value -> UserTitleListTopViewHolder(LayoutInflater.from(parent.context), parent)
            else -> UserTitleListTitleViewHolder(LayoutInflater.from(parent.context), parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return titleList[position].layoutType.value
    }

    override fun getItemCount(): Int {
        return titleList.size
    }

    /**
     * Top image rows bind nothing. A checked item gets the filled background and white text; an
     * unchecked one gets a blue border and blue text.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = titleList[position]
        if (holder is UserTitleListTitleViewHolder) {
            holder.nameView.text = model.itemModel.name
        } else if (holder is UserTitleListItemViewHolder) {
            holder.nameView.run {
                text = model.itemModel.name
                setBackgroundResource(if (model.checked) R.drawable.bg_exercise_button else R.drawable.border_blue)
                setTextColorResource(if (model.checked) R.color.white else R.color.blue_bg)
            }
        }
    }
}
