/*
 * Plays one plan video with the media kit player, keeps the playback position in local storage,
 * and sends it to the server. Launch goes through openPlanPlayer, which packs a PlanVideo into
 * intent extras. onCreate reads them, and onPostCreate starts playback and wires up the player
 * callbacks, the background audio switch and, for a non-empty keynote JSON array, an HTML keynote
 * loader. playProcess is the shared position: progress callbacks, the floating audio player,
 * finish and the upload all read or write it. In picture-in-picture, pause and resume move from
 * onPause/onResume to onStop/onStart, and the display size recorded on entry decides whether
 * leaving it finishes the page.
 */
package com.ixdalio.planmodulekotlin.activity

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ixdalio.mediakit.MediaKit
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer
import com.ixdalio.mediakit.storage.getProgress
import com.ixdalio.mediakit.storage.saveProgress
import com.ixdalio.mediakit.ui.widget.PlanVideoView
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.R
import com.ixdalio.planmodulekotlin.network.ApiPlan
import com.ixdalio.rx.network.Network

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlin.math.max

import kotlinx.android.synthetic.main.activity_plan_player.*

import org.json.JSONArray
import org.json.JSONException

/**
 * 方案视频播放的页面。
 */
class PlanPlayerActivity : AppCompatActivity() {
    /**
     * Latest known playback position, as reported by the player or the floating audio player; it
     * is returned to the caller in finish and uploaded in onStop.
     */
    private var playProcess = 0
    /**
     * Position last written to local storage; onProgress compares against it to limit how often it
     * writes.
     */
    private var savedProcess = 0
    private var keynoteJson = ""
    private var videoPath = ""
    private var videoTitle = ""
    private var videoPrefix = ""
    /**
     * Set while the floating audio player has taken over playback, so onPlayResume knows it must
     * close that player and seek.
     */
    private var audioOpened = false

