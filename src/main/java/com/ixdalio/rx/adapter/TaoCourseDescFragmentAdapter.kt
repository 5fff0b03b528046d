/*
 * Feeds a RecyclerView for a course detail screen from one flat list that holds the course header,
 * a count row, comment rows and a trailing marker string. Each row's view type is the layout
 * resource that onCreateViewHolder inflates. setComment fills or extends the list, and
 * refreshComment drops one deleted comment. Both strip and re-add the marker, then issue
 * item-level notifications. onBindViewHolder branches on each element's runtime type, renders the
 * description in a WebView, and wires a delete action that calls back into refreshComment.
 */
package com.ixdalio.rx.adapter

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.qx.R
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.comment.ApiComment
import com.ixdalio.rx.network.comment.CourseComment
import com.ixdalio.rx.network.common.Comment
import com.ixdalio.rx.network.course.CourseInfoModel
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.RoundImageView
import com.longsichao.app.rx.base.image.BaseImage

/**
 * 淘课程详情adapter
 */

class TaoCourseDescFragmentAdapter(var values: MutableList<Any>) : RecyclerView.Adapter<TaoCourseDescFragmentAdapter.ViewHolder>() {
    /**
     * Text source for the count row. It is set from the server result in setComment and lowered by
     * one per successful delete, never below zero.
     */
    private var commentCount = 0
    private var dialog: AlertDialog? = null
    /**
     * The view type constants are layout ids, so the value from getItemViewType can be inflated
     * directly without a mapping.
     */
    private val VIEW_TYPE_HEADER = R.layout.fragment_tao_course_desc_header
    private val VIEW_TYPE_COMMENT_COUNT = R.layout.item_comment_count
    private val VIEW_TYPE_ITEM = R.layout.comment_item
    private val VIEW_TYPE_NO_DATA = R.layout.download_empty_layout
    private val VIEW_TYPE_NO_NEXT = R.layout.inc_v_more

    /**
     * Marker strings placed at the list's tail. They are matched by equality, so each remove call
     * drops the first equal element.
     */
    private val NO_DATA = "NO DATA"
    private val HAVE_NEXT = "HAVE NEXT"
    private val NO_NEXT = "NO NEXT"

    /**
     * A non-null course resets the list to header plus count, while a null course keeps the rows
     * and appends the next comment page. Example: 13 comments give size 15, and (15-2)%10 is 3, so
     * NO_NEXT is appended; exactly 20 comments leave no marker.
     */
    fun setComment(course: CourseInfoModel.CourseModel?, model: CourseComment?) {
        val oldSize = values.size
        if (null != course) {
            values.clear()
            values.add(course)
            values.add(if (model != null) model.count else 0)
        }
        if (model != null) {
            commentCount = model.count
            values.addAll(model.list)
        }
        // Markers left by an earlier call are removed here, after the new comments are appended,
        // so only one marker ends up at the tail.
        values.remove(NO_DATA)
        values.remove(HAVE_NEXT)
        values.remove(NO_NEXT)
        // A list holding a single element gets the empty-state row. Otherwise, a comment count
        // that is not a multiple of 10 ends with the no-more row.
        if (values.size == 1) {
            values.add(NO_DATA)
        } else if ((values.size - 2) % 10 != 0) {
            values.add(NO_NEXT)
        }

        // Rows past the header are rebound; a longer or shorter list also signals the rows it gained or lost.
        notifyItemRangeChanged(1, minOf(oldSize, values.size) - 1)
        // Example: an oldSize of 3 and a new size of 15 rebind rows 1 to 2 and insert 12 rows
        // starting at index 3.
        if (values.size > oldSize) notifyItemRangeInserted(oldSize, values.size - oldSize)
        else if (values.size < oldSize) notifyItemRangeRemoved(values.size, oldSize - values.size)
    }

    /**
     * position must be the adapter index of comment as last bound. The list removes the first
     * element equal to comment, while the notifications use position.
     */
    fun refreshComment(comment: Comment, position: Int) {
        if (commentCount > 0)
            commentCount--
        val oldSize = values.size
        values.remove(comment)
        values.remove(NO_DATA)
        values.remove(HAVE_NEXT)
        values.remove(NO_NEXT)
        if (values.size == 1) {
            values.add(NO_DATA)
        } else if ((values.size - 2) % 10 != 0) {
            values.add(NO_NEXT)
        }
        notifyItemRemoved(position)
        // The end marker may be added or dropped too: that row is signalled as well.
        if (values.size > oldSize - 1) notifyItemInserted(values.size - 1)
        else if (values.size < oldSize - 1) notifyItemRemoved(values.size)
        notifyItemChanged(1)   // the count row shows the lowered count
        // With only header and count left, every row is reloaded. Otherwise rows from position to
        // the end are rebound, because each delete listener captured its bind-time position and
        // the rows below have shifted up by one.
        if (values.size == 2) {
            notifyDataSetChanged()
        }else {
            notifyItemRangeChanged(position, values.size - position)
        }
    }


