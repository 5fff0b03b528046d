/*
 * Shows a title over a background that is either a colour, optionally with rounded corners, or an
 * image loaded from a URL. Size, gravity, margins, padding and text colour all come from a Tangram
 * cell. initView inflates text_view_layout, and cellInited makes the cell the click listener.
 * postBindView sets the title, then applies layout params, then the background, then the style, in
 * that order; postUnBindView clears the loaded background image. When the cell's selected flag is
 * set, selectedBgColor and selectedTextColor replace the normal values if they are present. Most
 * steps sit in their own try, so a bad parameter only skips that step.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixdalio.rx.tangrammodule.R
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils

import org.json.JSONObject

class CornerBackgroundTextView : FrameLayout, ITangramViewLifeCycle {
    constructor(context: Context) : super(context) { initView() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initView() }

    private fun initView() {
        View.inflate(context, R.layout.text_view_layout, this)
    }

    override fun postBindView(cell: BaseCell<*>) {
        val title = cell.optStringParam("title")
        findViewById<TextView>(R.id.title).text = title

        // A fresh params object is built on each bind, so a height or margins from an earlier cell
        // never carry over. A layoutHeight of 0 counts as unset and keeps MATCH_PARENT; any other
        // value is used as a pixel height.
        var layoutParams = LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        try {
            val layoutHeight = cell.optIntParam("layoutHeight")
            if (layoutHeight != 0) {
                layoutParams = LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight)
            }
        } catch (e: Exception) {}
        // Gravity is set to start before matching, so each bind begins start-aligned. "right" and
        // "center" match case-insensitively.
        layoutParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        try {
            val gravity = cell.optStringParam("gravity")
            when {
                gravity.equals("right", true) -> layoutParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                gravity.equals("center", true) -> layoutParams.gravity = Gravity.CENTER
            }
        } catch (e: Exception) {}
        try {
            // The margin array lists top, right, bottom, left, as in CSS, and is reordered for
            // setMargins: [4, 8, 12, 16] gives left 16, top 4, right 8, bottom 12. Each entry must
            // be an Int. A short array or a non-integer entry throws before setMargins runs, so no
            // margin is applied at all.
            val margin = cell.optJsonArrayParam("margin")
            val marginTop = margin.get(0) as Int
            val marginRight = margin.get(1) as Int
            val marginBottom = margin.get(2) as Int
            val marginLeft = margin.get(3) as Int
            layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom)
        } catch (e: Exception) {}

        findViewById<RelativeLayout>(R.id.layout).layoutParams = layoutParams

        // Background state is cleared first, with no image, the image hidden and the title
        // transparent, so only the branch chosen below shows anything.
        findViewById<ImageView>(R.id.background_image).setImageDrawable(null)
        findViewById<ImageView>(R.id.background_image).visibility = View.GONE
        findViewById<TextView>(R.id.title).setBackgroundColor(Color.TRANSPARENT)
        try {
            val selected = cell.optBoolParam("selected")
            var bgColor = cell.optStringParam("bgColor")
            val selectedBgColor = cell.optStringParam("selectedBgColor")
            // selectedBgColor replaces bgColor only when the cell is selected and the value is not
            // blank; otherwise bgColor is used even while the cell is selected.
            if (selected && selectedBgColor.isNotBlank()) {
                bgColor = selectedBgColor
            }
            // A value starting with # is treated as a colour, and one starting with http, in any
            // case, as an image URL. Anything else, including a blank value, leaves the title
            // transparent.
            if (bgColor.startsWith("#")) {
                // The flat colour is set first, so if building the rounded drawable throws, the
                // title still shows the colour. A colour that parseColor rejects throws to the
                // outer catch and leaves the title transparent.
                findViewById<TextView>(R.id.title).setBackgroundColor(Color.parseColor(bgColor))
                try {
                    // cornerRadius is passed to the drawable as pixels, and the drawable then
                    // replaces the flat colour as the title's background.
                    val cornerRadius = cell.optDoubleParam("cornerRadius")
                    val gradientDrawable = GradientDrawable()
                    gradientDrawable.shape = GradientDrawable.RECTANGLE
                    gradientDrawable.cornerRadius = cornerRadius.toFloat()
                    gradientDrawable.setColor(Color.parseColor(bgColor))
                    findViewById<TextView>(R.id.title).background = gradientDrawable
                } catch (e: Exception) {}

                findViewById<ImageView>(R.id.background_image).visibility = View.GONE
            } else if (bgColor.startsWith("http", true)) {
                ImageUtils.doLoadImageUrl(findViewById<ImageView>(R.id.background_image), bgColor)
                findViewById<ImageView>(R.id.background_image).visibility = View.VISIBLE
            }
        } catch (e: Exception) {}
        // Defaults are a 14 sp black title; padding is touched only when the style gives all four
        // values.
        var titleSize = 14F
        var titleColor = "#000000"
        var paddingTop = 0
        var paddingRight = 0
        var paddingBottom = 0
        var paddingLeft = 0
        try {
            val style = cell.optParam("style") as JSONObject
            try {
                val textSize = style.get("textSize").toString()
                if (!TextUtils.isEmpty(textSize)) {
                    titleSize = textSize.toFloat()
                }
            } catch (e: Exception) {}

            try {
                // textColor must exist; a missing selectedTextColor reads as blank and leaves textColor in use.
                val textColor = style.get("textColor").toString()
                val selectedTextColor = style.optString("selectedTextColor")
                var finallyTextColor = textColor
                if (cell.optBoolParam("selected") && selectedTextColor.isNotBlank()) {
                    finallyTextColor = selectedTextColor
                }
                if (!TextUtils.isEmpty(finallyTextColor)) {
                    titleColor = finallyTextColor
                }
            } catch (e: Exception) {
            }

            // getJSONArray throws when padding is missing, but only after size and colour have
            // already been read. Padding uses the same top, right, bottom, left order as margin.
            // On any failure setPadding is skipped, and the title keeps the padding it had.
            val padding = style.getJSONArray("padding")
            paddingTop = padding.get(0) as Int
            paddingRight = padding.get(1) as Int
            paddingBottom = padding.get(2) as Int
            paddingLeft = padding.get(3) as Int
            findViewById<TextView>(R.id.title).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        } catch (e: Exception) {
        }
        findViewById<TextView>(R.id.title).textSize = titleSize
        findViewById<TextView>(R.id.title).setTextColor(parseColorOrBlack(titleColor))
    }

    override fun postUnBindView(cell: BaseCell<*>?) {
        // The loaded image is dropped when the view is unbound, so it does not show for the next
        // cell before postBindView runs.
        findViewById<ImageView>(R.id.background_image).setImageDrawable(null)
        findViewById<ImageView>(R.id.background_image).visibility = View.GONE
    }

    override fun cellInited(cell: BaseCell<*>?) {
        // As in the other views, the cell itself becomes the click handler.
        setOnClickListener(cell as OnClickListener?)
    }
}
