/*
 * Draws a circular progress ring as three arcs on one rectangle: a wide shadow ring, a background
 * ring and a gradient arc for the value in progress, on a 0 to 100 scale. Layout attributes are
 * read once at construction, and onMeasure sets the centre and the radius that onDraw uses.
 * Setting progress redraws the view, and each draw builds a new sweep gradient whose second stop
 * follows the current progress.
 */
package com.ixdalio.questionbank.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import com.ixdalio.questionbank.R

open class CircleProgressView : View {

    private var width: Float = 0.toFloat()
    private var height: Float = 0.toFloat()

    private var circleX: Float = 0.toFloat()
    private var circleY: Float = 0.toFloat()

    //    声明画笔
    private var paint = Paint()
    private var bgPaint = Paint()
    private var shadowPaint = Paint()//阴影背景色画笔

    //    进度半径 Progress radius
    private var progressRadius = dpToPx(45f)
    /**
     * Keeps the configured radius so each onMeasure derives progressRadius from it instead of
     * shrinking the last result again.
     */
    private var baseProgressRadius = progressRadius
    //    进度条宽度 Progress width
    private var progressStrokeWidth = dpToPx(5f)//默认进度条的宽度
    //进度背景宽度
    private var progressBgStrokeWidth = dpToPx(5f)//默认进度背景的宽度
    //    阴影半径
    private var shadowStrokeWidth = dpToPx(18f)

    //    圆圈背景颜色
    private var progressBackgroundColor = Color.WHITE
    //    阴影背景色
    private var shadowBgColor = Color.parseColor("#22000374")
    //    进度起点角度
    private var progressStartAngle = -90f

    //    进度
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val circleF = RectF()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    //    初始化数据，从属性集合赋值，圆形画笔
    private fun init(context: Context, attrs: AttributeSet?) {
        // Without attributes the defaults above stay in place.
        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(it, R.styleable.CircleProgressView)
            progress = typedArray.getFloat(R.styleable.CircleProgressView_android_progress, 0F)
            progressBackgroundColor =
                typedArray.getColor(R.styleable.CircleProgressView_progress_background_color, progressBackgroundColor)
            progressBgStrokeWidth =
                typedArray.getDimension(R.styleable.CircleProgressView_progress_bg_stroke_width, progressBgStrokeWidth)
            progressStartAngle =
                typedArray.getFloat(R.styleable.CircleProgressView_progress_start_angle, progressStartAngle)
            progressStrokeWidth =
                typedArray.getDimension(R.styleable.CircleProgressView_progress_stroke_width, progressStrokeWidth)
            progressRadius = typedArray.getDimension(R.styleable.CircleProgressView_progress_radius, progressRadius)
            typedArray.recycle()
        }
        baseProgressRadius = progressRadius
        shadowPaint.apply {
            //绘制样式
            style = Paint.Style.STROKE//默认画笔的样式是FILL（填充），采用STROKE（线），既绘制线段
            //画笔宽度
            strokeWidth = shadowStrokeWidth
            //设置颜色
            color = shadowBgColor
        }
        bgPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = progressBgStrokeWidth
            color = progressBackgroundColor
        }
        paint.apply {
            //抗锯齿
            style = Paint.Style.STROKE
            isAntiAlias = true
            //设置圆环结束的时候类型
            strokeCap = Paint.Cap.ROUND
            //设置圆环宽度
            strokeWidth = progressStrokeWidth
        }
    }

    //    初始化渐变颜色
    private fun initSweepGradient() {
        val barColors = intArrayOf(
            Color.parseColor("#09D212"),
            Color.parseColor("#4AE86F")
        )
        // The second stop follows the progress, e.g. 40 puts the full second colour at 0.4 of the
        // circle.
        val barPositions = floatArrayOf(0f, progress / 100)
        val matrix = Matrix()
        // A sweep gradient starts at 3 o'clock; the rotation turns that start around the centre,
        // 270 degrees at full progress and 280 below it.
        if (progress < 100f) {
            matrix.setRotate(280f, circleX, circleY)
        } else {
            matrix.setRotate(270f, circleX, circleY)
        }
        val axisGradient = SweepGradient(circleX, circleY, barColors, barPositions)
        axisGradient.setLocalMatrix(matrix)
        paint.shader = axisGradient
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
//        设置宽高
        width = measuredWidth.toFloat()
        height = measuredHeight.toFloat()
//        重点
        circleX = width / 2
        circleY = height / 2
        // Radius shrinks by the left padding minus the right padding, e.g. 10 and 4 take off 6px;
        // equal paddings leave it unchanged.
        progressRadius = baseProgressRadius - (paddingLeft - paddingRight).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //        矩形左，上，右，下
        circleF.left = circleX - progressRadius - progressBgStrokeWidth / 2
        circleF.top = circleY - progressRadius - progressBgStrokeWidth / 2
        circleF.right = circleX + progressRadius + progressBgStrokeWidth / 2
        circleF.bottom = circleY + progressRadius + progressBgStrokeWidth / 2

        //        绘制阴影背景
        canvas.drawArc(circleF, 360f, 360f, false, shadowPaint)

        //        进度条背景
        //圆弧中心线  弧度中心点（需大于等于0，小于360）
        canvas.drawArc(circleF, 360f, 360f, false, bgPaint)

        //        调用渐变色
        initSweepGradient()
        //        初始化画笔颜色
        paint.color = Color.parseColor("#09D212")
        //        计算数值：第二个点结束的位置
        val sweepAngle = when {
            90 < progress -> {
                when {
                    progress < 100f -> {
                        -(360 * progress / 100 - 10)
                    }
                    else -> {
                        -(360 * progress / 100)
                    }
                }
            }
            else -> {
                -(360 * progress / 100)
            }
        }
        canvas.drawArc(circleF, progressStartAngle, sweepAngle, false, paint)
        // Clearing the shader leaves no gradient on the paint; the next draw builds a new one.
        paint.shader = null
    }

    /**
     * 获取屏幕密度
     *
     * @return
     */
    private val screenDensity: Float
        get() = Resources.getSystem().displayMetrics.density

    /**
     * 单位转换：dp转px
     *
     * @param dp
     * @return
     */
    private fun dpToPx(dp: Float): Float {
        // Uses the system display density, so the defaults are sized before a view context is
        // available.
        return screenDensity * dp
    }
}
