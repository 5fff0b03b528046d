/*
 * Turns each CategoryListModel into a grid row, choosing the view holder from the layout type's
 * value. Only category cells get a click callback; it turns the holder's position into a (current
 * layout type, position) pair for the activity. Binding sets the name text on title and category
 * rows, and leaves the top image row untouched.
 */
package com.ixdalio.rx.activity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

internal class UserCategoryListAdapter(
    val categoryList: ArrayList<CategoryListModel>,
    val listener: (CategoryItemLayoutType, Int) -> Unit
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CategoryItemLayoutType.UserItem.value,
            CategoryItemLayoutType.CourseItem.value -> {
                UserCategoryListItemViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                ) { index ->
                    if (index != RecyclerView.NO_POSITION) {
                        // The type is read at tap time, so a row that has just moved reports its
                        // new section.
                        listener(categoryList[index].layoutType, index)
                    }
                }
            }
            CategoryItemLayoutType.TopImage.value -> {
                UserCategoryListTopViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
            }
            else -> {
                // Title rows and any unmatched view type fall through to this holder.
                UserCategoryListTitleViewHolder(
                    LayoutInflater.from(parent.context),
                    parent
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return categoryList[position].layoutType.value
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemModel = categoryList[position].itemModel
        when (holder) {
            is UserCategoryListTitleViewHolder -> {
                holder.nameView.text = itemModel.name
            }
            is UserCategoryListItemViewHolder -> {
                holder.nameView.text = itemModel.name
            }
        }
    }
}
