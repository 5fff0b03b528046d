/*
 * Shows a horizontally swiping card banner of ads that loops without end and can advance by itself
 * on a timer. setDataList stores the ads, decides whether autoplay and the dot row apply, and
 * calls initUI, which rebuilds one dot per ad and wires the ViewPager, its adapter and its page
 * listener. A single-thread scheduler fires SlideShowTask, which posts a message to MyHandler on
 * the Looper thread, and the handler moves the pager one page forward. The page listener recolours
 * the dots and stops the timer while the user drags. Callers should call destroy to stop the
 * scheduler.
 */
package com.ixdalio.questionbank.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.adClick
import com.ixdalio.questionbank.utils.BannerUtils
import com.ixdalio.rx.network.ad.AdModel
import com.longsichao.app.rx.base.image.BaseImage
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class CardViewPager : FrameLayout {
    /**
     * One dot per ad, in the same order as mList, so a data index is also a dot index; initUI
     * rebuilds it.
     */
    private var dotViewsList = ArrayList<View>()
    private var mList: List<AdModel> = mutableListOf()
    /**
     * Non-null only while autoplay is running; startPlay treats null as stopped, which keeps a
     * second timer from being created.
     */
    private var scheduledExecutorService: ScheduledExecutorService? = null
    //轮播间隔时间
    private val time = 5L
    /**
     * Created in initUI after startPlay; the first tick comes one period later, and the safe call
     * in SlideShowTask drops any tick that runs before it exists.
     */
    private var handler: MyHandler? = null
    private val view =
        LayoutInflater.from(context).inflate(R.layout.card_viewpager, this, true)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    companion object {
        //是否自动轮播
        private var isAutoPlay = true//默认轮播

        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 2dp at density 2.75 gives
        // 5.5 + 0.5 = 6.
        fun dip2px(context: Context, dpValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }
    }

    /**
     * 开始轮播图切换
     */
    private fun startPlay() {
        if (scheduledExecutorService == null) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
            scheduledExecutorService?.scheduleAtFixedRate(
                SlideShowTask(),
                time,
                time,
                TimeUnit.SECONDS
            )
        }
    }

    /**
     * 停止轮播图切换
     */
    private fun stopPlay() {
        // Shutdown cancels the pending runs, and nulling the field lets the next startPlay build a
        // fresh executor.
        scheduledExecutorService?.shutdown()
        scheduledExecutorService = null
    }


    /**
     * 初始化Views等UI
     */
    private fun initUI(context: Context) {
        // Autoplay only starts in a running app; setDataList must set mList and isAutoPlay before
        // this runs.
        if (!isInEditMode) {//如果不是在AS中可视化编辑中（isInEditMode为false），则轮播
            if (isAutoPlay) {
                startPlay()
            } else {
                stopPlay()
            }
        }
        val dotLayout = view.findViewById<LinearLayout>(R.id.dotLayout)

        dotLayout.removeAllViews()
        dotViewsList.clear()
        //热点个数与图片特殊相等
        for (i in mList.indices) {
            val dotView = ImageView(context)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.leftMargin = dip2px(context, 2f)
            params.rightMargin = dip2px(context, 2f)
            dotLayout.addView(dotView, params)
            dotViewsList.add(dotView)
        }
        for (i in dotViewsList.indices) {
            // Highlights the first dot, matching the start position chosen further down, which
            // shows data index 0.
            if (i == 0) {
                //默认启动时，选中第一个
                dotViewsList[0].setBackgroundResource(R.drawable.dot_blue)
            } else {
                //其他设为未选中
                dotViewsList[i].setBackgroundResource(R.drawable.dot_gray)
            }
        }
        val mViewPager = findViewById<ViewPager>(R.id.viewPager)
        mViewPager.isFocusable = true
        mViewPager.setPageTransformer(true, ScaleTransformer())
//        卡片动画属性
        mViewPager.pageMargin = 16
        mViewPager.offscreenPageLimit = 3
        mViewPager.adapter = MyPagerAdapter()
        mViewPager.addOnPageChangeListener(MyPageChangeListener())
        // Starting at mList.size lets the user swipe backwards at once, and the adapter's modulo
        // maps it to ad 0, e.g. 3 ads start on page 3, and 3 % 3 = 0.
        mViewPager.currentItem = mList.size
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // A Handler built with no Looper argument uses the Looper of the calling thread, so page
        // changes run there and not on the scheduler thread.
        handler = MyHandler(viewPager)
    }

    fun destroy() {
        stopPlay()
    }

    /**
     * 数据源
     */
    fun setDataList(mList: List<AdModel>, location: BannerUtils.AdLocation) {
        this.mList = mList
        // Autoplay needs at least two ads; an empty list also turns it off.
        isAutoPlay = mList.size > 1
        view.findViewById<LinearLayout>(R.id.dotLayout).visibility =
            if (mList.size == 1) GONE else VISIBLE
        initUI(context)
        // clipChildren false lets cards draw outside the layout's bounds, so neighbouring cards
        // stay visible; it is turned on for the QbEvaluation location and for a single ad.
        if (location == BannerUtils.AdLocation.QbEvaluation) {
            view.findViewById<ConstraintLayout>(R.id.layout).clipChildren =
                true//子控件是否在自己的边界内绘制
        } else if (mList.size == 1) {
            view.findViewById<ConstraintLayout>(R.id.layout).clipChildren =
                true//子控件是否在自己的边界内绘制
        } else {
            view.findViewById<ConstraintLayout>(R.id.layout).clipChildren = false//子控件是否在自己的边界内绘制
        }
    }

    private inner class MyPagerAdapter : PagerAdapter() {

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            // instantiateItem returns the page view itself, so identity is enough to match them.
            return arg0 === arg1 // view == object
        }


        override fun instantiateItem(
            container: ViewGroup,
            position: Int
        ): Any {
            val view = View.inflate(context, R.layout.card_viewpager_item, null)
            val mImageView = view.findViewById<ImageView>(R.id.card_iv)
            //默认先加载占位图
            mImageView.setImageResource(R.drawable.default_null)
            val size = mList.size
            if (size > 0) {
                // Maps the virtual position onto the list, e.g. position 7 with 3 ads shows ad 1;
                // an empty list leaves only the placeholder, with no click handler.
                val model: AdModel = mList[position % size]
                BaseImage.showRoundImage(model.imageUrl, mImageView)

                //设置卡片点击事件
                mImageView.setOnClickListener {
                    // The cast needs the view's context to be an AppCompatActivity; any other
                    // context throws here on click.
                    adClick(model, context as AppCompatActivity)
                }
            }
            container.addView(view)//添加view到viewpager
            return view//以固定模式返回一个封装后含有position的view欲结合方法isViewFromObject返回的object使用
        }

        //类似于adapter的getCount，这里代表滑动的最大值
        override fun getCount(): Int {
            // A huge count stands in for an endless loop when there are several ads; exactly one
            // ad gives a single page that cannot scroll.
            return if (mList.size != 1) Integer.MAX_VALUE else 1 //最大滑动次数
        }

        override fun destroyItem(
            container: View,
            position: Int,
            `object`: Any
        ) {
            (container as ViewPager).removeView(`object` as View)
        }

        override fun restoreState(
            arg0: Parcelable?,
            arg1: ClassLoader?
        ) {
        }
    }

    /** * 当ViewPager中页面的状态发生改变时调用 */
    private inner class MyPageChangeListener : ViewPager.OnPageChangeListener {
        /**
         * Separate from the companion flag; it only records whether this listener stopped the
         * timer, so settling restarts it just once.
         */
        private var isAutoPlay = true
        override fun onPageScrollStateChanged(arg0: Int) {
            if (mList.size > 1) {
                when (arg0) {
                    // 1 is ViewPager's dragging state and 2 its settling state, so a touch pauses
                    // autoplay and the release resumes it.
                    1 -> {
                        isAutoPlay = false
                        stopPlay()
                    }
                    2 -> {
                        if (!isAutoPlay) {
                            isAutoPlay = true
                            startPlay()
                        }
                    }
                }
            }
        }

        override fun onPageScrolled(
            arg0: Int,
            arg1: Float,
            arg2: Int
        ) {
        }

        override fun onPageSelected(pos: Int) {
            if (mList.size > 1) {
                // Maps the virtual page to its dot, e.g. page 5 with 3 ads lights dot 2.
                val index = pos % mList.size
                for (i in dotViewsList.indices) {
                    if (i == index) {
                        //滑动对应的图片时的热点变色
                        dotViewsList[index].setBackgroundResource(R.drawable.dot_blue)
                    } else {
                        //其他为普通灰色
                        dotViewsList[i].setBackgroundResource(R.drawable.dot_gray)
                    }
                }

            }
        }
    }

    /**
     * 执行轮播图切换任务
     */
    private inner class SlideShowTask : Runnable {
        override fun run() {
            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            synchronized(viewPager) {
                val message = handler?.obtainMessage()
                message?.sendToTarget()
            }
        }
    }

    /**
     * 接收子线程传递过来的数据
     */
    class MyHandler(mViewPager: ViewPager) : Handler() {
        private val mViewPager = WeakReference(mViewPager)
        /**
         * Runs on the handler's Looper; the weak reference means a pager that has been collected
         * simply skips the step.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val viewPager = mViewPager.get()
            //弱引用
            viewPager?.let {
                it.currentItem = it.currentItem + 1
            }
        }
    }
}
