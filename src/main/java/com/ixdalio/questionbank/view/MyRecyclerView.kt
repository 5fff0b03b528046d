/*
 * A horizontal strip of six fixed home tiles with a SeekBar that follows how far the strip has
 * been scrolled. The constructor inflates the layout into itself and gives the inner RecyclerView
 * a horizontal LinearLayoutManager and a MyAdapter. It then adds a scroll listener that maps the
 * scroll offset onto the SeekBar. MyAdapter sizes each tile to a quarter of the screen width and
 * chooses the image and click target by position. Every click goes through isLogin with the host
 * Activity before toSaveUserSubject and the next screen, and the two paper-list tiles pass
 * openPaper as the row callback.
 */
package com.ixdalio.questionbank.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.isLogin
import com.ixdalio.questionbank.toSaveUserSubject
import com.ixdalio.questionbank.activity.ExamHistoryActivity
import com.ixdalio.questionbank.activity.FavorListActivity
import com.ixdalio.questionbank.activity.PaperListActivity
import com.ixdalio.questionbank.activity.PaperReportActivity
import com.ixdalio.questionbank.activity.PaperDescriptionActivity
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.questionbank.activity.ReportActivity
import com.ixdalio.questionbank.activity.WrongListActivity
import com.ixdalio.rx.network.questionbank.PaperListModel
import com.ixdalio.rx.network.questionbank.PaperType

/** A paper row opens its description (and from there the exam); its check button opens the report of the last exam record. */
private fun openPaper(activity: Activity): (PaperListModel, Int) -> Unit = { paper, viewId ->
    val subjectId = PreferenceUtil(activity).getSubjectId()
    if (viewId == R.id.paper_button) PaperReportActivity.startPaperReportActivity(activity, paper.lastExamRecordId, subjectId)
    else activity.startActivity(Intent(activity, PaperDescriptionActivity::class.java)
        .putExtra("subjectId", subjectId).putExtra("description", paper))
}

class MyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this as root attaches the layout to this LinearLayout and returns the root
     * itself, so every later findViewById searches this view's own children.
     */
    private val view:View = LayoutInflater.from(context).inflate(R.layout.my_recyclerview_layout, this)

    init {
        // Items run left to right (not reversed), which is what makes the horizontal scroll offset
        // grow as the user swipes toward later tiles.
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL,false)
        // The adapter receives this view's context, which must be an Activity: getScreenWidth and
        // every click handler cast it, and any other context makes those casts throw
        // ClassCastException.
        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = MyAdapter(context)

        view.findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //获取屏幕宽、内容总宽、水平偏移量
                val screenWidth = recyclerView.computeHorizontalScrollExtent()
                // Extent is the visible width, offset is the distance already scrolled, and range
                // is the full content width; all three are in pixels.
                val currentScroll = recyclerView.computeHorizontalScrollOffset()
                val historyScroll = recyclerView.computeHorizontalScrollRange()
                Log.i("offset",currentScroll.toString())
                Log.i("range",historyScroll.toString())
                // The max is the largest offset that can be reached. For example, a range of 1620
                // and an extent of 1080 give a max of 540, so an offset of 270 puts the thumb
                // halfway and reaching the right end fills the bar.
                view.findViewById<SeekBar>(R.id.indicator_point).max = historyScroll - screenWidth

                when {
                    // RecyclerView also calls onScrolled with dx and dy both 0 after a layout
                    // pass, so this branch resets the indicator when the list is first laid out or
                    // re-laid out.
                    dx == 0 -> {    //归位
                        view.findViewById<SeekBar>(R.id.indicator_point).progress = 0
                    }
                    dx > 0 -> {     //右滑
                        Log.i("dx------","右滑")
                        // Both swipe directions set the progress to the absolute offset rather
                        // than adding dx, so the thumb cannot drift from the list position.
                        view.findViewById<SeekBar>(R.id.indicator_point).progress = currentScroll
                    }
                    dx < 0 -> {     //左滑
                        Log.i("dx------","左滑")
                        view.findViewById<SeekBar>(R.id.indicator_point).progress = currentScroll
                    }
                }
            }
        })
    }

    /**
     * A nested (not inner) class, so it keeps its own context instead of reaching the outer view.
     */
    class MyAdapter(private val context: Context) : RecyclerView.Adapter<MyAdapter.ItemHolder>() {

        /**
         * The holder stores no view references, so the ImageView is looked up again on every bind.
         */
        inner class ItemHolder(item:View) : RecyclerView.ViewHolder(item)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            /**
             * attachToRoot is false because RecyclerView adds the item view itself.
             */
            val view = LayoutInflater.from(context).inflate(R.layout.item_layout,parent,false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val view = holder.itemView.findViewById<ImageView>(R.id.image_view)
            // On a 1080-pixel-wide screen each tile is 270 pixels, so four tiles fill the width
            // and the remaining two are reached by scrolling.
            val width = getScreenWidth() / 4
            // The width is written into the ImageView's existing layout params, which it has from
            // being inflated inside the item layout.
            view.layoutParams.width = width


            // Positions 0 through 5 line up with getItemCount returning 6. The image and listener
            // are set again on every bind, so a recycled holder takes the behaviour of its new
            // position.
            when (position) {
                0 -> {
                    view.setBackgroundResource(R.drawable.home_past)
                    view.setOnClickListener {
                        // isLogin is checked with the Activity. The subject is saved
                        // and the next screen opened only when that check returns true. The same
                        // gate and order apply to every tile.
                        if (isLogin(view.context as Activity)) {
                            toSaveUserSubject(view.context)
                            // The Past and Mock tiles differ only in the PaperType passed in;
                            // openPaper decides what tapping a paper row or its button does.
                            PaperListActivity.startPaperListActivity(view.context as Activity,PaperType.Past, openPaper(view.context as Activity))
                        }
                    }
                }
                1 -> {
                    view.setBackgroundResource(R.drawable.home_mock)
                    view.setOnClickListener {
                        if (isLogin(view.context as Activity)) {
                            toSaveUserSubject(view.context)
                            PaperListActivity.startPaperListActivity(view.context as Activity,PaperType.Mock, openPaper(view.context as Activity))
                        }
                    }
                }
                2 -> {
                    view.setBackgroundResource(R.drawable.home_report)
                    view.setOnClickListener {
                        if (isLogin(view.context as Activity)) {
                            toSaveUserSubject(view.context)
                            val activity = view.context as Activity
                            // Tiles 2 through 5 start their activity with a plain Intent and no
                            // extras.
                            activity.startActivity(Intent(activity,ReportActivity::class.java))
                        }
                    }
                }
                3 -> {
                    view.setBackgroundResource(R.drawable.home_exam_history)
                    view.setOnClickListener {
                        if (isLogin(view.context as Activity)) {
                            toSaveUserSubject(view.context)
                            val activity = view.context as Activity
                            activity.startActivity(Intent(activity,ExamHistoryActivity::class.java))
                        }
                    }
                }
                4 -> {
                    view.setBackgroundResource(R.drawable.home_wrong_list)
                    view.setOnClickListener {
                        if (isLogin(view.context as Activity)) {
                            toSaveUserSubject(view.context)
                            val activity = view.context as Activity
                            activity.startActivity(Intent(activity,WrongListActivity::class.java))
                        }
                    }
                }
                5 -> {
                    view.setBackgroundResource(R.drawable.home_favor_list)
                    view.setOnClickListener {
                        if (isLogin(view.context as Activity)) {
                            toSaveUserSubject(view.context)
                            val activity = view.context as Activity
                            activity.startActivity(Intent(activity,FavorListActivity::class.java))
                        }
                    }
                }

            }


        }

        override fun getItemCount(): Int {
            return 6
        }

        //获取屏幕宽度
        private fun getScreenWidth(): Int {
            // The cast requires an Activity context. Display.getSize reports the app window size,
            // which can be smaller than the physical screen.
            val windowManager = (context as Activity).windowManager
            val display = windowManager.defaultDisplay
            val outPoint = Point()
            display.getSize(outPoint)
            return outPoint.x
        }
    }



}
