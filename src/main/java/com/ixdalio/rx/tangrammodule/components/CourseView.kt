/*
 * Shows a course card: a cover image with rounded corners plus title, price and count texts, each
 * filled from a Tangram cell, with sizes and colours taken from the cell's style object. The
 * constructors inflate course_view_layout, and cellInited makes the cell the click listener.
 * postBindView sets the three texts, then styles the title and cover, the price and the count in
 * three separate passes. Each pass fetches and casts style again and falls back to its own
 * defaults, so a missing style or key leaves defaults in place instead of failing the bind.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.ixdalio.rx.tangrammodule.R
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils

import org.json.JSONObject

class CourseView : FrameLayout, ITangramViewLifeCycle {
    constructor(context: Context) : super(context) { initView() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initView() }

    private fun initView() {
        FrameLayout.inflate(context, R.layout.course_view_layout, this)
    }

    override fun cellInited(cell: BaseCell<*>) {
        setOnClickListener(cell as OnClickListener?)
    }

    override fun postUnBindView(cell: BaseCell<*>) {

    }

    override fun postBindView(cell: BaseCell<*>) {
        val imgUrl = cell.optStringParam("imgUrl")
        val title = cell.optStringParam("title")
        findViewById<TextView>(R.id.title).text = title
        val price = cell.optStringParam("price")
        findViewById<TextView>(R.id.price).text = price
        val students = cell.optStringParam("count")
        findViewById<TextView>(R.id.count).text = students

        // Defaults for the first pass: a cover radius of 0 and a 14 sp black title.
        var titleSize = 14F
        var cornerRadius = 0
        var titleColor = "#000000"
        try {
            val style = cell.optParam("style") as JSONObject
            try {
                // The radius is parsed with toInt, so "6" gives 6, while "6.5" throws and leaves
                // 0. The value is in dp and is scaled by density below.
                val radius = style.get("coverCornerRadius").toString()
                if (!TextUtils.isEmpty(radius)) {
                    cornerRadius = radius.toInt()
                }
            } catch (e: Exception) {}
            try {
                val textSize = style.get("titleTextSize").toString()
                if (!TextUtils.isEmpty(textSize)) {
                    titleSize = textSize.toFloat()
                }
            } catch (e: Exception) {
            }
            try {
                // A missing key and an empty string both fall back to black.
                titleColor = style.get("titleTextColor").toString()
                if (TextUtils.isEmpty(titleColor)) {
                    titleColor = "#000000"
                }
            } catch (e: Exception) {
                titleColor = "#000000"
            }
        } catch (e: Exception) {
            titleColor = "#000000"
        }
        // The dp radius is converted to pixels before the image load starts: a radius of 4 at
        // density 2.75 gives 11F.
        findViewById<CornerImageView>(R.id.cover).setCornerRadius(cornerRadius * context.resources.displayMetrics.density)
        ImageUtils.doLoadImageUrl(findViewById<CornerImageView>(R.id.cover), imgUrl)
        findViewById<TextView>(R.id.title).textSize = titleSize
        findViewById<TextView>(R.id.title).setTextColor(parseColorOrBlack(titleColor))

        // Price and count both default to 13 sp in black. Each pass reads style again, so a
        // failure in one pass does not affect the others.
        var priceSize = 13F
        var priceColor = "#000000"
        try {
            val style = cell.optParam("style") as JSONObject
            try {
                // A missing key or a non-numeric value such as "small" throws, and the catch puts
                // the size back to 13F.
                val textSize = style.get("priceTextSize").toString()
                if (!TextUtils.isEmpty(textSize)) {
                    priceSize = textSize.toFloat()
                }
            } catch (e: Exception) {priceSize = 13F}
            try {
                priceColor = style.get("priceTextColor").toString()
                if (TextUtils.isEmpty(priceColor)) {
                    priceColor = "#000000"
                }
            } catch (e: Exception) {
                priceColor = "#000000"
            }
        } catch (e: Exception) {}
        // TextView.textSize is in sp. A colour that parseColor rejects falls back to black.
        findViewById<TextView>(R.id.price).textSize = priceSize
        findViewById<TextView>(R.id.price).setTextColor(parseColorOrBlack(priceColor))

        var countSize = 13F
        var countColor = "#000000"
        try {
            val style = cell.optParam("style") as JSONObject
            try {
                // The count is parsed the same way as the price: 15 or "15" gives 15F, and a value
                // that fails to parse keeps 13F.
                val textSize = style.get("countTextSize").toString()
                if (!TextUtils.isEmpty(textSize)) {
                    countSize = textSize.toFloat()
                }
            } catch (e: Exception) {}
            try {
                countColor = style.get("countTextColor").toString()
                if (TextUtils.isEmpty(countColor)) {
                    countColor = "#000000"
                }
            } catch (e: Exception) {
                countColor = "#000000"
            }
        } catch (e: Exception) {}
        findViewById<TextView>(R.id.count).textSize = countSize
        findViewById<TextView>(R.id.count).setTextColor(parseColorOrBlack(countColor))
    }
}
