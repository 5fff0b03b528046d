/*
 * Shows one course's detail screen: a video player on top, a tab pager with the description and
 * the chapter or package list below, and a bottom bar for applying, withdrawing and commenting.
 * onCreate reads the intent extras and calls getCourseInfo, and that request's success stores
 * course and runs updateView, which sets the audit state, the buy button and the pager. Learners
 * whose application passed play through playVideo, getVideo and playWithRealUrl, which asks for
 * the section's real URL plus its face-check and quiz seconds; other users walk the free list
 * through playFreeVideo. While a video plays, onProgress drives face verification, in-video
 * quizzes and timed study reports. onPlayFinish saves progress and, through a one-shot
 * onSaveProgressListener, moves on to a section test or the next video; test, quiz and face
 * results return through onActivityResult.
 */
package com.ixdalio.rx.activity

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ixdalio.loading.hideLoading
import com.ixdalio.loading.listPageLoading
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer
import com.ixdalio.qx.R
import com.ixdalio.rx.GlobalCache
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.constants.MyApplyStatusConstants
import com.ixdalio.rx.entity.CourseRecord
import com.ixdalio.rx.extensions.showBar
import com.ixdalio.rx.extensions.hideBar
import com.ixdalio.rx.extensions.display
import com.ixdalio.rx.face.BdFaceLivenessActivity
import com.ixdalio.rx.face.FaceAuthorizeActivity
import com.ixdalio.rx.face.FaceLinvenessConfig
import com.ixdalio.rx.fragment.TaoCourseChapterFragment
import com.ixdalio.rx.fragment.TaoCourseDescFragment
import com.ixdalio.rx.fragment.TaoCoursePackageFragment
import com.ixdalio.rx.helper.RxDbHelp
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.apply.ApiMyApply
import com.ixdalio.rx.network.comment.ApiComment
import com.ixdalio.rx.network.course.ApiCourse
import com.ixdalio.rx.network.course.CourseInfoModel
import com.ixdalio.rx.network.course.SectionInfoModel
import com.ixdalio.rx.payment.Payment
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.TimeUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.BackEditText
import com.ixdalio.rx.view.CircleCountDownBar
import com.githang.statusbar.StatusBarCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.longsichao.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.max

import kotlinx.android.synthetic.main.activity_tao_course_info.*

import q.rorbin.badgeview.QBadgeView

/**
 * Implements the chapter fragment's click callback and the player's callback, so section taps in
 * the catalog tab and player events such as progress, finish, errors and picture-in-picture all
 * end up in this activity.
 */
