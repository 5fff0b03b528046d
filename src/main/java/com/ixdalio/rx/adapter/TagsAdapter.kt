/*
 * Shows each tag as a TextView coloured by whether it is in select_tags; a tap toggles that
 * membership and redraws every cell. Entries are stored with the separator appended, so joining
 * select_tags gives a comma-terminated string.
 */
package com.ixdalio.rx.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixdalio.qx.R

/**
 * Tag grid: a tap selects or unselects a tag. select_tags holds the selected tags in tap order,
 * each followed by the "," separator.
 */
class TagsAdapter(private val context: Context, private val items: ArrayList<String>) : BaseAdapter() {
    val select_tags = ArrayList<String>()

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val tv = (convertView ?: LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false)) as TextView
        // Selection is checked against the tag plus the separator, e.g. "math" is stored and
        // looked up as "math,". Duplicate tags in items therefore share one selection.
        val tag = items[position] + SEPARATOR
        tv.text = items[position]
        val selected = select_tags.contains(tag)
        tv.setTextColor(ContextCompat.getColor(context, if (selected) R.color.white else R.color.color_666666))
        tv.setBackgroundColor(ContextCompat.getColor(context, if (selected) R.color.colorPrimary else R.color.background))
        tv.setOnClickListener {
            // remove returns false when the tag was not selected, and only then is it added, so
            // this one line toggles. The listener is set again on every bind, so a recycled cell
            // always acts on its current tag.
            if (!select_tags.remove(tag)) select_tags.add(tag)
            notifyDataSetChanged()
        }
        return tv
    }

    companion object {
        private const val SEPARATOR = ","
    }
}