    // This variable is also use as the flag to determine exit picture-in-picture mode.
    private val normalSize = Point()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_player)

        // 获得页面入参
        keynoteJson = intent.getStringExtra(ARG_KEYNOTE_JSON) ?: ""
        videoPath = intent.getStringExtra(ARG_VIDEO_PATH) ?: ""
        videoTitle = intent.getStringExtra(ARG_VIDEO_TITLE) ?: ""
        videoPrefix = intent.getStringExtra(ARG_VIDEO_PREFIX) ?: ""
        playProcess = intent.getIntExtra(ARG_PLAY_PROCESS, 0)
        // On a first play, the passed position and the stored one are merged. A passed 30 with a
        // stored 120 gives 120, which becomes the start position and is written back under the
        // same prefix and path.
        if (intent.getBooleanExtra(ARG_IS_FIRST_PLAY, false)) {
            media_plan_player.firstPlay()
            savedProcess = getProgress(videoPrefix, videoPath)
            // 使用传入的进度和本地保存的进度中较大的那个。
            savedProcess = max(playProcess, savedProcess)
            playProcess = savedProcess
            saveProgress(videoPrefix, videoPath, savedProcess)
        }
    }

    override fun onStart() {
        super.onStart()
        // In picture-in-picture the activity is paused but still visible, so the player is resumed
        // here instead of in onResume.
        if (isInPip()) {
            media_plan_player.onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isInPip())
            media_plan_player.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Skipped in picture-in-picture so the small window keeps playing; onStop pauses the
        // player in that case instead.
        if (!isInPip())
            media_plan_player.onPause()
    }

    override fun onStop() {
        super.onStop()
        if (isInPip()) {
            media_plan_player.onPause()
        }
        // Runs on every stop, so the server receives the position each time the page leaves the
        // screen.
        uploadPlayProgress()
    }

    /**
     * isInPictureInPictureMode is only queried on API 26 or higher and when the media kit allows
     * picture-in-picture; otherwise the result is false.
     */
    private fun isInPip() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && MediaKit.enablePictureInPicture && isInPictureInPictureMode


    override fun onDestroy() {
        super.onDestroy()
        media_plan_player.onDestroy()
    }
    override fun onPostCreate(savedInstanceState: Bundle?)  {
        super.onPostCreate(savedInstanceState)

        //开启本地缓存，指定本地缓存路径
        media_plan_player.setCacheFolderPath(cacheDir.absolutePath)
        // 播放指定的视频
        media_plan_player.playPlanVideo(videoTitle, videoPath, playProcess)
        // Player callbacks drive local progress saving, closing the page and the switch back from
        // background audio.
        media_plan_player.setVideoPlayCallback(object : SuperVideoPlayer.VideoPlayCallback {
            override fun onSwitchPageType() {
                super.onSwitchPageType()
            }

            // 播放开始
            override fun onPlayBegin() {
                Log.d(TAG, "onPlayBegin")
            }

            override fun onSwitchPip() {
                Log.d(TAG, "onSwitchPip")
                // Enter picture-in-picture mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    MediaKit.enablePictureInPicture
                ) {
                    // The full-screen display size is stored before entering, so
                    // onPictureInPictureModeChanged can compare against it on exit.
                    val windowManager: WindowManager = window.windowManager
                    windowManager.defaultDisplay.getSize(normalSize)
                    this@PlanPlayerActivity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
                }
            }

            override fun onProgress(duration: Int, progress: Int) {
                playProcess = progress
                // Local saves are throttled. With savedProcess at 10, a progress of 15 gives a
                // difference of 5 and is skipped, while 16 saves. After a backward seek the
                // difference is negative, so nothing is saved until playback passes the old saved
                // value by more than 5.
                if(playProcess - savedProcess > SAVE_PROGRESS_INTERVAL) {
                    savedProcess = playProcess
                    saveProgress(videoPrefix, videoPath, savedProcess)
                }
            }

            // 无法链接服务器
            override fun onNetDisconnect() {
                Log.d(TAG, "onNetDisconnect")
            }

            // 文件路径错误
            override fun onFileNotFound() {
                Log.d(TAG, "onFileNotFound")
            }

            //返回事件，播放器控件返回监听关闭事件可执行页面关闭等
            override fun onBack() {
                Log.d(TAG, "onCloseClick")
                finish()
            }

            // 播放完成
            override fun onPlayFinish() {
                Log.d(TAG, "onPlayFinish")
                finish()
            }

            // 页面视频再次播放：关闭后台播放，视频从音频播到的位置继续
            override fun onPlayResume() {
                // playProcess holds the position the floating audio reached through its onPlay
                // callback, so the video continues from there once the audio player is closed.
                if (audioOpened) {
                    audioOpened = false
                    MediaKit.closeShadowFloatAudioPlayer()
                    media_plan_player.seekTo(playProcess)
                }
            }
        })
        // 后台播放: the floating audio player goes on from the current position while the video pauses.
        media_plan_player.showPlayAudio {
            // The video pauses before the audio player opens at playProcess; the onPlay lambda
            // keeps playProcess updated as the audio advances.
            media_plan_player.pausePlay(true)
            audioOpened = true
            MediaKit.openShadowFloatAudioPlayer(this, videoPath, playProcess, videoTitle, onPlay = { s, _ -> playProcess = s })
        }
        // 设置Keynote加载器
        if(isKeynoteValid()) {
            // Installed only when isKeynoteValid accepts the JSON, so the page only ever receives
            // a non-empty array.
            media_plan_player.setKeynoteLoader(object : PlanVideoView.KeynoteLoader {

                override fun onShowKeynote(time: String): String {
                    // The asset template is read again on every call; if it cannot be read, a
                    // warning is logged and the empty string is returned.
                    val htmlStr = getFromAssets("1/1.html")
                    if (htmlStr.isEmpty()) {
                        Log.w(TAG, "onLoadKeynoteHtml: Keynote html not found from assets.")
                    }
                    // The literal placeholders ${ppts} and ${position} in the template are
                    // replaced with the keynote JSON and the requested time; the backslash stops
                    // Kotlin from treating them as string templates.
                    val str = htmlStr?.replace("\${ppts}", keynoteJson)
                        ?.replace("\${position}", time)
                    Log.d(TAG, "onLoadKeynoteHtml: htmlStr=$str")
                    return str ?: ""
                }

                override fun getBaseUrl(): String {
                    // This is the same asset path as the template, so relative references inside
                    // the HTML resolve against the assets folder.
                    return "file:///android_asset/1/1.html"
                }
            })
        }
    }

    /**
     * Accepts only text that parses as a JSON array with at least one element. Blank text, an
     * empty array "[]", or anything the JSONArray constructor rejects, such as an object, all
     * return false.
     */
    private fun isKeynoteValid(): Boolean {
        val json = keynoteJson

        // 验证json数据有效性
        if (json.isBlank()) {
            Log.d(TAG, "无讲义数据")
            return false
        } else {
            try {
                val jsonArray = JSONArray(keynoteJson)
                if (0 == jsonArray.length()) {
                    Log.d(TAG, "讲义数据有效，但是没有内容")
                    return false
                }
            } catch (e: JSONException) {
                Log.d(TAG, "无效的讲义数据")
                return false
            }
        }
        Log.d(TAG, "讲义数据验证有效")
        return true
    }

    /**
     * Back, play finish and the picture-in-picture exit all close through here, so the caller that
     * used startActivityForResult receives the last position and prefix with RESULT_OK.
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra(ARG_PLAY_PROCESS, playProcess)
        intent.putExtra(ARG_VIDEO_PREFIX, videoPrefix)
        Log.d(TAG, "页面关闭，最后播放进度：$playProcess")
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        media_plan_player.handleOnPictureInPictureModeChanged(isInPictureInPictureMode)
        Log.d(TAG, "isInPictureInPictureMode=$isInPictureInPictureMode")
        Log.d(TAG, "newConfig=$newConfig")
        if (isInPictureInPictureMode) {
            // 进入画中画模式
            val windowManager: WindowManager = window.windowManager
            // (0,0) means no size was recorded yet, as when picture-in-picture was entered without
            // going through onSwitchPip, so the current size is captured now.
            if (normalSize.equals(0, 0)) {
                windowManager.defaultDisplay.getSize(normalSize)
            }
        } else {
            // 退出画中画模式
            val currentSize = Point()
            val windowManager: WindowManager = window.windowManager
            windowManager.defaultDisplay.getSize(currentSize)
            // Leaving picture-in-picture with a display size other than the recorded one finishes
            // the page; returning at the recorded size keeps it open.
            if (normalSize != currentSize) {
                finish()
            }
        }
    }


    /**
     * Try to read html string from assets directory.
     */
    private fun getFromAssets(fileName: String): String {
        // Lines are joined without separators, so the resulting string has no line breaks. Any
        // exception, such as a missing asset, is printed and yields the empty string.
        try {
            val buffer = StringBuilder()
            val inputReader = InputStreamReader(resources.assets.open(fileName))
            val bufferReader = BufferedReader(inputReader)
            var line: String?
            while ((bufferReader.readLine()).also { line = it } != null) {
                buffer.append(line)
            }
            return buffer.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    private fun uploadPlayProgress() {
        val plan = PlanModuleKotlin()
        val loginName = plan.getLoginName()
        // Missing ids are sent as empty strings; the outcome of the request is only logged.
        val planId = intent.getStringExtra(ARG_PLAN_ID) ?: ""
        val courseId = intent.getStringExtra(ARG_COURSE_ID) ?: ""
        val chapterId = intent.getStringExtra(ARG_CHAPTER_ID) ?: ""
        ApiPlan().saveProgress(loginName, planId, courseId, chapterId, playProcess.toString(), object : Network.OnResponseBaseListener{
            override fun onSuccess() {
                Log.d(TAG, "uploadPlayProgress::saveProgress::onSuccess")
            }
            override fun onFailure(status: Int, message: String) {
                Log.d(TAG, "uploadPlayProgress::saveProgress::onFailure = $status $message")
            }
            override fun onError(message: String) {
                Log.d(TAG, "uploadPlayProgress::saveProgress::onError = $message")
            }
        })
    }

    companion object {
        private const val TAG = "PlanPlayerActivity"
        const val ARG_KEYNOTE_JSON = "ARG_KEYNOTE_JSON"
        const val ARG_VIDEO_TITLE = "ARG_VIDEO_TITLE"
        const val ARG_VIDEO_PREFIX = "ARG_VIDEO_PREFIX"
        const val ARG_VIDEO_PATH = "ARG_VIDEO_PATH"
        const val ARG_COURSE_ID = "ARG_COURSE_ID"
        const val ARG_PLAN_ID = "ARG_PLAN_ID"
        const val ARG_CHAPTER_ID = "ARG_CHAPTER_ID"
        const val ARG_PLAY_PROCESS = "ARG_PLAY_PROCESS"
        const val ARG_IS_FIRST_PLAY = "ARG_IS_FIRST_PLAY"
        /**
         * Measured in the units of the player's onProgress callback.
         */
        private const val SAVE_PROGRESS_INTERVAL = 5 // 进度增长超过该值才保存一次进度

        /**
         * 打开方案（网络方案）播放页面。
         */
        @JvmStatic
        fun openPlanPlayer(activity: Activity, planVideo: PlanVideo) {
            // A blank path only shows a toast, and the page is not opened.
            if(planVideo.path.isBlank()) {
                Toast.makeText(activity, R.string.media_label_empty_video_url, Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(activity, PlanPlayerActivity::class.java)
                intent.putExtra(ARG_VIDEO_TITLE, planVideo.title)
                // The storage prefix is the plain concatenation of the three ids, so "p1", "c2"
                // and "ch3" give "p1c2ch3"; together with the path, it keys the locally stored
                // progress.
                intent.putExtra(ARG_VIDEO_PREFIX, planVideo.planId+planVideo.courseId+planVideo.chapterId)
                intent.putExtra(ARG_PLAN_ID, planVideo.planId)
                intent.putExtra(ARG_COURSE_ID, planVideo.courseId)
                intent.putExtra(ARG_CHAPTER_ID, planVideo.chapterId)
                intent.putExtra(ARG_VIDEO_PATH, planVideo.path)
                intent.putExtra(ARG_KEYNOTE_JSON, planVideo.keynoteJson)
                intent.putExtra(ARG_PLAY_PROCESS, planVideo.progress)
                intent.putExtra(ARG_IS_FIRST_PLAY, planVideo.isFirst)

                // Started for result with MediaKit's request code, so the caller receives the
                // extras that finish puts in the result intent.
                activity.startActivityForResult(intent, MediaKit.REQUEST_PLAN_PLAYER_ACTIVITY)
            }
        }
    }
}
