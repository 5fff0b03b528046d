/*
 * Shows one image for a Tangram cell by loading the cell's "imgUrl" into this image view.
 * postBindView reads an optional "style" JSON for the scale type and a corner radius in dp. It
 * passes the radius to ImageUtils as a pixel query parameter on the URL, then sets the scale type.
 * postUnBindView restores FIT_XY so a recycled view starts again from the default.
 */
package com.ixdalio.rx.tangrammodule.components

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle
import com.tmall.wireless.tangram.util.ImageUtils

import org.json.JSONObject

class SingleImageView : AppCompatImageView, ITangramViewLifeCycle {
    override fun cellInited(cell: BaseCell<*>) {
        this.setOnClickListener(cell as OnClickListener?)
    }

    override fun postBindView(cell: BaseCell<*>) {

        val imgUrl = cell.optStringParam("imgUrl");
        var scaleType: ScaleType = ScaleType.FIT_XY
        var cornerRadius = 0
        try {
            val style = cell.optParam("style") as JSONObject
            try {
                // The value is compared with the lowercased enum name, so "center_crop" or
                // "CENTER_CROP" selects CENTER_CROP. "centerCrop" or any unknown value leaves
                // FIT_XY.
                val val1 = style.get("scaleType").toString().toLowerCase()
                if (val1 == ScaleType.MATRIX.toString().toLowerCase()) {
                    scaleType = ScaleType.MATRIX;
                } else if (val1 == ScaleType.FIT_XY.toString().toLowerCase()) {
                    scaleType = ScaleType.FIT_XY;
                } else if (val1 == ScaleType.FIT_START.toString().toLowerCase()) {
                    scaleType = ScaleType.FIT_START;
                } else if (val1 == ScaleType.FIT_CENTER.toString().toLowerCase()) {
                    scaleType = ScaleType.FIT_CENTER;
                } else if (val1 == ScaleType.FIT_END.toString().toLowerCase()) {
                    scaleType = ScaleType.FIT_END;
                } else if (val1 == ScaleType.CENTER.toString().toLowerCase()) {
                    scaleType = ScaleType.CENTER;
                } else if (val1 == ScaleType.CENTER_CROP.toString().toLowerCase()) {
                    scaleType = ScaleType.CENTER_CROP;
                } else if (val1 == ScaleType.CENTER_INSIDE.toString().toLowerCase()) {
                    scaleType = ScaleType.CENTER_INSIDE;
                }
            } catch (e: Exception) {

            }

            try {
                // The radius must be an integer string: "8" gives 8, while "8.5" throws and keeps
                // 0.
                val val1 = style.get("cornerRadius").toString()
                if (!TextUtils.isEmpty(val1)) {
                    cornerRadius = val1.toInt()
                }
            } catch (e: Exception) {

            }

        } catch (e: Exception) {

        }


        // The corner radius, converted to pixels, is handed to the image loader as a query parameter
        val uri = Uri.parse(imgUrl);
        // For example, a radius of 8 at density 2.75 gives 22, so "cornerRadius=22" is added. It
        // goes after "?", or after "&" when the URL already has a query. A radius of 0 is still
        // appended.
        val uri1 = uri.buildUpon()!!.appendQueryParameter(
            "cornerRadius",
            (cornerRadius * context.resources.displayMetrics.density).toInt().toString()
        ).build()

        ImageUtils.doLoadImageUrl(
            this,
            uri1.toString()
        )

        this.scaleType = scaleType
    }

    override fun postUnBindView(cell: BaseCell<*>) {
        this.setScaleType(ScaleType.FIT_XY)
    }


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


}