    /**
     * Holds no view references, so onBindViewHolder looks up each child by id on every bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // The checks run in order. Any String other than NO_DATA, including HAVE_NEXT, falls
        // through to the no-more layout.
        return when (values[position]) {
            is CourseInfoModel.CourseModel -> VIEW_TYPE_HEADER
            is Int -> VIEW_TYPE_COMMENT_COUNT
            is Comment -> VIEW_TYPE_ITEM
            NO_DATA -> VIEW_TYPE_NO_DATA
            else -> VIEW_TYPE_NO_NEXT
        }
    }

    override fun getItemCount(): Int {
        return values.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.itemView
        if (values[position] is CourseInfoModel.CourseModel) {
            val model = values[position] as CourseInfoModel.CourseModel
            view.findViewById<TextView>(R.id.title).text = model.name
            view.findViewById<TextView>(R.id.hours).text = "考核学时：" + model.testHours
            // Optional parts are hidden first and shown only when their data is present, since a
            // recycled view keeps its previous visibility.
            view.findViewById<View>(R.id.line2).visibility = View.GONE
            if (model.teacher != null && !model.teacher.isNullOrBlank()) {
                view.findViewById<View>(R.id.line2).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.teacher).text =
                    "讲师:" + model.teacher
            }
            view.findViewById<Button>(R.id.related_count).visibility = View.GONE
            view.findViewById<View>(R.id.view4).visibility = View.GONE

            // The related-course button appears only for courses whose type is not "package"
            // (ignoring case) and that have at least one related course.
            if (!"package".equals(model.type, ignoreCase = true) && model.relatedCount > 0) {
                view.findViewById<Button>(R.id.related_count).text = "相关课程共" + model.relatedCount+"门"
                view.findViewById<Button>(R.id.related_count).visibility =
                    View.VISIBLE
                view.findViewById<View>(R.id.view4).visibility = View.VISIBLE
            }
            val wv = view.findViewById<WebView>(R.id.desc_wv)
            val settings = wv.settings
            settings.setDefaultTextEncodingName("utf-8")
            settings.javaScriptEnabled = true

            // mixedContentMode exists from API 21 onward; here it lets http resources load inside
            // the description page.
            if (Build.VERSION.SDK_INT >= 21) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }

            // The description HTML is wrapped with a device-width viewport and images capped at
            // the page width, inside a div whose id the height script reads.
            val html =
                "<html lang=\"en\"><head><meta charset=\"UTF-8\"><meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" name=\"viewport\" /><style>img{max-width:100%;}</style></head><body " +
                        "style=\"margin:0px;font-size:14px;color:#666666;\"><div id=\"_content_div\">" + model.desc + "</div>" +
                        "</body></html>"

            wv.loadData(html, "text/html;charset=utf-8", null)
            wv.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view1: WebView, url: String?) {
                    super.onPageFinished(view1, url)
                    // After loading, the page passes the body width to setContentWidth and the
                    // wrapper div's height to setContentHeight on a script object named android.
                    view1.loadUrl("javascript:android.setContentWidth(document.body.clientWidth);")
                    view1.loadUrl("javascript:android.setContentHeight(document.getElementById(\"_content_div\").clientHeight);")
                }
            }
            // 防止滚动到底部时，发生抖动现象
            wv.setScrollContainer(false)
            // 防止长按
            wv.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(arg0: View): Boolean {
                    // Returning true consumes the long press, so the WebView's own long-press
                    // handling does not run.
                    return true
                }
            })
            view.findViewById<TextView>(R.id.plays).text =
                model.plays.toString() + "次学习"
            // For a course that can be bought, expiryDate gives the days valid after payment, with
            // -1 meaning no text. Otherwise userExpiryDate holds the remaining days as a string.
            if (model.isShowBuy) {
                if (model.expiryDate == -1) {
                    view.findViewById<TextView>(R.id.expiry).text =
                        ""
                } else {
                    view.findViewById<TextView>(R.id.expiry).text =
                        "付款后" + model.expiryDate + "天有效"
                }
            } else {
                val dueDay =
                    if (model.userExpiryDate == null || model.userExpiryDate.isNullOrBlank()) -1 else model.userExpiryDate.toInt()
                if (-1 == dueDay) {
                    view.findViewById<TextView>(R.id.expiry).text =
                        ""
                } else {
                    view.findViewById<TextView>(R.id.expiry).text =
                        "课程有效期剩余" + dueDay + "天"
                }
            }
        } else if (values[position] is Int) {
            // The count row reads commentCount, so a delete changes its text without touching the
            // stored Int.
            view.findViewById<TextView>(R.id.comments).text =
                "评论($commentCount)"
        } else if (values[position] is Comment) {
            val comment = values[position] as Comment
            if (null != comment.author) {
                val user = comment.author!!
                BaseImage.setAvatar(user.avatar_url, view.findViewById<RoundImageView>(R.id.user_photo))
                view.findViewById<TextView>(R.id.user_name).text = user.name
            }
            view.findViewById<TextView>(R.id.content).text = comment.content
            view.findViewById<TextView>(R.id.time).text = comment.create_time
            view.findViewById<LinearLayout>(R.id.delete_ll).visibility = View.GONE
            // The delete control is shown only when a login name exists and equals the author's
            // login_name.
            if (!UserManager.getLoginName(view.context).isNullOrBlank() && null != comment.author
                && UserManager.getLoginName(view.context) == comment.author!!.login_name
            ) {
                view.findViewById<LinearLayout>(R.id.delete_ll).visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.delete_ll).setOnClickListener {
                    ApiComment.remove(
                        UserManager.getLoginName(view.context),
                        comment.id,
                        "course",
                        object : Network.OnResponseBaseListener {
                            override fun onSuccess() {
                                ToastUtils.showToast(view.context, "删除成功")
                                // comment and position are captured at bind time, and the
                                // rebinding in refreshComment keeps position current for the rows
                                // below. The badge decrement that follows requires the row's
                                // context to be a TaoCourseInfoActivity, or the cast throws.
                                refreshComment(comment, position)
                                (view.context as TaoCourseInfoActivity).badgeView.badgeNumber--
                            }

                            override fun onFailure(code: Int, message: String) {
                                ToastUtils.showToast(view.context, message)
                            }

                            override fun onError(message: String) {
                                ToastUtils.showToast(view.context, message)
                            }
                        })
                }
            }
        } else if (null != values[position] && values[position] is String && values[position] == NO_DATA) {
            holder.itemView.findViewById<TextView>(R.id.text).text = "精彩评论需要你"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_more).text =
                "~~~~我是有底线的~~~~"

        }
    }

    /**
     * 提示访问3g网络的对话框
     *
     * @param context
     */
    private fun networkAlertDialog(context: Context, button: LinearLayout) {
        // Builds a dialog asking whether downloads may use a mobile network. Confirming stores
        // that permission and clicks button again so its action can proceed.
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_commit, null)
        val confirmBt = dialogView.findViewById<Button>(com.ixdalio.app.zyjnts.lu.jinan.R.id.dialog_commit_button)
        confirmBt.setOnClickListener { view ->
            PreferenceUtils(context).saveCanUse3gDownload(true)
            button.performClick()
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
        val cancelBt = dialogView.findViewById<Button>(com.ixdalio.app.zyjnts.lu.jinan.R.id.dialog_cancel_im)
        cancelBt.setOnClickListener { v -> dialog!!.dismiss() }
        val title = dialogView.findViewById<TextView>(com.ixdalio.app.zyjnts.lu.jinan.R.id.dialog_commit_message)
        title.text = "当前网络为2G/3G/4G\n是否确定开启允许下载?"

        // A single dialog instance is created lazily and reused across calls.
        if (dialog == null) {
            dialog = AlertDialog.Builder(context).create()
        }
        if (!dialog!!.isShowing) {
            dialog!!.show()
        }
        // The content view is set after show() because AlertDialog installs its own layout when it
        // is first shown, which would replace a view set earlier.
        dialog!!.setContentView(dialogView)
        // With outside touches disabled, only the confirm and cancel buttons close the dialog.
        dialog!!.setCanceledOnTouchOutside(false)
    }
}