class TaoCourseInfoActivity : AppCompatActivity(),
    TaoCourseChapterFragment.OnListFragmentInteractionListener,
    SuperVideoPlayer.VideoPlayCallback {

    /**
     * Kept so that showCannotPlayTips can dismiss the previous dialog before it shows a new one,
     * which stops repeated taps from stacking dialogs.
     */
    var cannotPlayDialog: AlertDialog? = null

    internal lateinit var context: Context
    /**
     * Set to true when an in-video quiz page is opened. onProgress skips quiz checks while it is
     * true, and onResume sets it back to false.
     */
    private var lessonTest = false
    //是否正在人脸验证
    private var checkingFace = false
    //课程信息 当前： 记录 视频 免费视频 当前播放位置
    internal var course: CourseInfoModel.CourseModel? = null
    /**
     * Read from the "course_id" extra in onCreate. It is used for the course info request, for
     * saved records, for progress saves and for test URLs.
     */
    internal lateinit var courseId: String
    private lateinit var from: String
    /**
     * Empty when the course is not opened from a package. goToSectionTest chooses its URL shape by
     * whether this is empty, and records and progress saves are kept separate for each package id.
     */
    internal var packageId = ""
    private var courseRecord: CourseRecord? = null
    /**
     * Stays null until rebuildVideoData first runs. That method fills it only while it or
     * freeVideos is null, so the list is built once and reused afterwards.
     */
    private var videos: MutableList<Video>? = null
    /**
     * Set only by playVideo. onPlayFinish reads its section study status to choose between the
     * next video and the section test.
     */
    private var playingVideo: Video? = null
    private var freeVideos: MutableList<Video>? = null
    private lateinit var pageAdapter: PageAdapter
    private var auditDialog: AlertDialog? = null
    internal var limitPlay = false
    /**
     * Defaults to "net". When the "courseBelong" extra is "class", updateView treats the audit
     * status as passed.
     */
    private var courseBelong = "net"
    //观看开始时间
    private var startTime: Date? = null
    /**
     * Formats startTime for the server progress save, using a fixed pattern with seconds.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    //当前播放vid <- sectionId
    internal var currentSectionId = ""
    private var currentSectionName = ""
    //时长-播放位置
    private var videoDuration = 0
    private var playProcess = 0
    //免费视频索引-正式视频索引
    private var freeIndex = -1
    private var videoIndex = -1

    /**
     * The second at which the current video started. checkSubmitStudyStatus measures elapsed play
     * from it: with a start at 95, progress 125 gives 30 and triggers a report.
     */
    private var beginPlayProgress = 0

    /**
     * A one-shot hook installed by onPlayFinish. Both of its callbacks clear it first, so later
     * saves from onPause or a section tap do not trigger the follow-up action again.
     */
    private var onSaveProgressListener: OnSaveProgressListener? = null
    //用户信息 当前： 状态
    private var isFavor = false
    private var auditStatus: String = MyApplyStatusConstants.unAplyment
    private var currentMenu: Menu? = null
    //屏幕 横/竖屏
    private var portrait = true
    /**
     * switchScreen posts message 0 here two seconds after it forces portrait. The handler then
     * sets the orientation to unspecified, so the sensor decides rotation again.
     */
    private val screenHandler = Handler(Handler.Callback {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        true
    })

    companion object {
        private const val TAG = "TaoCourseInfoActivity"
        // 0: 暂无可试看视频,您可以在审核通过后学习
        // 1: 审核通过后可观看完整视频
        // 2: 视频异常,无法播放
        private const val NO_PREVIEW_AND_FREE_VIDEO = 0
        // These codes share getFreeVideo's Any return type with Video. The when in playFreeVideo
        // compares the boxed Int against each code, so the three values must stay distinct.
        private const val FREE_VIDEO_ALL_PLAYED = 1
        private const val FREE_VIDEO_URL_NULL = 2
    }

    /**
     * One playable entry. The course preview entry has empty chapter and section ids. position is
     * the resume second, which getVideo and getNextVideo raise in place from local records.
     * rawSection keeps the server section so that its study status can be checked.
     */
    data class Video(
        var courseId: String,
        var chapterId: String,
        var sectionId: String,
        var url: String,
        var position: Float = 0f,
        var isFreePlay: Boolean = false,
        var rawSection: CourseInfoModel.SectionModel? = null
    )

    /**
     * Rebuilt from the section info for each section. Positions are removed from it once
     * verification at that second succeeds.
     */
    private var faceVerifyPositionInfo: FaceVerifyPositionInfo? = null

    /**
     * Maps a video second to whether its quiz has already been opened. It is cleared and refilled
     * for each section in playWithRealUrl.
     */
    private var questionTimePoints: MutableMap<Int, Boolean> = mutableMapOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tao_course_info)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.course_info_back)
        }
        context = this
        // Locks the screen to portrait at start. switchScreen and onPlayBegin later release the
        // lock.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setPortraitView()
        toolbar.setNavigationOnClickListener {
            // While in landscape, the toolbar arrow first returns to portrait and only leaves the
            // screen when it is already in portrait.
            if (!portrait || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            } else {
                onBackPressed()
            }
        }
        //加载等待
        root.listPageLoading()
        courseId = intent.getStringExtra("course_id")
        packageId = intent.getStringExtra("package_id") ?: ""
        val belong = intent.getStringExtra("courseBelong")
        if (!belong.isNullOrEmpty()) {
            courseBelong = belong
        }
        try {
            if (intent.hasExtra("from")){
                // The value is URL-encoded as UTF-8 before it is sent with the course info
                // request. A missing extra gives an empty string.
                from = URLEncoder.encode(intent.getStringExtra("from"), "utf-8")?:""
            }else{
                from =""
            }

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // Turns off touch seeking and speed control on the player, and marks the next start as a
        // first play.
        video_view.enableTouchBackForward(false)
        video_view.enablePlaySpeed(false)
        video_view.firstPlay()

        // The request is asynchronous. The pager, the button state and the player callback are set
        // in updateView only when the response arrives.
        getCourseInfo()

        // Pressing back from the comment box drops focus only when the box is blank. The focus
        // listener below then restores the bottom bar.
        comment_text.setBackListener(object : BackEditText.BackListener {
            override fun back(view: TextView) {
                if (comment_text.getText() == null || comment_text.getText()!!.isBlank()) {
                    comment_text.clearFocus()
                }
            }
        })
        comment_text.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                comment_text.setVisibility(View.GONE)
                comment_btn.setVisibility(View.INVISIBLE)
                // The buy button comes back only for users whose application has not passed, which
                // matches how updateView hides it for passed users.
                buy_button.setVisibility(if (auditStatus != MyApplyStatusConstants.pass) View.VISIBLE else View.GONE)
                comment_tool_layout.setVisibility(View.VISIBLE)
            }
        }
        // badgeView is lateinit, so it must be created here before any use.
        badgeView = QBadgeView(context)
        badgeView.setBadgeBackgroundColor(ContextCompat.getColor(this, R.color.color_B4B4B4))
        badgeView.setBadgeGravity(Gravity.END or Gravity.TOP)
        badgeView.setBadgeTextSize(9, true)
        // Shows the comment count at the corner of the comment box.
        comment_badge_fl.addView(badgeView)
        // Tapping the comment bar swaps it for the editable box and the send button, gives the box
        // focus, opens the keyboard and hides the buy button.
        comment_tool_layout.setOnClickListener {
            comment_text.setVisibility(View.VISIBLE)
            comment_btn.setVisibility(View.VISIBLE)
            comment_text.requestFocus()
            showSoftInput()
            buy_button.setVisibility(View.INVISIBLE)
            comment_tool_layout.setVisibility(View.GONE)
        }
        // Blank input shows an inline error and stops. Users who are not logged in get no
        // response.
        comment_btn.setOnClickListener { v ->
            RXAnalyties.onEvent(this, v, "ADD_COMMENT")
            val comment_string = comment_text.getText().toString()
            if (comment_string.isBlank()) {
                comment_text.error = "评论内容不能为空"
                return@setOnClickListener
            }
            if (UserManager.isLogin(context)) {
                val login_name = UserManager.getLoginName(context)
                val nick_name = UserManager.getNickName(context)
                commitComment(courseId, comment_string, login_name, nick_name)
                hideSoftInput()
            }
        }
        // The button's current label serves as its state. updateView, applyCourse and the withdraw
        // dialog set it, and each of the three labels maps to apply, withdraw, or show the
        // rejection result.
        buy_button.setOnClickListener { view ->
            RXAnalyties.onEvent(this, view, "ADD_ORDER")
            if (UserManager.isLogin(context)) {
                val buttonText = buy_button.getText()
                when (buttonText) {
                    getText(R.string.apply) -> {
                        if (UserManager.isLogin(this)) {
                            applyCourse()
                        } else {
                            Toast.makeText(this, R.string.after_login_apply, Toast.LENGTH_LONG).show()
                        }
                    }
                    getText(R.string.un_done_apply) -> {
                        undoneCourseApplication()
                    }
                    getText(R.string.audit_result) -> {
                        course?.let {
                            val unpass = getString(R.string.audit_not_pass)
                            val verifyTime = it.studyApplymentVerifyTime
                            val message = it.studyApplymentVerifyMessage
                            showAuditResultDialog(unpass, verifyTime, message)
                        }
                    }
                }
            }
        }

        // For a package course, the cover starts playback only when a preview exists and the
        // application passed. Otherwise passed users resume through playVideo and everyone else
        // gets the next free video.
        cover_layout.setOnClickListener {
            course?.let {
                if (it.type == "package") {
                    if (it.preview.isNullOrEmpty() || auditStatus != MyApplyStatusConstants.pass)
                        return@setOnClickListener
                }
                if (auditStatus == MyApplyStatusConstants.pass) {
                    playVideo(it.id)
                } else {
                    playFreeVideo()
                }
            }
        }
        // Passed users get videoIndex -2, so getVideo starts again from the first video. Others
        // get freeIndex -1, so getFreeVideo's increment lands on index 0.
        replay_btn.setOnClickListener {
            course?.let {
                if (auditStatus == MyApplyStatusConstants.pass) {
                    videoIndex = -2
                    playVideo(it.id)
                } else {
                    freeIndex = -1
                    playFreeVideo()
                }
            }
        }
    }
    private fun showCompletePersonalInfoDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.tips)
            .setMessage(R.string.your_personal_info_is_not_complete)
            .setPositiveButton(R.string.ok) { di, _ ->
                di?.dismiss()
            }
            .show()
    }

    private fun showWaitPatientlyDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.tips)
            .setMessage(R.string.thanks_for_apply_course)
            .setPositiveButton(R.string.ok) { di, _ ->
                di?.dismiss()
            }.show()
    }

    /**
     * On success the button label switches to the withdraw label, which the buy handler reads as
     * the new state. A failure with status 2 opens the incomplete-profile dialog, and any other
     * status shows the server message.
     */
    private fun applyCourse() {
        ApiMyApply.requestApplyCourse(courseId, {
            buy_button.text = getText(R.string.un_done_apply)
            showWaitPatientlyDialog()
        }, { status, message ->
            if (status == 2) {
                showCompletePersonalInfoDialog()
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun showUndoneDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.tips)
            .setMessage(R.string.are_you_sure_undone_application)
            .setNegativeButton(R.string.confirm){di, _ ->
                di?.dismiss()
                // The negative button, labelled confirm, performs the withdrawal; the positive
                // one, labelled cancel, only closes the dialog. On success the label goes back to
                // apply.
                ApiMyApply.requestUnDoneCourseApplication(courseId, {
                    buy_button.text = getText(R.string.apply)
                }, { _, message ->
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                })
            }
            .setPositiveButton(R.string.cancel) { di, _ ->
                di?.dismiss()
            }
            .show()
    }

    private fun undoneCourseApplication() {
        showUndoneDialog()
    }

    /**
     * Fills an inflated layout with the rejection label, the verify time and the message. Any
     * earlier instance held in auditDialog is dismissed first.
     */
    private fun showAuditResultDialog(result: String, dateStr: String, description: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.audit_result_dialog, null)
        val auditResultView = view.findViewById<TextView>(R.id.auditResult)
        val auditDateView = view.findViewById<TextView>(R.id.auditDate)
        val auditDescriptionView = view.findViewById<TextView>(R.id.auditDescription)

        auditResultView.text = result
        auditDateView.text = dateStr
        auditDescriptionView.text = description

        auditDialog?.dismiss()
        auditDialog = AlertDialog.Builder(this)
            .setView(view)
            .setNegativeButton(R.string.ok) { di, _ ->
                di?.dismiss()
            }
            .show()
    }

    private fun showCannotPlayTips() {
        cannotPlayDialog?.dismiss()
        cannotPlayDialog = AlertDialog.Builder(this)
            .setTitle(R.string.tips)
            .setMessage(R.string.audit_not_pass_tips)
            .setNegativeButton(R.string.ok) { di, _ ->
                di?.dismiss()
            }
            .show()
    }

    /**
     * Reports progress for the entry at videoIndex, using the chapter id when the section id is
     * blank. If no start time was recorded it sends the current time. The outcome is passed to
     * onSaveProgressListener when one is set.
     */
    private fun saveProgress(progress: Int) {
        videos?.let { videos ->
            videos[videoIndex]?.let { video ->
                val sectionOrChapter = let {
                    if (video.sectionId.isBlank()) video.chapterId
                    else video.sectionId
                }
                val loginName = UserManager.getLoginName(context)
                ApiCourse.saveProgress(loginName, courseId, sectionOrChapter, packageId,
                    progress, dateFormat.format(startTime ?: Date()), object:Network.OnResponseBaseListener {
                    override fun onSuccess() {
                        Log.d("saveProgress", "onSuccess")
                        onSaveProgressListener?.onSaveSuccess()
                        // Clearing startTime lets the next onResume or playVideo record a fresh
                        // watch start.
                        startTime = null
                    }

                    override fun onFailure(status: Int, message: String) {
                        Log.d("saveProgress", "onFailure $status $message")
                        onSaveProgressListener?.onSaveFail()
                        // A failed save is not sent again here. The next save carries the latest
                        // progress. onSaveFail clears a pending onPlayFinish listener, so a later
                        // success does not advance playback.
                    }

                    override fun onError(message: String) {
                        Log.d("saveProgress", "onError $message")
                        onSaveProgressListener?.onSaveFail()
                    }

                })
            }
        }
    }

    private fun hideOverlayout() {
        cover_layout.visibility = View.GONE
        tip_layout.visibility = View.GONE
    }

    /**
     * Resets the quiz flag and starts the watch clock if needed. It then reads the playing flag
     * and the progress that onPause stored; if a video was playing and no check is marked, it asks
     * for face verification again. hasChecked is consumed here, so it suppresses only one resume.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("淘课详情")
        RXAnalyties.onResume(this, "淘课详情")
        video_view.onResume()
        lessonTest = false
        startTime ?: let {
            startTime = Date()
        }
        val isPlaying = PreferenceUtils(this).isPlaying
        val progress = PreferenceUtils(this).playProgress
        if (isPlaying && !hasChecked) {
            checkingFace(progress)
        }
        if (hasChecked){
            hasChecked = false
        }
    }

    /**
     * Skips progress under one second. Otherwise it sends progress to the server and updates the
     * local CourseRecord for the entry at videoIndex; the record object is reused across calls
     * through courseRecord.
     */
    private fun saveRecord(videoDuration: Int, playProcess: Int) {
        if (playProcess < 1) return
        course?.let { course ->
            saveProgress(playProcess)
            if (courseRecord == null) {
                courseRecord = CourseRecord()
            }
            videos?.let {
                if (it.size <= 0) return
                val video = it[videoIndex]
                courseRecord?.let { record ->
                    record.setCourseId(course.id)
                    record.setCourseName(course.name)
                    record.setCourseLogo(course.imageUrl)
                    record.setPackageId(packageId)
                    record.setChapterId(video.chapterId)
                    record.setSectionId(video.sectionId)
                    record.setCourseLength(TimeUtils.getShortTimeStr(videoDuration.toLong() * 1000))
                    record.setPlayPosition(playProcess.toFloat())
                    // Adds five seconds before taking the percentage: 295 of 300 seconds gives
                    // 100, and 100 of 300 gives 35. A duration of 0 turns into infinity and is
                    // also capped at 100.
                    var progress = Math.rint(((playProcess + 5f) / videoDuration * 100).toDouble()).toInt()
                    if (progress >= 100) {
                        progress = 100
                        /**
                         * A finished video stores position 0, so the next open starts from the
                         * beginning.
                         */
                        record.setPlayPosition(0f)
                    }
                    if (progress < 0) progress = 0
                    // Once a record reaches 100% it keeps that value, even when the video is
                    // watched again partway.
                    if (("100%" == record.playProgress)) {
                        record.setPlayProgress("100%")
                    } else {
                        record.setPlayProgress("$progress%")
                    }
                    record.setCreate_time(
                        SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss",
                            Locale.getDefault()
                        ).format(Date())
                    )
                    RxDbHelp.getHelper(context).save(record)
                }
            }
        }
    }

    /**
     * With blank ids it plays the next free entry in order; with ids it plays that section's free
     * entry. Non-Video results are mapped to tip panels.
     */
    private fun playFreeVideo(chapterId: String = "", sectionId: String = "") {
        when (val freeVideo = getFreeVideo(chapterId, sectionId)) {
            is Video -> {
                val video = freeVideo
                hideOverlayout()
                if (course != null && !video.isFreePlay) {
                    showCannotPlayTips()
                    return
                }
                // The second page is the catalog fragment only for non-package courses. When it is
                // present, its highlighted row follows the video being played.
                if (pageAdapter.fragments.size > 1) {
                    if (pageAdapter.fragments[1] is TaoCourseChapterFragment) {
                        (pageAdapter.fragments[1] as TaoCourseChapterFragment).
                            updateCurrentItem(video.chapterId, video.sectionId)
                    }
                }
                // Free entries play their stored URL from 0, without the section info request that
                // paid playback makes.
                video_view.playCourseVideo(video.url, 0)
            }
            FREE_VIDEO_URL_NULL -> showTip("视频异常,无法播放")
            NO_PREVIEW_AND_FREE_VIDEO -> showTip("暂无可试看视频,您可以在审核通过后学习")
            // Unlike showTip, this branch hides the cover and shows replay, whose handler resets
            // freeIndex.
            FREE_VIDEO_ALL_PLAYED -> {
                cover_layout.visibility = View.GONE
                tip_layout.visibility = View.VISIBLE
                tip_text.setText("审核通过后可观看完整视频")
                replay_btn.visibility = View.VISIBLE
                next_pb.visibility = View.GONE
            }
        }

    }
    /**
     * Shows a message over the player with the cover visible and the countdown ring hidden. Replay
     * appears only on request.
     */
    private fun showTip(text: String, showReplay: Boolean = false) {
        tip_layout.visibility = View.VISIBLE
        tip_text.setText(text)
        replay_btn.visibility = if (showReplay) View.VISIBLE else View.GONE
        next_pb.visibility = View.GONE
        cover_layout.visibility = View.VISIBLE
    }

    /**
     * Builds both lists once. freeVideos gets the preview first, then every free section; videos
     * gets every section in chapter order. The flat order lets onListFragmentInteraction treat
     * position minus one as the previous section.
     */
    private fun rebuildVideoData() {
        if (freeVideos == null || videos == null) {
            freeVideos = mutableListOf()
            videos = mutableListOf()
            course?.let {
                if (!it.preview.isNullOrBlank()) {
                    freeVideos?.add(
                        Video(
                    courseId = it.id,
                    chapterId = "",
                    sectionId = "",
                            url = it.preview ?: "",
                            position = 0f,
                            isFreePlay = true
                        )
                    )
                }
                if (!it.chapters.isNullOrEmpty()) {
                    val chapters = it.chapters
                    chapters.forEach { chapter ->
                        chapter.sections.forEach { section ->
                            val video = Video(
                        courseId = it.id ?: "",
                        chapterId = chapter.id ?: "",
                        sectionId = section.id ?: "",
                                url = section.video ?: "",
                                isFreePlay = section.isFreePlay,
                        position = section.studyTime.toFloat(),
                                rawSection = section
                            )
                        if (section.isFreePlay) freeVideos?.add(video)
                            videos?.add(video)
                        }
                    }
                }
            }

        }
    }
    /**
     * Returns a Video or one of the companion codes. With freeVideos holding [preview, s3], calls
     * return the preview, then s3, then FREE_VIDEO_ALL_PLAYED. A lookup by ids also moves
     * freeIndex, so the next call in order continues after that entry.
     */
    private fun getFreeVideo(chapterId: String = "", sectionId: String = ""): Any {
        rebuildVideoData()
        freeVideos?.let {
            when {
                it.size == 0 -> return NO_PREVIEW_AND_FREE_VIDEO
                chapterId.isBlank() || sectionId.isBlank() -> {
                    freeIndex++
                    if (freeIndex >= it.size) return FREE_VIDEO_ALL_PLAYED
                    val video = it[freeIndex]
                    if (video.url.isEmpty()) return FREE_VIDEO_URL_NULL
                    return video
                }
                else -> {
                    it.forEachIndexed { index, video ->
                        if (video.chapterId == chapterId && video.sectionId == sectionId) {
                            freeIndex = index
                            if (video.url.isEmpty()) return FREE_VIDEO_URL_NULL
                            return video
                        }
                    }
                    return NO_PREVIEW_AND_FREE_VIDEO
                }
            }
        }
        return NO_PREVIEW_AND_FREE_VIDEO
    }

    private fun playVideo(
        courseId: String,
        chapterId: String = "",
        sectionId: String = "",
        url: String = "",
        position: Double = 0.0,
        checkFirstPlayStatus: Boolean = true
    ) {
        // A String result is a message for the tip panel; a Video is played.
        when (val video = getVideo(courseId, chapterId, sectionId, url, position)) {
            is String -> {
                showTip(video)
            }
            is Video -> {
                playingVideo = video
                hideOverlayout()
                if (pageAdapter.fragments.size > 1) {
                    if (pageAdapter.fragments[1] is TaoCourseChapterFragment) {
                        (pageAdapter.fragments[1] as TaoCourseChapterFragment)
                            .updateCurrentItem(video.chapterId, video.sectionId)
                    }
                }
                // Chapter taps set the first-play flag themselves and pass false here. Cover and
                // replay taps let it follow whether the section is unfinished.
                if (checkFirstPlayStatus) {
                    video_view.firstPlay(video.rawSection?.studyStatus != "已学完")
                }
                // A section the server marks as finished restarts at 0. Any other section resumes
                // at its stored position.
                val pos = if (video.rawSection?.studyStatus == "已学完") 0 else video.position.toInt()
                video.rawSection?.let {
                    currentSectionName = it.name
                }
                // The real URL comes from the section info request. startTime marks the watch
                // start used in the next progress save.
                playWithRealUrl(courseId, video.sectionId, pos)
                startTime = Date()
            }
        }
    }
    /**
     * Reaching the end shows the replay message. Otherwise it shows a three-second countdown ring
     * and, when the ring reports progress 1, plays the next entry the same way playVideo does.
     */
    private fun playNextVideo() {
        when (val video = getNextVideo()) {
            is String -> {
                cover_layout.visibility = View.GONE
                tip_layout.visibility = View.VISIBLE
                tip_text.setText(video)
                replay_btn.visibility = View.VISIBLE
                next_pb.visibility = View.GONE
            }
            is Video -> {
                cover_layout.visibility = View.GONE
                tip_layout.visibility = View.VISIBLE
                tip_text.setText("即将播放下一章节")
                replay_btn.visibility = View.GONE
                next_pb.visibility = View.VISIBLE
                next_pb.setProgressLineWidth(20)
                next_pb.setTimeMillis(3000)
                next_pb.setProgress(100)
                next_pb.start()
                next_pb.setCountdownProgressListener(0, object : CircleCountDownBar.OnCountdownProgressListener {
                    override fun onProgress(what: Int, progress: Int) {
                        if (progress == 1) {
                            hideOverlayout()
                            if (pageAdapter.fragments.size > 1) {
                                if (pageAdapter.fragments[1] is TaoCourseChapterFragment) {
                                    (pageAdapter.fragments[1] as TaoCourseChapterFragment)
                                        .updateCurrentItem(video.chapterId, video.sectionId)
                                }
                            }
                            video_view.firstPlay(video.rawSection?.studyStatus != "已学完")
                            val pos = if (video.rawSection?.studyStatus == "已学完") 0 else video.position.toInt()
                            video.rawSection?.let {
                                currentSectionName = it.name
                            }
                            playWithRealUrl(courseId, video.sectionId, pos)
                            startTime = Date()
                        }
                    }
                })
            }
        }
    }
    /**
     * Returns a message when the course has no sections. With blank ids, used by cover and replay
     * taps, it resumes the section from the course-level record, or the first section when there
     * is no record or replay set -2. With ids, it builds a fresh Video for the tapped section.
     */
    private fun getVideo(
        courseId: String,
        chapterId: String,
        sectionId: String,
        url: String,
        position: Double
    ): Any {
        lateinit var video: Video
        rebuildVideoData()
        if (videos!!.size <= 0) return "课程即将更新"
        if (chapterId.isBlank() || sectionId.isBlank()) {
            courseRecord = getRecord(courseId)
            if (courseRecord == null || videoIndex == -2) {
                videoIndex = 0
                video = videos!![videoIndex]
            } else {
                videoIndex = 0
                video = videos!![videoIndex]
                for ((index, v) in videos!!.withIndex()) {
                    if (v.chapterId == courseRecord!!.chapterId && v.sectionId == courseRecord!!.sectionId) {
                        videoIndex = index
                        // The resume point is the later of the local record and the server: a
                        // record at 120 with a server value of 90 resumes at 120. playProcess is
                        // seeded so that an early save keeps the recorded second.
                        v.position = max(courseRecord!!.playPosition, v.position)
                        video = v
                        playProcess = courseRecord!!.playPosition.toInt()
                        break
                    }
                }
            }
        } else {
            courseRecord = getRecord(courseId, chapterId, sectionId)
            for ((index, v) in videos!!.withIndex()) {
                if (v.chapterId == chapterId && v.sectionId == sectionId) {
                    videoIndex = index
                    break
                }
            }
            // The new Video takes its URL and position from the caller, but borrows rawSection
            // from the list entry, so study-status checks still work.
            if (courseRecord == null) {
                video = Video(
                    courseId = courseId,
                    chapterId = chapterId,
                    sectionId = sectionId,
                    url = url,
                    position = position.toFloat(),
                    rawSection = videos!![videoIndex].rawSection
                )
            } else {
                playProcess = courseRecord!!.playPosition.toInt()
                video = Video(
                    courseId = courseId,
                    chapterId = chapterId,
                    sectionId = sectionId,
                    url = url,
                    position = max(courseRecord!!.playPosition, position.toFloat()),
                    rawSection = videos!![videoIndex].rawSection
                )
            }
        }
        return video
    }

    /**
     * At the last index it returns the replay message. Otherwise it advances videoIndex,
     * highlights the row, raises the resume point from that section's record, and makes that
     * record current.
     */
    private fun getNextVideo(): Any {
        if (videoIndex >= videos!!.size - 1) return "意犹未尽,再看一遍!"
        videoIndex++
        val video = videos!![videoIndex]
        if (pageAdapter.fragments.size > 1) {
            if (pageAdapter.fragments[1] is TaoCourseChapterFragment) {
                (pageAdapter.fragments[1] as TaoCourseChapterFragment)
                    .updateCurrentItem(video.chapterId, video.sectionId)
            }
        }
        val record = getRecord(courseId, video.chapterId, video.sectionId)
        if (record != null) {
            video.position = Math.max(record.playPosition, video.position)
        }
        this.courseRecord = record
        return video
    }

    private fun getRecord(
        courseId: String,
        chapterId: String = "",
        sectionId: String = ""
    ): CourseRecord? {
        // A blank course id gives null. Blank chapter or section ids give the course-level record;
        // otherwise the exact section's record is fetched. Every lookup is scoped by packageId.
        var video = when {
            courseId.isBlank() -> null
            chapterId.isBlank() || sectionId.isBlank() -> {
                RxDbHelp.getHelper(context).getRecordById(courseId, packageId)
            }
            else -> {
                RxDbHelp.getHelper(context)
                    .getCourseRecordByCourseIdChapterIdSectionId(
                        courseId, chapterId, sectionId, packageId
                    )
            }
        }
        return video

    }
    /**
     * 根据课程id和章节id获取真实的播放地址
     */
    private fun playWithRealUrl(courseId: String, sectionId: String, position: Int) {


        //跟新vid
        currentSectionId = sectionId
        UserManager.getUserId(context)
        // The section info supplies the playable URL, the face-check seconds and the quiz seconds.
        // Each success replaces both lists, so they apply only to this section. A null model or a
        // blank URL shows the error tip.
        ApiCourse.sectionInfo(
            courseId,
            sectionId,
            object : Network.OnResponseModelListener<SectionInfoModel> {
                override fun onSuccess(model: SectionInfoModel?) {
                    if (model == null) {
                        showTip("视频异常,无法播放")
                    } else {
                        // The list is copied into a mutable list because positions are removed as
                        // each verification passes.
                        faceVerifyPositionInfo = FaceVerifyPositionInfo(model.timeList.toMutableList())
                        questionTimePoints.clear()
                        model.questionTimeList?.let {
                            for (l in 0 until it.size) {
                                // Every quiz second starts as not yet asked.
                                questionTimePoints[it[l]] = false
                            }
                        }
                        Log.d("questionTimePoints", questionTimePoints.size.toString())
                        val videoUrl = model.videoUrl
                        if (videoUrl.isNullOrBlank()) showTip("视频异常,无法播放")
                        else {
                            // Elapsed-time reports count from the second where this playback
                            // starts.
                            beginPlayProgress = position
                            video_view.playCourseVideo(videoUrl, position)
                        }
                    }
                }

                override fun onFailure(status: Int, message: String) {
                    // A duration of 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(this@TaoCourseInfoActivity, "$message($status)", 0).show()
                    showTip("视频异常,无法播放\n$message($status)")
                }

                override fun onError(message: String) {
                    Toast.makeText(this@TaoCourseInfoActivity, message, 0).show()
                    showTip("视频异常,无法播放\n$message")
                }
            })
    }
    private fun commitComment(
        courseId: String,
        comment_string: String,
        login_name: String,
        nick_name: String
    ) {
        // The send button stays disabled until the request answers, so one tap sends one comment.
        // All three callbacks enable it again.
        comment_btn.isClickable = false
        ApiComment.add(login_name, nick_name, courseId, "course", comment_string, object:Network.OnResponseBaseListener {
            override fun onSuccess() {
                comment_btn.isClickable = true
                ToastUtils.showToast(context, "评论成功")
                comment_text.clearFocus()
                // Clearing focus brings back the bottom bar through the focus listener. Every
                // adapter layout puts the description fragment first, so index 0 refreshes its
                // comments.
                comment_text.setText("")
                (pageAdapter.fragments[0] as TaoCourseDescFragment).refreshComments()
            }

            override fun onFailure(status: Int, message: String) {
                comment_btn.isClickable = true
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                comment_btn.isClickable = true
                ToastUtils.showToast(context, message)
            }


        })


    }

    override fun onPause() {
        // Saves the record only for passed users and only while no next-video countdown is
        // showing.
        if (next_pb.visibility != View.VISIBLE
            && auditStatus == MyApplyStatusConstants.pass ) {

            saveRecord(videoDuration, playProcess)
        }
        super.onPause()
        MobclickAgent.onPageEnd("淘课详情")
        RXAnalyties.onPause(this, "淘课详情")
        switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        video_view.onPause()

        // The playing flag and progress stored here are what onResume reads to ask for face
        // verification again after the app returns.
        PreferenceUtils(this).savePlayStatus(playing)
        PreferenceUtils(this).savePlayProgress(playProcess)


    }

    private fun hideSoftInput() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Any failure is ignored, including the case where no view has focus.
            imm.hideSoftInputFromWindow(
                this
                    .currentFocus!!.windowToken, 0
            )
        } catch (e: Exception) {
        }

    }

    private fun showSoftInput() {
        try {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Toggles the keyboard instead of showing it for a specific view.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
        }

    }

    private fun getCourseInfo() {
        val loginName = UserManager.getLoginName(this)
        ApiCourse.info(loginName, courseId, packageId, from, object : Network.OnResponseModelListener<CourseInfoModel> {
            override fun onSuccess(model: CourseInfoModel?) {
                // A null model leaves course null. updateView then returns at once, while the
                // loading cover is still hidden.
                course = model?.course
                updateView()
                root.hideLoading()
            }

            override fun onFailure(status: Int, message: String) {
                // Code 2 (course expired) shows the expired panel that leads to the categories.
                if (status == 2) {
                    // The loading cover is not hidden on this path, and the delegate takes over
                    // the screen.
                    CourseInfoResponseListener(this@TaoCourseInfoActivity).onFailure(status, message)
                    return
                }
                root.hideLoading()
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                root.hideLoading()
                ToastUtils.showToast(context, message)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        video_view.onDestroy()
        // Clearing the saved state keeps the next open of this screen from prompting for face
        // verification.
        PreferenceUtils(this).savePlayStatus(false)
        PreferenceUtils(this).savePlayProgress(0)
    }

    /**
     * Returns early without a course. It sets the status bar from the cover, resets the play
     * indices, works out the audit status and buy label, rebuilds the pager and registers the
     * player callback. It runs again after a payment result reloads the course.
     */
    internal fun updateView() {
        val course = this@TaoCourseInfoActivity.course ?: return

        BaseImage.showImage(cover, course.imageUrl, R.drawable.default_null, object : BaseImage.Listener {
            override fun success(bitmap: Bitmap?) {
                bitmap?.let {
                    // The status bar takes the colour of the cover bitmap's pixel at (1,1).
                    val color = it.getPixel(1, 1)
                    StatusBarCompat.setStatusBarColor(
                        context as Activity,
                        color
                    )
                }
            }
        })
        cover_layout.visibility = View.VISIBLE
        freeIndex = -1
        videoIndex = -1
        isFavor = course.isFavor
        invalidateOptionsMenu()
        // A null or empty server status counts as not applied. Courses opened as "class" are then
        // forced to passed.
        auditStatus = course.getStudyApplymentStatus().let {
            if (it.isNullOrEmpty()) MyApplyStatusConstants.unAplyment else it
        }

        if (courseBelong == "class") auditStatus = MyApplyStatusConstants.pass
        if (auditStatus == MyApplyStatusConstants.pass) buy_button.visibility = View.GONE
        else if (   auditStatus == MyApplyStatusConstants.unAplyment   ||
                    auditStatus == MyApplyStatusConstants.undone) {
            buy_button.visibility = View.VISIBLE
            buy_button.text = getText(R.string.apply)
        }
        else if (auditStatus == MyApplyStatusConstants.waiteAudit) {
            buy_button.visibility = View.VISIBLE
            buy_button.text = getText(R.string.un_done_apply)
        }
        else if (auditStatus == MyApplyStatusConstants.unPass) {
            buy_button.visibility = View.VISIBLE
            buy_button.text = getText(R.string.audit_result)
        }
        // Passed users open on the second tab, the catalog or package list; others open on the
        // description.
        val currentPageIndex = if (auditStatus == MyApplyStatusConstants.pass) 1 else 0


        val fm = supportFragmentManager
        pageAdapter = PageAdapter(fm)

        pager.adapter = pageAdapter
        pager.currentItem = currentPageIndex
        tab_layout.setupWithViewPager(pager)
        val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> RXAnalyties.onEvent(this@TaoCourseInfoActivity, "I10_A", course.id)
                    1 -> when (course.type) {
                        "package" ->
                            RXAnalyties.onEvent(
                                this@TaoCourseInfoActivity,
                                "I10_C",
                                course.id
                            )
                        else ->
                            RXAnalyties.onEvent(
                                this@TaoCourseInfoActivity,
                                "I10_B",
                                course.id
                            )
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

        }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        }
        tab_layout.addOnTabSelectedListener(tabSelectedListener)

        // "s_c_c" courses have only the description page, so the tab strip is hidden.
        if (course.getType() == "s_c_c") {
            tab_layout.visibility = View.GONE
        } else {
            tab_layout.visibility = View.VISIBLE
            if (course.getType() == "package") {
                // For a package course the play icon is hidden when a preview exists or the
                // application has not passed, and the title is shown.
                if (course.preview != null || auditStatus != MyApplyStatusConstants.pass)
                    play_iv.visibility = View.GONE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                toolbar_title.setVisibility(View.VISIBLE)
            }
        }
        setPortraitView()

        // Player callbacks start only once a course has loaded.
        video_view.setVideoPlayCallback(this)
    }


    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // switchScreen keeps this menu to hide and show its items. The favourite icon follows
        // isFavor each time invalidateOptionsMenu runs.
        currentMenu = menu
        if (isFavor) {
            menu?.findItem(R.id.favar)?.setIcon(R.drawable.favared_icon)
        } else {
            menu?.findItem(R.id.favar)?.setIcon(R.drawable.favar_icon)
        }
        return super.onPrepareOptionsMenu(menu)
    }
    /**
     * Toggles the favourite for logged-in users. isFavor and the icon change only after the server
     * confirms.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        course?.let {
            if (item != null && item.itemId == R.id.favar) {
                if (UserManager.isLogin(context)) {
                    if (isFavor) {
                        ApiApp.removeFavor(UserManager.getLoginName(context), it.id, "course", object : Network.OnResponseBaseListener {
                            override fun onSuccess() {
                                ToastUtils.showToast(context, "取消收藏")
                                isFavor = false
                                invalidateOptionsMenu()
                            }

                            override fun onFailure(status: Int, message: String) {
                                ToastUtils.showToast(context, message)
                            }

                            override fun onError(message: String) {
                                ToastUtils.showToast(context, message)
                            }
                        })
                    } else {
                        RXAnalyties.onEvent(context as Activity, item.actionView, "FAVOR")
                        ApiApp.addFavor(UserManager.getLoginName(context), it.id, "course", object : Network.OnResponseBaseListener {
                            override fun onSuccess() {
                                ToastUtils.showToast(context, "收藏成功")
                                isFavor = true
                                invalidateOptionsMenu()
                            }

                            override fun onFailure(status: Int, message: String) {
                                ToastUtils.showToast(context, message)
                            }

                            override fun onError(message: String) {
                                ToastUtils.showToast(context, message)
                            }

                        })

                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // In landscape, back returns to portrait and consumes the key instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && (!portrait || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
            switchScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }



    /**
     * Landscape hides the system bars and every menu item and fills the screen with the video.
     * Portrait restores them, then schedules the orientation release two seconds later;
     * removeMessages keeps only the latest scheduled release.
     */
    private fun switchScreen(screenOrientation: Int) {
        requestedOrientation = screenOrientation
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            hideBar(window)
            setLandscapeView()
            if (currentMenu != null) {
                val size = currentMenu!!.size()
                for (i in 0 until size) {
                    currentMenu!!.getItem(i).setVisible(false)
                }
            }
        } else {
            if (currentMenu != null) {
                val size = currentMenu!!.size()
                for (i in 0 until size) {
                    currentMenu!!.getItem(i).setVisible(true)
                }
            }
            showBar(window)
            setPortraitView()
            screenHandler.removeMessages(0)
            screenHandler.sendEmptyMessageDelayed(0, 2000)
        }
    }

    private fun setPortraitView() {
        portrait = true
        container.visibility = View.VISIBLE
        bootom_layout.visibility = View.VISIBLE
        // The bottom bar stays hidden while the expired panel is visible.
        if (expiried_ll.visibility == View.VISIBLE) {
            bootom_layout.visibility = View.GONE
        }
        val layoutParams = video_layout.getLayoutParams() as AppBarLayout.LayoutParams
        layoutParams.width = display(this).widthPixels
        // Keeps the player at 16:9 of the screen width with integer math: 1080 wide gives 9720 /
        // 16 = 607.
        layoutParams.height= (layoutParams.width  * 9)/16

        Log.i("====",layoutParams.height.toString()+" "+layoutParams.width)
        // The scroll flags let the player collapse out of the app bar as the page scrolls.
        layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        video_layout.setLayoutParams(layoutParams)
    }

    private fun setLandscapeView() {
        portrait = false
        container.visibility = View.GONE
        bootom_layout.visibility = View.GONE
        val layoutParams = video_layout.getLayoutParams() as AppBarLayout.LayoutParams
        layoutParams.width = display(this).widthPixels
        layoutParams.height = display(this).heightPixels
        // Without the scroll flag, the full-screen player does not scroll away.
        layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        video_layout.setLayoutParams(layoutParams)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.i("==========",newConfig.orientation.toString())
        // Applies the matching layout when the orientation changes while the activity keeps
        // running.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                hideBar(window)
                setLandscapeView()
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                showBar(window)
                setPortraitView()
            }
        }
        super.onConfigurationChanged(newConfig)
    }


    override fun onListFragmentInteraction(
        chapter: CourseInfoModel.ChapterModel,
        section: CourseInfoModel.SectionModel,
        position: Int
    ) {
        // Passed users first save the current progress. A tap at position 0 always plays; a later
        // tap plays only when the previous flat entry is finished, otherwise the sequential-study
        // dialog opens. Others can play free sections only.
        course?.also { course ->
            if (auditStatus == MyApplyStatusConstants.pass) {
                saveRecord(videoDuration, playProcess)

                val video = section.video ?: ""
                video_view.firstPlay(section.studyStatus != "已学完")
                val pos = if (section.studyStatus == "已学完") 0.0 else section.studyTime
                // For example, a tap at position 3 checks videos[2], and plays only when that
                // section's status is finished.
                if (position > 0) {
                    rebuildVideoData()
                    val prevVideo = videos?.let {
                        it[position - 1]
                    }
                    prevVideo?.rawSection?.let {
                        if (it.studyStatus == "已学完") {
                            playVideo(course.id, chapter.id, section.id, video, pos, false)
                            app_bar.setExpanded(true)
                            if (FaceAuthorizeActivity.is_authorized) {
                                FaceAuthorizeActivity.is_authorized = false
                            }
                        } else {
                            showSequentialStudyDialog()
                        }
                    }

                } else {
                    playVideo(course.id, chapter.id, section.id, video, pos, false)
                    app_bar.setExpanded(true)
                    if (FaceAuthorizeActivity.is_authorized) {
                        FaceAuthorizeActivity.is_authorized = false
                    }
                }
            } else {
                if (section.isFreePlay) {
                    playFreeVideo(chapter.id, section.id)
                    app_bar.setExpanded(true)
                }else{
                    showCannotPlayTips()
                }

            }
        }
    }

    private fun showSequentialStudyDialog() {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.tips)
            .setMessage(R.string.please_study_sequentially)
            .setNegativeButton(R.string.got_it) { di, _ ->
                di?.dismiss()
            }
            .show()
    }

    /**
     * Page set by course type: "package" gets description and package list, "s_c_c" gets the
     * description only, and any other type gets description and catalog. Only the visible page
     * reaches the resumed state.
     */
    inner class PageAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private lateinit var titles: Array<String>
        lateinit var fragments: Array<Fragment>

        init {
            // The arrays are filled only when course is set; updateView makes sure it is before
            // building the adapter.
            this@TaoCourseInfoActivity.course?.let {
                when (it.type) {
                    "package" -> {
                        titles = arrayOf("简介", "课程")
                        fragments = arrayOf(
                            TaoCourseDescFragment.newInstance(it),
                            TaoCoursePackageFragment.newInstance(it, courseId)
                )
                    }
                    "s_c_c" -> {
                        titles = arrayOf("简介")
                        fragments = arrayOf(TaoCourseDescFragment.newInstance(it))
        }
                    else -> {
                        titles = arrayOf("简介", "目录")
                        fragments = arrayOf(
                            TaoCourseDescFragment.newInstance(it),
                            TaoCourseChapterFragment.newInstance(it)
                )
                    }
                }
            }
        }

        /**
         * Returns the fragments created in init instead of making new ones for each call.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
    override fun onFileNotFound() {
        showTip("大概是视频在火星吧,请联系客服咨询一下.")
    }

    override fun onNetDisconnect() {
        showTip("呀!网络好像有问题,播放不了,要不稍后试试?")
    }

    /**
     * Installs the one-shot listener, then triggers it. Passed users go through saveRecord, whose
     * server save calls back; others call success directly and get the next free video. When
     * playProcess is under 1, saveRecord returns before saving and the listener does not fire.
     */
    override fun onPlayFinish() {
        course?.let {
            onSaveProgressListener = object : OnSaveProgressListener{
                override fun onSaveSuccess() {
                    onSaveProgressListener = null
                    if (auditStatus == MyApplyStatusConstants.pass) {
                        // A section already finished goes to the next video. An unfinished one
                        // opens the section test, and its result under 9002 decides between next
                        // and replay.
                        if (playingVideo?.rawSection?.studyStatus == "已学完") {
                            playNextVideo()
                        } else {
                            //弹出学习测试，完成测试后，播放下一章节
                            goToSectionTest()
                        }
                    } else {
                        playFreeVideo()
                    }
                }

                override fun onSaveFail() {
                    onSaveProgressListener = null
                    Toast.makeText(this@TaoCourseInfoActivity, "进度提交失败", Toast.LENGTH_SHORT).show()
                }

            }
            FaceAuthorizeActivity.is_authorized = false


            if (auditStatus == MyApplyStatusConstants.pass) {
                saveRecord(videoDuration, playProcess)
            } else {
                onSaveProgressListener?.onSaveSuccess()
            }
        }
        beginPlayProgress = 0
    }

    override fun onSwitchPageType() {
        switchScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    }

    override fun onBack() {}
    override fun onPlayBegin() {
        // Playback start releases the portrait lock and sets the playing flag that onPause stores.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        FaceAuthorizeActivity.is_authorized = false
        playing = true
    }
    /**
     * Read and reset by onResume, so a marked check suppresses only one face prompt on resume.
     */
    internal var hasChecked = false
    /**
     * Called with seconds as the video plays. It runs the face check unless one is pending, the
     * quiz check unless a quiz is open, and the study report unless limitPlay is set.
     */
    override fun onProgress(duration: Int, progress: Int) {
        playProcess = progress
        videoDuration = duration
        if (!checkingFace) {
            checkingFace(progress, false)
        }
        if (!lessonTest) {
            checkQuestionsTimePoint(progress)
        }
        if (!limitPlay) {
            checkSubmitStudyStatus(progress)
        }
    }

    /**
     * Reports elapsed play whenever it is a multiple of 30, for passed users only. With a start at
     * 95, progress 95 sends 0 and progress 125 sends 30. Results are only logged.
     */
    private fun checkSubmitStudyStatus(progress: Int) {
        //每隔30秒只一次，提交学习时间
        val pos = progress - beginPlayProgress
        if (pos % 30 == 0) {
            Log.d("checkSubmitStudyStatus", "$pos")
            course?.let {
                if (auditStatus == MyApplyStatusConstants.pass) {
                    ApiCourse.submitPlayStatus(
                        currentSectionId, packageId, pos,
                        object : Network.OnResponseBaseListener {
                            override fun onSuccess() {
                                Log.d("checkSubmitStudyStatus", "onSuccess $pos")
                            }

                            override fun onFailure(status: Int, message: String) {
                                Log.d("checkSubmitStudyStatus", "onFailure $status $message")
                            }

                            override fun onError(message: String) {
                                Log.d("checkSubmitStudyStatus", "onError $message")
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * The one-argument call from onResume resolves to this overload, which prompts without looking
     * up a checkpoint. The dialog cannot be cancelled, so playback stays paused until verification
     * starts.
     */
    private fun checkingFace(progress: Int) {
        video_view.pausePlay(true)
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("继续播放视频前，请先进行人脸验证")
            .setCancelable(false)
            .setPositiveButton("开始验证") { dialog, _ ->
                dialog.dismiss()
                startTakePhoto(progress)
            }.show()
    }

    /**
     * Needs a loaded course. The check is tied to currentSectionId and the given second.
     */
    internal fun startTakePhoto(progress: Int) {
        course?.let { course ->
            // On success the listener marks the check and starts the video-playing face
            // verification (request 123) with this course, section and position.
            ApiCourse.takeStart(courseId, currentSectionId, packageId, course.studyId,
                TakePhotoResponseListener(course, this@TaoCourseInfoActivity, progress))
        }
    }
    /**
     * Restarts the current section from 0 as a first play and resets the elapsed-time base.
     */
    internal fun clearProcessPlayAgain() {
        video_view.firstPlay(true)
        if (course != null) {
            playWithRealUrl(courseId, currentSectionId, 0)
        }
        beginPlayProgress = 0
    }
    
    /**
     * Acts only when progress equals a remaining checkpoint second. It records that second and
     * sets checkingFace, so onProgress stops checking until onActivityResult decides. relaunch
     * switches the text to the retry wording.
     */
    private fun checkingFace(progress: Int, relaunch: Boolean = false) {
        val faceVerifyPositionInfo = faceVerifyPositionInfo
        faceVerifyPositionInfo?.apply {
            val v = positionList.find { it == progress }
            v?.let { position ->
                currentCheckingPosition = position
                checkingFace = true
                video_view.pausePlay(true)
                AlertDialog.Builder(this@TaoCourseInfoActivity)
                    .setTitle("提示")
                    .setMessage(
                        if (relaunch) "验证失败，请重新进行人脸验证"
                        else "继续播放视频前，请先进行人脸验证")
                    .setCancelable(false)
                    .setPositiveButton(
                        if (relaunch) "重新验证" else "开始验证"
                    ) { dialog, _ ->
                        dialog.dismiss()
                        startTakePhoto(progress)
                    }.show()
            }
        }
    }

    /**
     * The quiz second is marked as asked before the page opens, so it is not asked again in this
     * section. lessonTest pauses further quiz checks until onResume, and request 9001 resumes play
     * on return.
     */
    private fun goToQuestions(timePoint: Int) {
        lessonTest = true
        val intent = Intent(this@TaoCourseInfoActivity, WebActivity::class.java)
        val resId = GlobalCache.instance.getPlatformId()
        intent.putExtra("Url", Network.h5Url + "#/m/classTest/" + UserManager.getUserId(context) +
                "/" + currentSectionId + "/" +
                timePoint + "/" + resId + "?title_bar_mode=none")
        intent.putExtra("ENABLE_BACK", false) //添加是否允许返回的参数
        questionTimePoints[timePoint] = true
        startActivityForResult(intent, 9001)
        Log.d("goToQuestions", Network.h5Url + "#/m/classTest/" + UserManager.getUserId(context) +
                "/" + currentSectionId + "/" +
                timePoint + "/" + resId + "?title_bar_mode=none")
    }

    /**
     * Matches exact seconds only, so a second skipped between progress ticks is not asked.
     */
    private fun checkQuestionsTimePoint(progress: Int) {
        questionTimePoints.forEach { session ->
            if (session.key == progress && !session.value) {
                goToQuestions(session.key)
                video_view.pausePlay(true)
            }
        }
    }

    /**
     * 跳转到学习测试（课后测试）
     */
    private fun goToSectionTest() {
        // Builds the section test URL; the package id is added as an extra path segment when
        // present. Request 9002 carries the pass or retry result back.
        val intent = Intent(this@TaoCourseInfoActivity, WebActivity::class.java)

        if (packageId.isEmpty()) {
            intent.putExtra(
                "Url",
                Network.h5Url + "#/m/unitTest/" + UserManager.getUserId(context) +
                        "/" + course?.resourceId + "/" + courseId
                        + "/" + currentSectionId + "/" +
                        currentSectionName + "/" + GlobalCache.instance.getPlatformId() + "?title_bar_mode=none"
            )
        } else {
            intent.putExtra(
                "Url",
                Network.h5Url + "#/m/unitTest/" + UserManager.getUserId(context) +
                        "/" + packageId + "/" + course?.resourceId + "/" + courseId
                        + "/" + currentSectionId + "/" +
                        currentSectionName + "/" + GlobalCache.instance.getPlatformId() + "?title_bar_mode=none"
            )
        }

        intent.putExtra("ENABLE_BACK", false) //添加是否允许返回的参数

        startActivityForResult(intent, 9002)
    }
    lateinit var badgeView: QBadgeView

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data=$data")
        when (requestCode) {
            // Result code 176 from an order pauses the player and reloads the course, which
            // refreshes the audit state and the pager.
            Payment.REQUEST_ORDER -> if (resultCode == 176) {
                video_view.onPause()
                getCourseInfo()
            }
            FaceLinvenessConfig.FACE_LIVENESS_REQUEST_CODE -> {
                Log.d(TAG, "onActivityResult: face result")
                // The restart-section code clears the pending check and replays the section from
                // 0.
                if (resultCode == BdFaceLivenessActivity.RESULT_RESTART_SECTION) {
                    checkingFace = false
                    clearProcessPlayAgain()
                } else {
                    val result = resultCode == Activity.RESULT_OK
                    Log.d(TAG, "onActivityResult: authorized = $result")
                    // A failed check keeps checkingFace true, so onProgress does not prompt again
                    // while the retry dialog is shown.
                    checkingFace = !result
                    faceVerifyPositionInfo?.apply {
                        if (result) {
                            Log.d(TAG, "onActivityResult: ready")
                            positionList.remove(currentCheckingPosition)
                            // A passed checkpoint is removed. Playback resumes only when no tip
                            // panel covers the player.
                            if (tip_layout.visibility == View.GONE)
                                video_view.goOnPlay()
                        } else {
                            Log.d(TAG, "onActivityResult: reopen face")
                            checkingFace(currentCheckingPosition, true)
                        }
                    }
                    Log.d(TAG, "onActivityResult: face result done")
                }
            }
            9001 -> {
                video_view.goOnPlay()
            }
            9002 -> data?.let {test ->
                val testResult = test.getIntExtra("TEST_RESULT", WebActivity.TEST_AGAIN)
                when(testResult) {
                    WebActivity.TEST_PASSED -> {
                        playNextVideo()
                    }
                    WebActivity.TEST_AGAIN -> {clearProcessPlayAgain()}
                }
            }
        }
    }

    public override fun onBackPressed() {
        RxApplication.isBack = false
        super.onBackPressed()
    }
    private var playing = false

    /**
     * 切换小屏时回调。
     */
    override fun onSwitchPip() {
        // Runs the interface's default handling first. Picture-in-picture needs API 26 or higher;
        // on older versions only the default runs.
        super<SuperVideoPlayer.VideoPlayCallback>.onSwitchPip()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Picture-in-picture uses the landscape layout, so the video fills the window without tabs
        // or the bottom bar; leaving it restores portrait.
        if (isInPictureInPictureMode) {
            setLandscapeView()
        } else {
            setPortraitView()
        }
    }

}
