/*
 * Binds each chapter of a course into a list row that shows its title, duration, study status and
 * a download control. Assigning `downloadItems` replaces the adapter's copy and redraws every row.
 * Each bind looks up the chapter's download entry by title, attaches it to the chapter, and draws
 * the button from that entry's status code, which it also stores in the button's tag. The click
 * listener reads the tag to decide whether to queue a new download, start a queued or failed one
 * on a background executor, or stop. Before downloading it checks the network, Wi-Fi and the saved
 * mobile-data permission, and can ask for that permission through `networkAlertDialog`.
 */
package com.ixdalio.planmodulekotlin.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.activity.CourseDetailActivity
import com.ixdalio.planmodulekotlin.base.BaseAdapter
import com.ixdalio.planmodulekotlin.base.OnRecyclerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.Chapter
import com.ixdalio.planmodulekotlin.utils.NetUtil
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.qx.download.util.HttpUtil

/**
 * `params` supplies the course and plan fields copied into each new `DownloadItem`; `list` is the
 * same list passed to `BaseAdapter`, indexed by position in `onBindViewHolder`.
 */
class ChapterAdapter(private var context: Context, private var params: CourseDetailActivity.AdapterParams,
                     private val list: ArrayList<Chapter>, listener: OnRecyclerViewItemClickLister)
    : BaseAdapter<Chapter>(list, listener) {
    /**
     * The setter copies the given items into the adapter's own list rather than keeping the
     * caller's list, then redraws all rows so each chapter is matched again.
     */
    var downloadItems: ArrayList<DownloadItem> = arrayListOf()
        set(value) {
            field.clear()
            field.addAll(value)
            this.notifyDataSetChanged()
        }

    override fun getLayoutResId() = R.layout.item_chapter_list

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chapter = list[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.chapter_name).text = chapter.title
        itemView.findViewById<TextView>(R.id.duration).text = chapter.duration
        // A null status gets the same look as "not attempted"; any status string not handled below
        // leaves the status view unchanged.
        if (chapter.study_progress.status == null) {
            itemView.findViewById<TextView>(R.id.status).setBackgroundResource(R.drawable.dark_gray_rectangle)
            itemView.findViewById<TextView>(R.id.status).text = itemView.context.getString(R.string.not_learn)
        }
        when (chapter.study_progress.status) {
            "not attempted" -> {
                itemView.findViewById<TextView>(R.id.status).setBackgroundResource(
                        R.drawable.dark_gray_rectangle)
                itemView.findViewById<TextView>(R.id.status).text = itemView.context.getString(R.string.not_learn)
            }
            "incomplete" -> {
                itemView.findViewById<TextView>(R.id.status).setBackgroundResource(
                        R.drawable.rectangle_button)
                itemView.findViewById<TextView>(R.id.status).text = itemView.context.getString(R.string.learning)
            }
            "completed" -> {
                itemView.findViewById<TextView>(R.id.status).setBackgroundResource(
                        R.drawable.orange_rectangle)
                itemView.findViewById<TextView>(R.id.status).text = itemView.context.getString(R.string.done)
            }
        }

        // The `when (state)` below sets visibility again for states 0, 1, 2, 3 and -1, so this
        // network check only decides visibility for other status codes.
        if (NetUtil.isNetworkAvailable(itemView.context)) {
            itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
        } else {
            itemView.findViewById<Button>(R.id.load_button).visibility = View.GONE
        }

        // Find the download entry for this chapter, if any, and derive its state and progress text
        var state = 0
        var downloadText = ""
        // Chapters are matched to items by equal title, and the first match wins; with no match,
        // `state` stays 0 and `downloadText` stays empty.
        loop@ for (item in downloadItems) {
            if (item.title == chapter.title) {
                // A matched item must have a non-null status, or `!!` throws during bind.
                state = item.status!!
                // Progress is truncated to a whole percent: 333 of 1000 bytes gives 33.3, which
                // becomes "33%"; a total of 0 or less shows the fixed in-progress text instead.
                downloadText = if (item.total_size > 0) {
                    "${(item.download_size.toFloat() / item.total_size.toFloat() * 100).toInt()}%"
                } else {
                    "下载中"
                }
                // Bind mutates the chapter: the attached item is what a later tap in state 1 or -1
                // hands to `Download.start`.
                chapter.downloadItem = item
                chapter.downloadItem?.let {
                    if (it.status == 3 && !it.location.isNullOrEmpty()) {
                        chapter.video = "file://${it.location}"
                    }
                }
                break@loop
            }
        }

        // The tag carries the current state to the click listener, which switches on it and
        // updates it after each transition.
        itemView.findViewById<Button>(R.id.load_button).tag = state
        when (state) {
            0 -> {
                itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.load_button).setBackgroundResource(R.drawable.undownload)
                itemView.findViewById<TextView>(R.id.load_tv).setText(R.string.chapter_list_undownload)
            }
            1 -> {
                itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.load_button).setBackgroundResource(R.drawable.waitingdown)
                itemView.findViewById<TextView>(R.id.load_tv).setText(R.string.chapter_list_wait_download)
            }
            2 -> {
                itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.load_button).setBackgroundResource(R.drawable.pausedown)
                itemView.findViewById<TextView>(R.id.load_tv).text = downloadText
            }
            3 -> {
                itemView.findViewById<Button>(R.id.load_button).visibility = View.GONE
                itemView.findViewById<Button>(R.id.load_button).setBackgroundResource(
                        R.drawable.pausedown)
                itemView.findViewById<TextView>(R.id.load_tv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.load_tv).setText(R.string.chapter_list_downloaded)
            }
            -1 -> {
                itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                itemView.findViewById<Button>(R.id.load_button).setBackgroundResource(R.drawable.undownload)
                itemView.findViewById<TextView>(R.id.load_tv).setText(R.string.chapter_list_download_failed)
                itemView.findViewById<TextView>(R.id.load_tv).setTextColor(
                        ContextCompat.getColor(itemView.context, R.color.red))
            }
        }

        itemView.findViewById<Button>(R.id.load_button).setOnClickListener { view ->
            val preferenceUtils = PreferenceUtils(itemView.context)

            // The tag is read at click time, so a state the listener changed earlier is honoured
            // before the row is rebound.
            when (view!!.tag as Int) {
                0 -> {
                    if (!NetUtil.isNetworkAvailable(itemView.context)) {
                        Toast.makeText(itemView.context,
                                itemView.context.getString(R.string.request_no_net), Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // On a non-Wi-Fi network the warning is always shown. The download only
                    // proceeds if mobile-data downloading was allowed before; otherwise the dialog
                    // is offered and the tag stays 0.
                    if (!NetUtil.isWifi(itemView.context)) {
                        Toast.makeText(itemView.context,
                                itemView.context.getString(R.string.connection_change_to_mobile_tips), Toast.LENGTH_SHORT).show()
                        if (!preferenceUtils.getCanUse3gDownload()) {
                            networkAlertDialog(view as Button)
                            Toast.makeText(itemView.context,
                                    itemView.context.getString(R.string.request_data_not_use3g), Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                    }

                    itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                    // The tag moves to 1 (waiting) before the item is queued, so a repeat tap
                    // takes the start branch.
                    view.tag = 1

                    itemView.findViewById<Button>(R.id.load_button).setBackgroundResource(R.drawable.waitingdown)
                    itemView.findViewById<TextView>(R.id.load_tv).text =
                            itemView.context.getString(R.string.chapter_list_wait_download)

                    try {
                        val downloadItem = DownloadItem()
                        downloadItem.status = 1

                        downloadItem.group_title = params.courseName
                        downloadItem.img = params.courseImage
                        downloadItem.title = chapter.title

                        // Without a plan name no item is queued: the row reverts to state 0 and a
                        // fixed message is shown.
                        if (TextUtils.isEmpty(params.planName)) {
                            itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                            view.tag = 0
                            itemView.findViewById<Button>(R.id.load_button).setBackgroundResource(
                                    R.drawable.undownload)
                            itemView.findViewById<TextView>(R.id.load_tv).setText(
                                    R.string.chapter_list_undownload)
                            ToastUtils.showToast(itemView.context, "下载异常,稍后请从首页点击培训进入课程点击下载.")
                            return@setOnClickListener
                        }

                        downloadItem.type = params.planName

                        downloadItem.download_url = chapter.videoUrl
                        downloadItem.pland_id = params.planId
                        downloadItem.course_id = params.courseId
                        downloadItem.chapter_id = chapter.id

                        // If `Download.add` returns false, the row reverts to state 0 so the user
                        // can try again.
                        if (!Download.add(downloadItem)) {
                            itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                            view.tag = 0

                            itemView.findViewById<Button>(R.id.load_button).setBackgroundResource(R.drawable.undownload)
                            itemView.findViewById<TextView>(R.id.load_tv).setText(R.string.chapter_list_undownload)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Queued (1) and failed (-1) entries restart the same way: the same network checks
                // apply but no dialog is offered, and the tag moves to 2.
                1, -1 -> {
                    if (!NetUtil.isNetworkAvailable(itemView.context)) {
                        Toast.makeText(itemView.context,
                                itemView.context.getString(R.string.request_no_net), Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    if (!NetUtil.isWifi(itemView.context)) {
                        if (!preferenceUtils.getCanUse3gDownload()) {
                            Toast.makeText(itemView.context,
                                    itemView.context.getString(R.string.request_data_not_use3g), Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                    }

                    itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                    view.tag = 2

                    itemView.findViewById<Button>(R.id.load_button).setBackgroundResource(R.drawable.pausedown)
                    itemView.findViewById<TextView>(R.id.load_tv).setText(R.string.chapter_list_downloading)

                    // `Download.start` runs on `HttpUtil`'s thread pool rather than on the UI
                    // thread that handles the click.
                    HttpUtil.getThreadPoolExecutor().execute {
                        try {
                            // Nothing is started if no download entry was attached to this chapter
                            // during bind, although the row already shows the downloading look.
                            chapter.downloadItem?.let {
                                Download.start(it)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // A tap while in state 2 moves the row back to the waiting look and tag 1, then
                // calls `Download.stop()`, which takes no item argument.
                2 -> {
                    itemView.findViewById<Button>(R.id.load_button).visibility = View.VISIBLE
                    itemView.findViewById<Button>(R.id.load_button).setBackgroundResource(
                            R.drawable.waitingdown)

                    view.tag = 1
                    itemView.findViewById<TextView>(R.id.load_tv).text =
                            itemView.context.getString(R.string.chapter_list_wait_download)

                    Download.stop()
                }
            }
        }
    }

    /**
     * A confirm saves the mobile-data permission and then calls `performClick`, which runs the
     * listener again with tag 0. This time `getCanUse3gDownload()` is true, so the tap proceeds to
     * queue the download. Cancel only dismisses the dialog.
     */
    internal fun networkAlertDialog(button: Button) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage("当前网络为2G/3G/4G\n是否确定开启允许下载?")
        builder.setNegativeButton(R.string.cancel) { dialog, which -> dialog?.dismiss() }
        builder.setPositiveButton(R.string.commit) { dialog, which ->
            PreferenceUtils(context).saveCanUse3gDownload(true)
            button.performClick()
            dialog.dismiss()
        }
        builder.show()
    }
}
