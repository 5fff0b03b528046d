/*
 * Builds a tiled watermark background from up to two strings. drawTextToBitmap measures each
 * string at 14sp and sizes a bitmap from those widths plus the margin fields. It then draws the
 * strings tilted by rotate degrees in a staggered 2×2 grid: first and second on the top row,
 * second and first below. The bitmap is wrapped in a BitmapDrawable that repeats on both axes. The
 * companion caches the first successful drawable in a static field, so later calls reuse it
 * regardless of the words or context they pass. As a side effect, drawTextToBitmap sets oneTextPx
 * and textLength, which the layout math then reads.
 */
package com.ixdalio.planmodulekotlin.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.text.TextPaint
import android.util.TypedValue

import kotlin.math.ceil
import kotlin.math.sqrt

class WaterMarkTextUtil {
    /*
     文字大小
     */
    internal val textSize = 14

    //第一行之后其它文字与之间的横向距离
    internal var offset = 150

    /*
    每个占位文字之间的横向间距
    字体 宽160px
    长200px
    */
    internal var right = 160
    internal var top = 200
    /*
    倾斜角
    */
    internal var rotate = 20f
    /*
     文字的像素值
     */
    internal var oneTextPx: Int = 0

    /*
    取第一个文字的长度
    */
    internal var textLength: Int = 0

    companion object {
        private var bitmapDrawable: BitmapDrawable? = null
        /**
         * Rounds up, for example 94.87 becomes 95.
         */
        fun ceilInt(number: Double): Int {
            return ceil(number).toInt()
        }

        /**
         * 水印图片只生成一次，之后复用缓存
         */
        internal fun waterMark(context: Context, vararg words: String): BitmapDrawable? {
            // Only a null cache triggers drawing, so a failed build is retried on the next call
            // while a successful one is never rebuilt.
            if (bitmapDrawable == null) {
                bitmapDrawable = WaterMarkTextUtil().drawTextToBitmap(context, *words)
            }
            return bitmapDrawable
        }
    }

    /**
     * 向Bitmap上绘制文字，以BitmapDrawable返回
     * @param mContext
     * @param words
     * @return
     */
    fun drawTextToBitmap(mContext: Context, vararg words: String): BitmapDrawable? {
        try {
            // 创建画笔
            val drawTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            drawTextPaint.density = mContext.resources.displayMetrics.density
            //TextPaint打印文字的大小
            oneTextPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat(), mContext.resources.displayMetrics).toInt()
            drawTextPaint.setTextSize(oneTextPx.toFloat())

            // A missing word becomes an empty string, which measures 0 and draws nothing.
            val oneText = if (words.size > 0) words[0] else ""

            val twoText = if (words.size > 1) words[1] else ""
            textLength = drawTextPaint.measureText(oneText).toInt()
            //measureText() 精确测量文本的宽度。
            val twoTextMeasureWidth = measurementWidth(drawTextPaint.measureText(twoText).toInt())
            val oneTextMeasureWidth = measurementWidth(textLength)
            // Row height is derived from the first string only.
            val oneTextMeasureHeight = measurementHeight(textLength)

            // Worked example with both strings 100px wide and oneTextPx 42: the width is
            // 95+95+84+150=424 and the height is 2*(32+42)=148. The bitmap is then
            // (424+160)×(148+400)=584×548.
            val width = oneTextMeasureWidth + twoTextMeasureWidth + oneTextPx * 2 + offset
            val height = 2 * (oneTextMeasureHeight + oneTextPx)
            val bitmap = Bitmap.createBitmap(width + right, height + top * 2, Bitmap.Config.ARGB_8888)
            // 创建画布
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)//配置画笔
            val mPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            mPaint.density = mContext.resources.displayMetrics.density
            mPaint.setColor(Color.parseColor("#d2d2d2")) // 水印文字颜色
            mPaint.setAlpha(90)

            mPaint.setStyle(Paint.Style.FILL) // 带颜色填充
            mPaint.setAntiAlias(true) // 设置抗锯齿
            mPaint.setTextAlign(Paint.Align.LEFT)
            mPaint.setFakeBoldText(false) // 设置水印文字加粗样式
            mPaint.setTextSkewX(0f) // 设置水印字体样式
            mPaint.setTextSize(oneTextPx.toFloat())

            /*
             * split box set
             */
            canvas.translate(oneTextPx.toFloat(), (oneTextPx + oneTextMeasureHeight + top).toFloat())
            // Each rotate(-rotate) is undone right after drawing, so the following translate moves
            // along the unrotated horizontal axis.
            canvas.rotate(-rotate)
            canvas.drawText(oneText, 0f, 0f, mPaint)
            canvas.rotate(rotate)

            // Steps right past the first string's box, the offset gap and one text size to reach
            // the second column.
            canvas.translate((oneTextMeasureWidth + offset + oneTextPx).toFloat(), 0f)

            canvas.rotate(-rotate)
            canvas.drawText(twoText, 0f, 0f, mPaint)
            canvas.rotate(rotate)

            // Returns to the left column and drops one row by the same vertical step. The second
            // row starts with twoText so the strings alternate.
            canvas.translate(-(oneTextMeasureWidth + offset + oneTextPx).toFloat(), (oneTextPx + oneTextMeasureHeight + top).toFloat())

            canvas.rotate(-rotate)
            canvas.drawText(twoText, 0f, 0f, mPaint)
            canvas.rotate(rotate)

            // The second column's step in this row uses twoText's box width, since that string
            // sits on the left here.
            canvas.translate((twoTextMeasureWidth + offset + oneTextPx).toFloat(), 0f)

            canvas.rotate(-rotate)
            canvas.drawText(oneText, 0f, 0f, mPaint)

            canvas.save()
            //保存所有图层
            canvas.restore()
            //恢复图层
            val bitmapDrawable = BitmapDrawable(mContext.resources, bitmap)
            // REPEAT on both axes lets the single bitmap fill any bounds the drawable is given.
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            bitmapDrawable.setDither(true)// 防抖动
            return bitmapDrawable
        } catch (e: Exception) {
            // Any exception yields null, which waterMark treats as "not built yet".
            return null
        }

    }

    //矩形宽度
    private fun measurementWidth(textLength: Int): Int {
        // Squares, divides by 10 and multiplies by 9 in integer math, then takes the root. For
        // 100: 10000/10*9=9000, sqrt≈94.87, giving 95.
        return ceilInt(sqrt((textLength * textLength / 10 * 9).toDouble()))//向上取整
    }

    //矩形高度
    private fun measurementHeight(textLength: Int): Int {
        // For 100: 10000/10=1000, sqrt≈31.62, giving 32.
        return ceilInt(sqrt((textLength * textLength / 10).toDouble()))//向上取整
    }

}
