/*
 * Shows one course of a plan as a chapter list, reloads the course from the network on every
 * resume, and opens a video player for a tapped chapter. getDataByNet fills the header, replaces
 * the chapters, then calls initView to build the adapter, initExpandView to set up the
 * description, and refreshDownloadData to attach download state. A chapter tap first merges
 * locally stored progress into the chapter, keeps the chapter in the top-level chapterData, and
 * starts PlanPlayerActivity. onActivityResult then reads the returned play position and writes it
 * to the local progress table and the server. A broadcast receiver registered in init and
 * unregistered in onDestroy refreshes the download state while downloads run.
 */
package com.ixdalio.planmodulekotlin.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.dialog.CommonDialogFragment
import com.ixdalio.dialog.DialogBuilder
import com.ixdalio.mediakit.MediaKit
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.adapter.ChapterAdapter
import com.ixdalio.planmodulekotlin.base.BaseActivity
import com.ixdalio.planmodulekotlin.base.OnRecyclerViewItemClickLister
import com.ixdalio.planmodulekotlin.entities.Chapter
import com.ixdalio.planmodulekotlin.entities.CourseDetailEntity
import com.ixdalio.planmodulekotlin.entities.LocalProgress
import com.ixdalio.planmodulekotlin.entities.LocalProgressTable
import com.ixdalio.planmodulekotlin.extensions.database
import com.ixdalio.planmodulekotlin.extensions.parseOpt
import com.ixdalio.planmodulekotlin.extensions.toVarargArray
import com.ixdalio.planmodulekotlin.network.ApiPlan
import com.ixdalio.planmodulekotlin.utils.NetUtil
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.planmodulekotlin.utils.Utils
import com.ixdalio.planmodulekotlin.utils.WaterMarkTextUtil
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.qx.download.util.HttpUtil
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.payment.tools.LscLinearLayoutManager
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.longsichao.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import com.ixdalio.rx.extensions.registerAppReceiver

// 当前正在播放的章节，播放器返回时用于保存进度
var chapterData: Chapter? = null

/**
 * The list, the header and the download state are all rebuilt from the course-info response each
 * time the screen resumes.
 */
class CourseDetailActivity : BaseActivity() {

    /**
     * Null until initView builds it; refreshDownloadData uses a safe call, so it does nothing
     * before the first successful load.
     */
    var adapter: ChapterAdapter? = null
    /**
     * Read from the launching intent in init; if this or courseId is missing, getDataByNet never
     * sends a request and the screen stays empty.
     */
    var planId: String? = null
    var courseId: String? = null
    /**
     * Along with planId and courseId, initView needs this to build the adapter; it is also passed
     * to the download lookup.
     */
    private var planName: String? = null
    /**
     * Empty until the course-info response arrives; copied into AdapterParams when initView runs.
     */
    var courseName: String = ""
    var courseImage: String = ""
    /**
     * Cleared and refilled in place, never reassigned; the adapter and the click handler both
     * index into this same list.
     */
    var chapters: ArrayList<Chapter> = ArrayList()
    /**
     * Number of description lines shown while collapsed.
     */
    private val maxLines: Int = 3
    /**
     * Flipped by InnerRunnable; reset to false whenever initExpandView lays out a long
     * description.
     */
    private var isExpanded: Boolean = false

