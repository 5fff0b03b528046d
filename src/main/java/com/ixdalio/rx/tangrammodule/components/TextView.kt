/*
 * Renders a Tangram cell as a title over an optional color or image background, inside a layout
 * that each constructor inflates. postBindView resets the background views, then applies the
 * cell's "title", "gravity", "background" and "style" values. Each value has its own try, so one
 * bad value does not stop the rest. The class name shadows the platform text view, so the inner
 * label is referenced by its full name.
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
import android.widget.RelativeLayout

import com.ixdalio.rx.tangrammodule.R
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils

import org.json.JSONObject

class TextView : FrameLayout ,ITangramViewLifeCycle {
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
        inflate(context, R.layout.text_view_layout, this);

    }

    override fun postBindView(cell: BaseCell<*>) {
        val title = cell.optStringParam("title");
        findViewById<android.widget.TextView>(R.id.title).setText(title);
        // These LinearLayout params carry layout gravity for the view with id layout. "right" in
        // any case gives END, "center" gives CENTER, and any other or missing value keeps START
        // with vertical centering.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        try{
            val gravity =cell.optStringParam("gravity");
            if ("right".equals(gravity, true)) {
                params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            } else if ("center".equals(gravity, true)) {
                params.gravity = Gravity.CENTER;
            }
        } catch (e: Exception) {
        }

        findViewById<RelativeLayout>(R.id.layout).setLayoutParams(params);


        // The background is cleared before "background" is read because the view may be rebound
        // from another cell. Without this step, an old image or color would remain when the new
        // cell has none.
        findViewById<ImageView>(R.id.background_image).setImageDrawable(null)
        findViewById<ImageView>(R.id.background_image).setVisibility(View.GONE)
        findViewById<android.widget.TextView>(R.id.title).setBackgroundColor(Color.TRANSPARENT);
        try{
            val background =cell.optStringParam("background");
            // A value like "#ff0000" colors the title's background, and an invalid hex throws and
            // leaves it transparent. A value starting with "http" in any case is loaded into the
            // background image, which is then shown. Anything else leaves no background.
            if (background.startsWith("#")) {
                findViewById<android.widget.TextView>(R.id.title).setBackgroundColor(Color.parseColor(background));
                findViewById<ImageView>(R.id.background_image).setVisibility(View.GONE)
            } else if (background.startsWith("http", true)) {
                ImageUtils.doLoadImageUrl(findViewById<ImageView>(R.id.background_image), background);
                findViewById<ImageView>(R.id.background_image).setVisibility(View.VISIBLE)
            }
        } catch (e: Exception) {

        }

        var textColorStr = "#000000"
        var textSize = 14.0f

        // The defaults are black 14sp. textSize is parsed in its own try so a bad size does not
        // skip the color, and parseColor checks the color before it replaces the default.
        try {
            val style = cell.optParam("style") as JSONObject
            try {
                val textSizeStr = style.get("textSize").toString()
                if (!TextUtils.isEmpty(textSizeStr)) {
                    textSize = textSizeStr.toFloat()
                }
            } catch (e: Exception) {

            }
            val textColorTemp = style.get("textColor").toString()
            if (!TextUtils.isEmpty(textColorTemp)) {
                Color.parseColor(textColorTemp)
                textColorStr = textColorTemp
            }
        } catch (e: Exception) {

        }
        findViewById<android.widget.TextView>(R.id.title).textSize = textSize
        findViewById<android.widget.TextView>(R.id.title).setTextColor(Color.parseColor(textColorStr));
    }

    override fun postUnBindView(cell: BaseCell<*>?) {
        findViewById<ImageView>(R.id.background_image).setImageDrawable(null);
        findViewById<ImageView>(R.id.background_image).setVisibility(View.GONE);
    }

    override fun cellInited(cell: BaseCell<*>?) {
        this.setOnClickListener(cell as OnClickListener?)
    }

}
