/*
 * Implements BaseAdapter over a list with row recycling. getView gets a holder for the recycled or
 * new row view from ViewHolder.get, has the subclass's convert fill it from the item at that
 * position, and returns the holder's view.
 */
package com.ixdalio.rx.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.annotation.LayoutRes
import com.ixdalio.rx.utils.ViewHolder

/** ListView adapter over a list, one layout per row; subclasses fill a row in convert. */
abstract class CommonAdapter<T>(protected val datas: List<T>, @LayoutRes private val layoutId: Int) : BaseAdapter() {

    abstract fun convert(holder: ViewHolder, item: T)

    override fun getCount(): Int = datas.size

    override fun getItem(position: Int): T = datas[position]

    /**
     * The row position doubles as the id, so ids change when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = ViewHolder.get(convertView, parent, layoutId)
        // convert runs for every row shown, recycled or not, so it must set every field it uses;
        // otherwise values from an earlier row remain.
        convert(holder, getItem(position))
        return holder.convertView
    }
}