    /**
     * Registers the download receiver before any data loads, so download broadcasts can arrive
     * before the adapter exists; refreshDownloadData tolerates that.
     */
    override fun init() {
        planId = intent.getStringExtra("plan_id")
        courseId = intent.getStringExtra("course_id")
        planName = intent.getStringExtra("plan_name")
        downloadReceiver = DownloadReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("DOWNLOAD_IN_PROGRESS_ACTION")
        intentFilter.addAction("DOWNLOAD_FINISHED_ACTION")
        registerAppReceiver(downloadReceiver, intentFilter)

        // Hidden until initView decides whether the empty state applies.
        findViewById<ImageView>(R.id.no_data_iv).visibility = View.INVISIBLE

        // Any failure while building the watermark is swallowed, and the activity keeps running
        // without a background watermark.
        try {
            // 获取当前版本的版本号
            var versionName = try {
                // Falls back to an empty version name if the package lookup fails, so the
                // watermark is still drawn.
                packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace(System.err)
                ""
            }
            window.decorView.background = WaterMarkTextUtil.waterMark(this, loginName, versionName)
        } catch (ex: Exception) {
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_course_detail

    /**
     * Fetching on every resume means that returning from the player reloads server progress and
     * rebuilds the chapter list.
     */
    override fun onResume() {
        super.onResume()
        getDataByNet()
        MobclickAgent.onPageStart("章节列表")
        RXAnalyties.onResume(this, "章节列表")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("章节列表")
        RXAnalyties.onPause(this, "章节列表")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful return from the plan player and only when a chapter was
        // recorded at tap time.
        if (MediaKit.REQUEST_PLAN_PLAYER_ACTIVITY == requestCode && Activity.RESULT_OK == resultCode) {
            val chapterData = com.ixdalio.planmodulekotlin.activity.chapterData ?: return
            // Defaults to 0 when no data or extra comes back; a 0 position never passes the
            // comparison below, so nothing is saved.
            val playProcess = data?.getIntExtra("ARG_PLAY_PROCESS", 0) ?: 0
            val localProgress = LocalProgress()
            localProgress.chapter_id = chapterData.id
            localProgress.course_id = courseId ?: ""
            localProgress.plan_id = planId ?: ""
            localProgress.location = playProcess.toFloat()
            localProgress.uploaded = false
            // This path always writes "incomplete"; it never marks a chapter completed.
            localProgress.status = "incomplete"
            localProgress.login_name = loginName
            // Saves only forward progress. If the returned position is 120 and the stored location
            // is 90, it writes; if it is 80, nothing is written. The stored location may already
            // have been raised from the local table by syncProgress.
            if (playProcess > (chapterData.study_progress.location?.toInt() ?: 0)) {
                // The brace placeholders are filled by name from whereArgs, so the same lookup is
                // used by both the local write and the upload callback.
                val whereStr = "${LocalProgressTable.PLAN_ID} = {planId} and ${LocalProgressTable.COURSE_ID} = {courseId} and ${LocalProgressTable.CHAPTER_ID} = {chapterId} and ${LocalProgressTable.LOGIN_NAME} = {loginName}"
                val whereArgs = arrayOf<Pair<String, Any>>(
                    "planId" to planId.toString(),
                    "courseId" to courseId.toString(),
                    "chapterId" to chapterData.id,
                    "loginName" to loginName
                )
                // Local upsert: inserts when there is no row for this plan, course, chapter and
                // login; otherwise updates only if the new location is larger, so the local row
                // never moves backwards.
                database.use<Unit> {
                    val localProgress_sql = select(LocalProgressTable.TABLE_NAME).whereArgs(whereStr, *whereArgs).parseOpt({
                        LocalProgress(HashMap(it))
                    })
                    if (localProgress_sql == null) {
                        insert(LocalProgressTable.TABLE_NAME, *localProgress.map.toVarargArray())
                    } else {

                        if (localProgress.location > localProgress_sql.location) {
                            update(LocalProgressTable.TABLE_NAME, *localProgress.map.toVarargArray()).whereArgs(
                                LocalProgressTable.ID + "={id}",
                                "id" to localProgress_sql._id
                            )
                                .exec()
                        }
                    }
                }
                // The upload needs both ids, but the local save above does not.
                if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(courseId)) {
                    // The location is sent as a truncated integer string, so 125.9 becomes "125".
                    ApiPlan().saveProgress(loginName, planId!!, courseId!!, chapterData.id, localProgress.location.toInt().toString(), object : Network.OnResponseBaseListener {
                        override fun onFailure(status: Int, message: String) {
                            Log.d(TAG, "onFailure: $status $message")
                        }

                        override fun onError(message: String) {
                            Log.d(TAG, "onError: $message")
                        }

                        // Runs the lookup again and writes the row with uploaded set to true, with
                        // no location comparison, so the row ends up marked as synced at this
                        // position.
                        override fun onSuccess() {
                            localProgress.uploaded = true
                            database.use {
                                val localProgress_sql = select(LocalProgressTable.TABLE_NAME).whereArgs(whereStr, *whereArgs).parseOpt({
                                    LocalProgress(HashMap(it))
                                })
                                if (localProgress_sql == null) {
                                    insert(LocalProgressTable.TABLE_NAME, *localProgress.map.toVarargArray())
                                } else {
                                    update(LocalProgressTable.TABLE_NAME, *localProgress.map.toVarargArray()).whereArgs(
                                        LocalProgressTable.ID + "={id}",
                                        "id" to localProgress_sql._id
                                    )
                                        .exec()
                                }
                                Log.i("onSuccess", " database.use为了返回any的log")
                            }
                        }
                    })
                }
            }
        }
    }


    /**
     * Groups the identifiers the adapter needs. All fields are non-null, which is why initView
     * builds the adapter only when the three ids are present.
     */
    data class AdapterParams(
        var planId: String,
        var courseId: String,
        var planName: String,
        var courseName: String,
        var courseImage: String
    )

    /**
     * Only the first chapter's video decides the layout: if it is empty, the whole list is hidden
     * behind the not-supported message, even when later chapters have videos.
     */
    private fun initView() {
        // 如果没有数据显示没有数据的状态，若有数据，为其布置界面
        if (chapters.size > 0) {
            if (TextUtils.isEmpty(chapters[0].video)) {
                findViewById<RecyclerView>(R.id.chapter_list).visibility = View.GONE
                findViewById<TextView>(R.id.no_data_tv).text = getString(R.string.not_support_video)
                findViewById<View>(R.id.no_data_layout).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.chapter_list).visibility = View.VISIBLE
                findViewById<View>(R.id.no_data_layout).visibility = View.GONE
            }
        } else {
            findViewById<ImageView>(R.id.no_data_iv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.no_data_tv).text = "暂无章节信息"
            findViewById<View>(R.id.no_data_layout).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.chapter_list).visibility = View.GONE
        }

