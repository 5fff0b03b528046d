/*
 * Renders a Tangram cell as an icon with a caption. The constructors inflate a layout into this
 * frame, and postBindView fills its image and text views from the cell's "imgUrl", "title" and
 * optional "style" JSON. cellInited makes the cell handle taps on the whole view. Missing or
 * unparseable style values fall back to black 14sp text.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.ixdalio.rx.tangrammodule.R
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils

import org.json.JSONObject

class IconView : FrameLayout, ITangramViewLifeCycle {
    override fun cellInited(cell: BaseCell<*>) {
        this.setOnClickListener(cell as OnClickListener?)
    }

    override fun postBindView(cell: BaseCell<*>) {
        val title = cell.optStringParam("title");
        val imgUrl = cell.optStringParam("imgUrl")

        val textView = findViewById<android.widget.TextView>(R.id.textView)
        textView.setText(title)
        ImageUtils.doLoadImageUrl(
            findViewById<ImageView>(R.id.imageView),
            imgUrl
        )
        // These defaults stay in force when "style" is absent, is not a JSONObject, or holds bad
        // values.
        var textColorStr = "#000000"
        var textSize = 14.0f

        try {
            val style = cell.optParam("style") as JSONObject
            // The size has its own try, so a bad or missing textSize still lets textColor be read.
            // A missing textColor throws in the outer block after the size is already kept, so
            // {"textSize":"18"} gives 18sp black text.
            try {
                val textSizeStr = style.get("textSize").toString()
                if (!TextUtils.isEmpty(textSizeStr)) {
                    textSize = textSizeStr.toFloat()
                }
            } catch (e: Exception) {

            }
            val textColorTemp = style.get("textColor").toString()
            if (!TextUtils.isEmpty(textColorTemp)) {
                // The result is discarded because this call only validates the string. An invalid
                // color throws here and keeps the default, so the final parseColor below cannot
                // throw.
                Color.parseColor(textColorTemp)
                textColorStr = textColorTemp
            }
        } catch (e: Exception) {

        }
        textView.textSize = textSize
        findViewById<android.widget.TextView>(R.id.textView).setTextColor(Color.parseColor(textColorStr));

    }

    override fun postUnBindView(cell: BaseCell<*>) {

    }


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

    private fun initView() {
        inflate(context, R.layout.icon_view_layout, this);


    }
}
