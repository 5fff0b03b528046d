/*
 * Draws a half-circle gauge made of a bordered track arc, a gradient progress arc on top of it, a
 * ring of tick marks with every fifth tick drawn larger, and an optional text label under the arc.
 * Each public property stores its value and calls invalidatePaintAndMeasurements, which rebuilds
 * the drawing rectangles from the current size and padding and refreshes the paints. onDraw runs
 * that same rebuild before every draw, so progress, progressMax and every property are read as
 * they stand on each frame. The paints are created in the init block before the XML attributes are
 * read, and their widths and colors are set again later.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.ixdalio.questionbank.R

class SemicircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var _label: String? = null
    var label: String?
        get() = _label
        set(value) {
            _label = value
            invalidatePaintAndMeasurements()
        }

    private var _labelColor: Int = Color.RED
    var labelColor: Int
        get() = _labelColor
        set(value) {
            _labelColor = value
            invalidatePaintAndMeasurements()
        }
    private var _labelSize: Float = 14.0f
    var labelSize: Float
        get() = _labelSize
        set(value) {
            // The setter takes sp and stores pixels, so the getter returns the converted value.
            // For example, with a scaled density of 2, setting 14 stores 28.
            _labelSize = transformSizeSpToPx(value)
            invalidatePaintAndMeasurements()
        }

    private var _progressWidth: Float = 50.0f
    var progressWidth: Float
        get() = _progressWidth
        set(value) {
            // Like progressWidth, the scaleWidth and progressBorderSize setters take dp and store
            // pixels.
            _progressWidth = transformSizeDpToPx(value)
            invalidatePaintAndMeasurements()
        }

    private var _scaleWidth: Float = 50.0f
    var scaleWidth: Float
        get() = _scaleWidth
        set(value) {
            _scaleWidth = transformSizeDpToPx(value)
            invalidatePaintAndMeasurements()
        }

    private var _progressBorderSize: Float = 5.0f
    var progressBorderSize: Float
        get() = _progressBorderSize
        set(value) {
            _progressBorderSize = transformSizeDpToPx(value)
            invalidatePaintAndMeasurements()
        }

    private var _progressBorderColor: Int = Color.LTGRAY
    var progressBorderColor: Int
        get() = _progressBorderColor
        set(value) {
            _progressBorderColor = value
            invalidatePaintAndMeasurements()
        }

    private var _scaleColor: Int = Color.RED
    var scaleColor: Int
        get() = _scaleColor
        set(value) {
            _scaleColor = value
            invalidatePaintAndMeasurements()
        }

    private var _progressStartColor: Int = Color.parseColor("#04d00c")
    var progressStartColor: Int
        get() = _progressStartColor
        set(value) {
            _progressStartColor = value
            invalidatePaintAndMeasurements()
        }
    private var _progressEndColor: Int = Color.parseColor("#4fea74")
    var progressEndColor: Int
        get() = _progressEndColor
        set(value) {
            _progressEndColor = value
            invalidatePaintAndMeasurements()
        }
    private var _progressBgColor: Int = Color.WHITE
    var progressBgColor: Int
        get() = _progressBgColor
        set(value) {
            _progressBgColor = value
            invalidatePaintAndMeasurements()
        }

    /**
     * Both fields are read only at draw time, and progressMax must be non-zero. A value of 0 makes
     * the float divisions in onDraw and in the gradient give infinity or NaN.
     */
    var progressMax: Int = 100
    var progress: Int = 0

    /**
     * All the lateinit paints are assigned in the init block below, before any draw.
     */
    private lateinit var textPaint: TextPaint
    private var textWidth: Float = 0f
    private var textHeight: Float = 0f
    private val contentRectF: RectF = RectF()
    private val progressRectF: RectF = RectF()
    private val scaleLargeRectF: RectF = RectF()
    private val scaleRectF: RectF = RectF()

    private lateinit var progressPaint: Paint
    private lateinit var scalePaint: Paint
    private lateinit var scaleLargePaint: Paint
    private lateinit var progressBgPaint: Paint
    private lateinit var progressBorderPaint: Paint

    init {
        // The label is left-aligned, so onDraw subtracts half of textWidth from the x position to
        // center it.
        textPaint = TextPaint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textAlign = Paint.Align.LEFT
        }
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            // Both the progress stroke and the background stroke are narrower than the border
            // stroke by progressBorderSize. Because they are drawn on the same oval, the border
            // shows as a rim of progressBorderSize/2 on each side.
            strokeWidth = progressWidth - progressBorderSize
        }

        progressBgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressBgColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = progressWidth - progressBorderSize
        }

        progressBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = progressBorderColor
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = progressWidth
        }
        scalePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = scaleColor
            style = Paint.Style.STROKE
            strokeWidth = scaleWidth
        }
        scaleLargePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = scaleColor
            style = Paint.Style.STROKE
            // The larger ticks are 1.3 times as thick as the normal ticks.
            strokeWidth = scaleWidth * 1.3f
        }

        // This runs after the paints exist, so the defaults read by the getters in init are the
        // current field values.
        init(attrs, defStyleAttr)
    }

    private fun init(
        attrs: AttributeSet?,
        defStyle: Int
    ) {
        // getDimension already returns pixels, so the values are written to the backing fields and
        // the converting setters are bypassed. When an attribute is absent, the current field
        // value, such as 14 for labelSize, is kept unconverted as pixels.
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.SemicircularProgressBar, defStyle, 0
        )

        // The colors progressBgColor and progressBorderColor are not read from attributes here, so
        // they keep their defaults unless they are set in code.
        _label = a.getString(R.styleable.SemicircularProgressBar_label)
        _labelColor = a.getColor(
            R.styleable.SemicircularProgressBar_labelColor,
            labelColor
        )
        _labelSize = a.getDimension(
            R.styleable.SemicircularProgressBar_labelSize,
            labelSize
        )
        _progressWidth = a.getDimension(R.styleable.SemicircularProgressBar_progressWidth, progressWidth)
        _progressBorderSize =
            a.getDimension(R.styleable.SemicircularProgressBar_progressBorderSize, progressBorderSize)
        _progressStartColor = a.getColor(R.styleable.SemicircularProgressBar_progressStartColor, progressStartColor)
        _progressEndColor = a.getColor(R.styleable.SemicircularProgressBar_progressEndColor, progressEndColor)
        _scaleWidth = a.getDimension(R.styleable.SemicircularProgressBar_scaleWidth, scaleWidth)
        _scaleColor = a.getColor(R.styleable.SemicircularProgressBar_scaleColor, scaleColor)
        a.recycle()
        // At construction time width and height are still 0, so the rectangles are degenerate
        // until onDraw recomputes them.
        invalidatePaintAndMeasurements()
    }

    private fun invalidatePaintAndMeasurements() {
        contentRectF.run {
            left = paddingLeft.toFloat()
            top = paddingTop.toFloat()
            right = width.toFloat() - paddingRight
            bottom = height.toFloat() - paddingBottom
        }

        val finalHeight = contentRectF.height()
        val finalWidth = contentRectF.width()
        // This fits a 2:1 box inside the padded bounds. For 400x300, 400/2 is less than 300, so
        // the height shrinks to 200 around the center. For 400x100, the width shrinks to 200
        // around the center.
        if (finalWidth / 2 < finalHeight) {
            val centerY = contentRectF.centerY()
            contentRectF.apply {
                top = centerY - finalWidth / 2 / 2.0f
                bottom = centerY + finalWidth / 2 / 2.0f
            }
        } else {
            val centerX = contentRectF.centerX()
            contentRectF.apply {
                left = centerX - finalHeight
                right = centerX + finalHeight
            }
        }

        // The box is extended downward by its own height, which gives a square whose circle's
        // upper half fills contentRectF. It is then inset by 40px plus scaleWidth plus half of
        // progressWidth. For example, a 400x400 square with both widths at 50 is inset by 115,
        // leaving a 170x170 oval inside the tick ring.
        progressRectF.run {
            left = contentRectF.left
            top = contentRectF.top
            right = contentRectF.right
            bottom = contentRectF.bottom + contentRectF.height()
            val inset = 40f + (scaleWidth + progressWidth * 0.5f)
            this.inset(inset, inset)
        }

        // An inset of half of scaleWidth keeps a stroke of scaleWidth inside the square. The
        // larger ticks are 1.3 times as thick, so they reach slightly past it.
        scaleLargeRectF.run {
            left = contentRectF.left
            top = contentRectF.top
            right = contentRectF.right
            bottom = contentRectF.bottom + contentRectF.height()
            val inset = scaleWidth / 2.0f
            scaleLargeRectF.inset(inset, inset)
        }

        scaleRectF.run {
            left = contentRectF.left
            top = contentRectF.top
            right = contentRectF.right
            bottom = contentRectF.bottom + contentRectF.height()
            // This is float arithmetic, so with a scaleWidth of 50 the inset is 30. That sets the
            // normal ticks 5px further in than the larger ones.
            val inset = (scaleWidth * 3/5)
            this.inset(inset, inset)
        }

        // The text is measured only when a label exists, and textHeight takes the font's bottom
        // extent below the baseline.
        label?.let {
            textPaint.run {
                textSize = labelSize
                color = labelColor
                textWidth = measureText(it)
                textHeight = fontMetrics.bottom
            }
        }

        // The end color is reached at progress/progressMax/2 of a full turn, which equals the
        // progress fraction of a half circle. For 50 of 100, that is 0.25 of a turn.
        val progressGradient = SweepGradient(
            progressRectF.centerX(), progressRectF.centerY(), intArrayOf(
                progressStartColor,
                progressEndColor
            ), floatArrayOf(0f, progress.toFloat() / progressMax / 2)
        )
        val gradientMatrix = Matrix()
        val rotate = 175f
        // A sweep gradient starts at 0°, which is 3 o'clock. Rotating it by 175° moves the
        // gradient's start to 175°, 12° before the arc starts at 187°.
        gradientMatrix.setRotate(rotate, progressRectF.centerX(), progressRectF.centerY())

        progressGradient.setLocalMatrix(gradientMatrix)

        // Once the shader is set, it supplies the stroke colors instead of the paint color.
        progressPaint.run {
            strokeWidth = progressWidth - progressBorderSize
            shader = progressGradient
        }

        progressBgPaint.apply {
            color = progressBgColor
            strokeWidth = progressWidth - progressBorderSize
        }
        progressBorderPaint.apply {
            color = progressBorderColor
            strokeWidth = progressWidth
        }
        scalePaint.apply {
            color = scaleColor
            strokeWidth = scaleWidth
        }
        scaleLargePaint.apply {
            color = scaleColor
            strokeWidth = scaleWidth * 1.3f
        }
    }

    private fun transformSizeSpToPx(size: Float): Float {
        return transformSizeToPx(TypedValue.COMPLEX_UNIT_SP, size)
    }

    private fun transformSizeDpToPx(size: Float): Float {
        return transformSizeToPx(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    private fun transformSizeToPx(typedValue: Int, size: Float): Float {
        // Pixel sizes follow the density of the view's resources, and system resources serve as
        // the fallback.
        val resources = context?.resources ?: Resources.getSystem()
        val displayMetrics = resources.displayMetrics
        return TypedValue.applyDimension(typedValue, size, displayMetrics)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Recomputing here picks up size changes and any property or progress change made since
        // the last frame.
        invalidatePaintAndMeasurements()

        // Angles run clockwise from 3 o'clock, so 187° plus 166° covers 187° to 353°, the top half
        // with 7° left at each end. The round caps reach part way into those gaps.
        val startAngle = 187f
        val sweepAngle = 166f
        // The draw order matters: the wide border goes first, then the narrower background over
        // it, then the progress arc.
        canvas.drawArc(progressRectF, startAngle, sweepAngle, false, progressBorderPaint)
        canvas.drawArc(progressRectF, startAngle, sweepAngle, false, progressBgPaint)
        // The progress arc sweeps a share of the same arc. For example, 50 of 100 draws 83°.
        canvas.drawArc(
            progressRectF,
            startAngle,
            sweepAngle * progress / progressMax,
            false,
            progressPaint
        )

        val step = 3f
        var scaleStartAngle = 180f
        // This draws 61 ticks of 0.5° each, 3° apart, from 180° to 360°. Every fifth tick (13 in
        // all) is also drawn on the outer oval with the thicker paint.
        for (i in 0..60) {
            if (i % 5 == 0) {
                canvas.drawArc(scaleLargeRectF, scaleStartAngle, 0.5f, false, scaleLargePaint)
            }
            canvas.drawArc(scaleRectF, scaleStartAngle, 0.5f, false, scalePaint)
            scaleStartAngle += step
        }

        // The label is centered horizontally. Its baseline sits half of the font's bottom extent
        // below contentRectF's bottom, which is the line through the circle's center.
        label?.let {
            canvas.drawText(
                it,
                contentRectF.centerX() - textWidth / 2,
                contentRectF.bottom + textHeight / 2,
                textPaint
            )
        }
    }
}
