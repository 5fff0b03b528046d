/*
 * Renders one topic card for a Tangram cell. The layout is inflated once when the view is built.
 * postBindView then reads title, image URL and count from the cell and picks one of two constraint
 * arrangements, depending on whether an image URL is present. It also applies optional styling
 * from the cell's "style" JSON object, where any unreadable value falls back to a fixed default.
 * cellInited makes the cell itself the click listener, and unbinding does nothing.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.ixdalio.rx.tangrammodule.R
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils

import org.json.JSONObject

class TopicView : FrameLayout, ITangramViewLifeCycle {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Every constructor runs this, so the findViewById lookups in postBindView depend on this
     * layout having been inflated into this frame.
     */
    private fun initView() {
        FrameLayout.inflate(context, R.layout.topic_view_layout, this)
    }

    override fun postBindView(cell: BaseCell<*>) {
        val title = cell.optStringParam("title")
        val imgUrl = cell.optStringParam("imgUrl");
        val count = cell.optStringParam("count")

        // Views are looked up by id on every bind rather than cached in fields.
        val title_view = findViewById<TextView>(R.id.title)
        val count_view = findViewById<TextView>(R.id.count)
        val image_view = findViewById<CornerImageView>(R.id.image)

        title_view.text = title
        count_view.text = count;
        // Both branches set visibility, line count and brand-new params for title and count, so a
        // bind never keeps the arrangement left by an earlier bind of this same view.
        if (TextUtils.isEmpty(imgUrl)) {
            image_view.visibility = View.GONE
            title_view.setLines(1)
            // A width of 0 makes the title stretch across whatever space its start and end
            // constraints leave, here between the image and the count.
            val titleViewLayoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            titleViewLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID
            titleViewLayoutParams.topToTop = ConstraintSet.PARENT_ID
            // The image is GONE in this branch, but ConstraintLayout still resolves it as an
            // anchor, collapsed to zero size.
            titleViewLayoutParams.startToEnd = R.id.image
            titleViewLayoutParams.endToStart = R.id.count
            titleViewLayoutParams.setMargins(resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt())
            title_view.layoutParams = titleViewLayoutParams;

            val countViewLayoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            countViewLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID
            countViewLayoutParams.endToEnd = ConstraintSet.PARENT_ID
            countViewLayoutParams.topToTop = ConstraintSet.PARENT_ID
            countViewLayoutParams.setMargins(resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt())
            count_view.layoutParams = countViewLayoutParams;
        } else {
            // With an image, the title sits at the top to the right of the image over up to two
            // lines, and the count is pinned to the bottom, also right of the image.
            image_view.visibility = View.VISIBLE
            title_view.setLines(2)
            val titleViewLayoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            titleViewLayoutParams.endToEnd = ConstraintSet.PARENT_ID
            titleViewLayoutParams.topToTop = ConstraintSet.PARENT_ID
            titleViewLayoutParams.startToEnd = R.id.image
            titleViewLayoutParams.setMargins(resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt())
            title_view.layoutParams = titleViewLayoutParams;

            val countViewLayoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            countViewLayoutParams.bottomToBottom = ConstraintSet.PARENT_ID
            countViewLayoutParams.startToEnd = R.id.image
            countViewLayoutParams.setMargins(resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt(), resources.getDimension(R.dimen.topic_margin).toInt())
            count_view.layoutParams = countViewLayoutParams;
        }

        // Style values fall back to these defaults when "style" is missing or a key can't be read
        var titleTextSize = 14f
        var titleTextColor = "#000000"
        var imgCornerRadius = 0
        var cornerRadius = 0
        var startBgColor = ""
        var endBgColor = ""

        // The safe cast turns a missing or non-object "style" into null, so every default below
        // stays in effect.
        val style = cell.optParam("style") as? JSONObject
        if (style != null) {
            // JSONObject.get throws when the key is absent, and toFloat throws on non-numbers;
            // either way the 14f default survives. For example "16" gives 16f, while "big" leaves
            // 14f.
            try {
                val size = style.get("titleTextSize").toString()
                if (!TextUtils.isEmpty(size)) {
                    titleTextSize = size.toFloat()
                }
            } catch (e: Exception) {
            }
            titleTextColor = try {
                style.get("titleTextColor").toString().ifEmpty { "#000000" }
            } catch (e: Exception) {
                "#000000"
            }
            imgCornerRadius = try {
                val radius = style.get("imgCornerRadius").toString()
                // Only whole numbers parse here, so "4.5" throws in toInt and yields 0.
                if (!TextUtils.isEmpty(radius)) radius.toInt() else 0
            } catch (e: Exception) {
                0
            }
            cornerRadius = try {
                val radius = style.get("cornerRadius").toString()
                if (!TextUtils.isEmpty(radius)) radius.toInt() else 0
            } catch (e: Exception) {
                0
            }

            // A missing key yields an empty string, which skips the gradient block below.
            startBgColor = try {
                style.get("startBgColor").toString()
            } catch (e: Exception) {
                ""
            }

            endBgColor = try {
                style.get("endBgColor").toString()
            } catch (e: Exception) {
                ""
            }
        }

        // The gradient is applied only when both colors are non-blank and parse; otherwise the
        // background is not touched.
        if (!startBgColor.isBlank() && !endBgColor.isBlank()) {
            val gradientDrawable =  GradientDrawable()
            val bgColors = try {
                intArrayOf(Color.parseColor(startBgColor), Color.parseColor(endBgColor))
            } catch (e: IllegalArgumentException) {
                null
            }
            gradientDrawable.colors = bgColors
            // The style value is scaled by screen density, so cornerRadius 8 on a density-2.0
            // screen gives a 16 px radius.
            gradientDrawable.cornerRadius = cornerRadius * context.resources.displayMetrics.density
            gradientDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
            gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            if (bgColors != null) {
                background = gradientDrawable
            }
        }

        // Image corner radius uses the same density scaling; a missing or unparseable value gives
        // 0.
        image_view.setCornerRadius(imgCornerRadius * context.resources.displayMetrics.density)
        ImageUtils.doLoadImageUrl(image_view,imgUrl)

        // The TextView textSize setter takes scaled sp units, so the style numbers are read as sp.
        title_view.textSize = titleTextSize
        title_view.setTextColor(parseColorOrBlack(titleTextColor))

        var countTextSize = 13f;
        val countTextColor = if (style == null) {
            "#000000"
        } else {
            try {
                // The size read has its own try so that a bad countTextSize does not stop
                // countTextColor from being read. Only a failure in the color lookup reaches the
                // outer catch and gives black.
                try {
                    val size = style.get("countTextSize").toString()
                    if (!TextUtils.isEmpty(size)) {
                        countTextSize = size.toFloat()
                    }
                } catch (e: Exception) {
                }
                style.get("countTextColor").toString().ifEmpty { "#000000" }
            } catch (e: Exception) {
                "#000000"
            }
        }
        count_view.textSize = countTextSize
        count_view.setTextColor(parseColorOrBlack(countTextColor))
    }

    override fun postUnBindView(cell: BaseCell<*>) {

    }

    override fun cellInited(cell: BaseCell<*>) {
        // The cell is cast to View.OnClickListener, so clicks on the whole card go to the cell; a
        // cell that does not implement it makes this cast throw.
        this.setOnClickListener(cell as View.OnClickListener);
    }

}
