/*
 * Renders a card header from a Tangram cell's parameters: a title with an optional leading icon,
 * an optional right-hand item with text and icon, and a bottom line under them. The constructors
 * inflate card_header_view into this view. cellInited then makes the cell the click listener.
 * postBindView fills the children from the cell each time it is bound. Style keys are read one at
 * a time, each with a fixed fallback, so a missing or malformed style leaves the defaults in place
 * rather than failing the bind.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixdalio.rx.tangrammodule.R
import com.ixdalio.rx.tangrammodule.extensions.dip2px
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils

import org.json.JSONObject

class CardHeaderView : FrameLayout, ITangramViewLifeCycle {
    constructor(context: Context) : super(context) { initView() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initView() }

    private fun initView() {
        // Inflating with this view as the parent attaches the layout's children directly, so
        // findViewById on this view reaches them in postBindView.
        FrameLayout.inflate(context, R.layout.card_header_view, this)
    }

    override fun cellInited(cell: BaseCell<*>) {
        // The cell is cast to OnClickListener and set as this view's click handler, so a tap runs
        // the cell's own onClick.
        setOnClickListener(cell as OnClickListener?)
    }

    override fun postUnBindView(cell: BaseCell<*>) {
    }

    override fun postBindView(cell: BaseCell<*>) {
        val imgUrl = cell.optStringParam("imgUrl")
        findViewById<TextView>(R.id.title).text = cell.optStringParam("title")
        val rightItemTitle = cell.optStringParam("rightItemTitle")
        val rightItemImgUrl = cell.optStringParam("rightItemImgUrl")

        // Each visibility is reset to GONE before it is shown again on a condition. A view that
        // was earlier bound to a cell with an icon therefore hides it for a cell whose imgUrl is
        // blank.
        findViewById<ImageView>(R.id.icon).visibility = View.GONE
        if (imgUrl.isNotBlank()) {
            findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
            ImageUtils.doLoadImageUrl(findViewById<ImageView>(R.id.icon), imgUrl)
            // The start margin is changed on the title's existing params object, to dip2px of 8
            // for this view, and only when an icon is shown.
            val layoutParams = findViewById<TextView>(R.id.title).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginStart = dip2px(this@CardHeaderView, 8)
        }

        findViewById<LinearLayout>(R.id.right_item).visibility = View.GONE
        if (rightItemTitle.isNotBlank()) {
            findViewById<TextView>(R.id.item_title).text = rightItemTitle
            findViewById<LinearLayout>(R.id.right_item).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.item_icon).visibility = View.GONE
        if (rightItemImgUrl.isNotBlank()) {
            findViewById<ImageView>(R.id.item_icon).visibility = View.VISIBLE
            ImageUtils.doLoadImageUrl(findViewById<ImageView>(R.id.item_icon), rightItemImgUrl)
        }

        // Defaults used when style or one of its keys is absent: title 20 sp in black, right item
        // 14 sp in black, and a bottom line of height 0 in black, so no line is visible.
        var titleColor = "#000000"
        var titleSize = 20F
        var rightItemTextColor = "#000000"
        var rightItemTextSize = 14F
        var bottomLineHeight = 0
        var bottomLineColor = "#000000"
        val gravity = cell.optStringParam("gravity")
        // Both values match case-insensitively. Any other value, including a blank one, sets
        // nothing, so the title keeps the gravity it already had.
        when {
            gravity.equals("right", true) -> findViewById<TextView>(R.id.title).gravity = Gravity.END or Gravity.CENTER_VERTICAL
            gravity.equals("center", true) -> findViewById<TextView>(R.id.title).gravity = Gravity.CENTER
        }
        try {
            // If style is missing or is not a JSONObject, the cast throws and the outer catch
            // keeps every default. Each key below has its own try, so one bad key does not drop
            // the others.
            val style = cell.optParam("style") as JSONObject
            try {
                // JSONObject.get throws for a missing key. The value is turned into a string and
                // then parsed, so 18 or "18" gives 18F, while "large" throws and the size stays
                // 20F.
                val textSize = style.get("textSize").toString()
                if (!TextUtils.isEmpty(textSize)) {
                    titleSize = textSize.toFloat()
                }
            } catch (e: Exception) {}
            try {
                // A missing key and an empty string both end as black. Any other text is kept as
                // it is and is only checked later, when parseColorOrBlack parses it.
                titleColor = style.get("textColor").toString()
                if (TextUtils.isEmpty(titleColor)) {
                    titleColor = "#000000"
                }
            } catch (e: Exception) {
                titleColor = "#000000"
            }
            try {
                val textSize = style.get("rightItemTextSize").toString()
                if (!TextUtils.isEmpty(textSize)) {
                    rightItemTextSize = textSize.toFloat()
                }
            } catch (e: Exception) {}
            try {
                rightItemTextColor = style.get("rightItemTextColor").toString()
                if (TextUtils.isEmpty(rightItemTextColor)) {
                    rightItemTextColor = "#000000"
                }
            } catch (e: Exception) {
                rightItemTextColor = "#000000"
            }
            try {
                // The value is parsed with toInt, so "2" gives 2, but "1.5" throws and the height
                // stays 0. The number is used directly as a pixel height.
                val lineHeight = style.get("bottomLineHeight").toString()
                if (!TextUtils.isEmpty(lineHeight)) {
                    bottomLineHeight = lineHeight.toInt()
                }
            } catch (e: Exception) {}
            try {
                bottomLineColor = style.get("bottomLineBgColor").toString()
                if (TextUtils.isEmpty(bottomLineColor)) {
                    bottomLineColor = "#000000"
                }
            } catch (e: Exception) {
                bottomLineColor = "#000000"
            }
        } catch (e: Exception) {
        }
        // TextView.textSize is in sp. A color that Color.parseColor rejects falls back to black.
        findViewById<TextView>(R.id.title).textSize = titleSize
        findViewById<TextView>(R.id.title).setTextColor(parseColorOrBlack(titleColor))
        findViewById<TextView>(R.id.item_title).textSize = rightItemTextSize
        findViewById<TextView>(R.id.item_title).setTextColor(parseColorOrBlack(rightItemTextColor))

        findViewById<View>(R.id.bottom_line).setBackgroundColor(parseColorOrBlack(bottomLineColor))
        // The params are assigned back rather than only changed in place, so that setLayoutParams
        // requests a new layout that uses the new height.
        val layoutParams = findViewById<View>(R.id.bottom_line).layoutParams
        layoutParams.height = bottomLineHeight
        findViewById<View>(R.id.bottom_line).layoutParams = layoutParams

    }
}

/** The style colour [color], or black where Color.parseColor rejects it; shared by the cell views of this package. */
internal fun parseColorOrBlack(color: String): Int {
    return try {
        Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        Color.BLACK
    }
}