        // 设置分割线
        findViewById<RecyclerView>(R.id.chapter_list).layoutManager = LscLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.chapter_list).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        /**
         * Returns before creating an adapter when any id is missing, so the list keeps its
         * previous adapter or none.
         */
        val params = if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(planName)) {
            AdapterParams(planId!!, courseId!!, planName!!, courseName, courseImage)
        } else {
            return
        }
        adapter = ChapterAdapter(this, params, chapters, object :
            OnRecyclerViewItemClickLister {
            override fun onItemClick(position: Int) {
                // The position maps straight into chapters, which the adapter shares.
                val chapter: Chapter = chapters[position]
                if (TextUtils.isEmpty(chapter.video)) {
                    ToastUtils.showToast(this@CourseDetailActivity, "播放失败,无效视频地址")
                    return
                }
                // Runs before the start position is read, so playback resumes from the larger of
                // the server and local positions.
                syncProgress(chapter)
                // Stored in the top-level variable so that onActivityResult knows which chapter
                // the returned position belongs to.
                chapterData = chapter
                val process = chapter.study_progress.location?.toInt() ?: 0
                // The start position is 0 for chapters whose status equals "completed" (ignoring
                // case); otherwise it is the stored location truncated, so 95.7 starts at 95.
                val video = PlanVideo(
                    chapter.title,
                    planId ?: "",
                    courseId ?: "",
                    chapter.id,
                    chapter.videoUrl,
                    chapter.ppts,
                    if (("completed").equals(chapter.study_progress.status, true)) {
                        0
                    } else {
                        process
                    },
                    chapter.study_progress.status != "completed"
                )
                // When offline, a dialog asks first. Positive opens the system settings and
                // neutral plays anyway; the negative button has no handler here.
                if (!NetUtil.isNetworkAvailable(this@CourseDetailActivity)) {
                    val builder = DialogBuilder()
                        .setMessage(getString(R.string.dialog_message))
                        .setPositiveText(getString(R.string.commit))
                        .setNegativeText(getString(R.string.cancel))
                        .setNeutralText(getString(R.string.ignore))
                    val fragment = CommonDialogFragment.newInstance(builder)
                    fragment.setFragmentInteractionListener(object : CommonDialogFragment.OnFragmentInteractionListener() {
                        override fun onDialogPositiveClick() {
                            try {
                                val intent = Intent()
                                // Tries the explicit settings component first; any exception falls
                                // back to the generic settings action.
                                intent.component = ComponentName("com.android.settings", "com.android.settings.Settings")
                                intent.action = Intent.ACTION_VIEW
                                startActivity(intent)
                            } catch (e: Exception) {
                                startActivity(Intent(Settings.ACTION_SETTINGS))
                            }
                        }

                        // Same launch path as the online branch.
                        override fun onDialogNeutralClick() {
                            Utils.toggleProgressDialog(this@CourseDetailActivity)
                            // The two toggleProgressDialog calls bracket the hop to a worker
                            // thread and back, and the player is opened on the UI thread.
                            HttpUtil.getThreadPoolExecutor().execute(Runnable {
                                val videoPath = chapter.video
                                if (videoPath.startsWith("file://")) {
                                    chapter.video = videoPath
                                }
                                this@CourseDetailActivity.runOnUiThread {
                                    PlanPlayerActivity.openPlanPlayer(
                                        this@CourseDetailActivity, video
                                    )
                                    Utils.toggleProgressDialog(this@CourseDetailActivity)
                                }
                            })
                        }
                    })
                    fragment.show(supportFragmentManager, "dialog")
                } else {
                    // Online path: toggles the progress dialog, hops to a worker thread, then
                    // opens the player on the UI thread and toggles the dialog again.
                    Utils.toggleProgressDialog(this@CourseDetailActivity)
                    HttpUtil.getThreadPoolExecutor().execute(Runnable {
                        val videoPath = chapter.video
                        if (videoPath.startsWith("file://")) {
                            chapter.video = videoPath
                        }
                        this@CourseDetailActivity.runOnUiThread {
                            PlanPlayerActivity.openPlanPlayer(
                                this@CourseDetailActivity, video
                            )
                            Utils.toggleProgressDialog(this@CourseDetailActivity)
                        }
                    })
                }
            }
        })
        findViewById<RecyclerView>(R.id.chapter_list).adapter = adapter
    }

    /**
     * Looks up the local progress row for this plan, course, chapter and login. It raises the
     * chapter's in-memory location only when the local value is larger, treating a missing server
     * value as 0. For example, server 30 and local 50 gives 50. It never lowers the location, and
     * it changes the chapter object held in the shared list.
     */
    fun syncProgress(chapter: Chapter) {
        database.use {
            val localProgress = select(LocalProgressTable.TABLE_NAME).whereArgs("(${LocalProgressTable.PLAN_ID} = {planId}) and (${LocalProgressTable.COURSE_ID} = {courseId} and (${LocalProgressTable.CHAPTER_ID} = {chapterId} and (${LocalProgressTable.LOGIN_NAME} = {loginName})))", "planId" to (planId ?: ""), "courseId" to (courseId ?: ""), "chapterId" to chapter.id, "loginName" to loginName).parseOpt({
                LocalProgress(HashMap(it))
            })
            if (localProgress != null && localProgress.location > (chapter.study_progress.location
                    ?: 0.0f)
            ) {
                chapter.study_progress.location = localProgress.location
            }
        }
    }

    /**
     * A null or empty description hides the whole block. Text shorter than maxLines hides the
     * toggle; longer text starts collapsed at maxLines with the expand label and down arrow.
     */
    private fun initExpandView(desc: String?) {
        if (desc == null || desc.isEmpty()) {
            findViewById<View>(R.id.expand_textview).visibility = View.GONE
        } else {
            findViewById<View>(R.id.expand_textview).visibility = View.VISIBLE
            findViewById<TextView>(R.id.info).text = Html.fromHtml(desc)

            if (findViewById<TextView>(R.id.info).lineCount < maxLines) {
                findViewById<TextView>(R.id.expanded_view).visibility = View.GONE
                findViewById<TextView>(R.id.info).maxLines = maxLines
            } else {
                isExpanded = false
                findViewById<TextView>(R.id.expanded_view).visibility = View.VISIBLE
                findViewById<TextView>(R.id.info).maxLines = maxLines
                findViewById<TextView>(R.id.expanded_view).text = resources.getString(R.string.expand)
                findViewById<TextView>(R.id.expanded_view).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.expand_down,
                    0,
                    0,
                    0
                )
            }
        }
        // The listener is attached even when the block is hidden. The toggle is posted so that it
        // runs on a later UI loop pass.
        findViewById<TextView>(R.id.expanded_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                view.post(InnerRunnable())
            }
        })
    }

    // 从网络获取数据
    private fun getDataByNet() {
        // Shows the refresh layout until one of the callbacks hides it. Success with a null model
        // hides it and leaves the previous data on screen.
        if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(courseId)) {
            findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.VISIBLE
            // 需要显示刷新的view

            ApiPlan().courseInfo(loginName, planId!!, courseId!!, object :
                Network.OnResponseModelListener<CourseDetailEntity> {
                override fun onSuccess(model: CourseDetailEntity?) {
                    findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                    if (model == null) return
                    this@CourseDetailActivity.courseName = model.name
                    this@CourseDetailActivity.courseImage = model.image_url
                    findViewById<TextView>(R.id.course_name).text = model.name
                    BaseImage.showImage(model.image_url, findViewById(R.id.imageView))

                    // Shows a placeholder teacher name when the teacher or its name is missing.
                    if (model.teacher?.name == null) {
                        findViewById<TextView>(R.id.teacher).text = resources.getString(R.string.teacher, "暂无")
                    } else {
                        findViewById<TextView>(R.id.teacher).text = resources.getString(R.string.teacher, model.teacher?.name)
                    }
                    findViewById<TextView>(R.id.duration).text = resources.getString(R.string.total_duration, model.duration)
                    // The chapters must be refilled before initView, and refreshDownloadData must
                    // come after initView, because it writes into the adapter that initView
                    // creates.
                    chapters.clear()
                    chapters.addAll(model.chapters)
                    initView()
                    initExpandView(model.desc)
                    refreshDownloadData()
                }

                override fun onFailure(status: Int, message: String) {
                    ToastUtils.showToast(this@CourseDetailActivity, message)
                    findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                }

                override fun onError(message: String) {
                    ToastUtils.showToast(this@CourseDetailActivity, message)
                    findViewById<View>(R.id.detail_refresh_data_layout).visibility = View.GONE
                }
            })
        }
    }

    /**
     * Loads the download items for this course and plan into the adapter. It is skipped when there
     * are no chapters, and it is a no-op before the adapter exists.
     */
    private fun refreshDownloadData(){
        if (chapters.size > 0) {
            adapter?.downloadItems = Download.getDownloadItemsByGroupAndType(this.courseName,
                this.planName) as ArrayList<DownloadItem>
        }
    }

    /**
     * Toggles the description between maxLines and unlimited lines; the label and the arrow icon
     * follow the new value of isExpanded.
     */
    inner class InnerRunnable : Runnable {
        override fun run() {
            if (this@CourseDetailActivity.isExpanded) {
                findViewById<TextView>(R.id.info).maxLines = this@CourseDetailActivity.maxLines
                findViewById<TextView>(R.id.expanded_view).text = this@CourseDetailActivity.resources.getString(R.string.expand)
                this@CourseDetailActivity.isExpanded = false
            } else {
                findViewById<TextView>(R.id.info).maxLines = Int.MAX_VALUE
                findViewById<TextView>(R.id.expanded_view).text = this@CourseDetailActivity.resources.getString(R.string.retract)
                this@CourseDetailActivity.isExpanded = true
            }
            findViewById<TextView>(R.id.expanded_view).setCompoundDrawablesWithIntrinsicBounds(
                if (this@CourseDetailActivity.isExpanded) R.drawable.expand_up else R.drawable.expand_down,
                0,
                0,
                0
            )
        }
    }

    /**
     * Both download actions trigger the same refresh; any other action is ignored.
     */
    inner class DownloadReceiver: BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action){
                "DOWNLOAD_IN_PROGRESS_ACTION" -> {
                    Log.i("ChapterFragment", "Download.DOWNLOAD_IN_PROGRESS_ACTION")
                    refreshDownloadData()
                }
                "DOWNLOAD_FINISHED_ACTION" -> {
                    refreshDownloadData()
                }
            }
        }
    }

    /**
     * Assigned in init and used in onDestroy; the safe call there skips unregistering if init
     * never assigned it.
     */
    private var downloadReceiver: DownloadReceiver? = null

    companion object {
        /**
         * Used as the log tag for the progress upload callbacks.
         */
        private const val TAG = "CourseDetailActivity"
    }

    override fun onDestroy() {
        super.onDestroy()
        downloadReceiver?.let { unregisterReceiver(it) }
    }
}
