/*
 * Shows a document in X5ReaderView from a local path or an http URL passed in the intent extra
 * "path". onCreate registers a listener on the view and calls show(), and the listener hands the
 * view to getFilePathAndShowFile. That method displays a local file directly, or downloads it
 * first through X5.listener into a cache file on a worker thread. The worker reports to a Handler
 * with message codes: -1 for failure, 100 with the cached path, and any other value as a progress
 * percent. The TextView tv shows errors and progress, and it is hidden when displayFile returns
 * "0".
 */
package com.ixdalio.rx.x5.reader

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.rx.x5.R
import com.ixdalio.rx.x5.X5
import com.ixdalio.rx.x5.log.TLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class X5ReaderActivity : AppCompatActivity() {

    companion object {
        /**
         * Stores the path or URL as a Serializable String under "path", which init reads back with
         * getSerializableExtra.
         */
        fun show(context: Context,url:String) {
            val i = Intent(context, X5ReaderActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("path", url)
            i.putExtras(bundle)
            context.startActivity(i)
        }

    }

    private val TAG="X5ReaderActivity"

    /**
     * Stays null when the extra is empty, and then getFilePathAndShowFile returns without doing
     * anything.
     */
    private var filePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test)
        init()
        // Runs after setContentView because translucent reads the first child of the content view.
        translucent()
    }

    //沉浸式状态栏 如果其他activity需要设置沉浸式状态栏请用以下代码即可
    private fun translucent() {
        // From Lollipop on, the layout draws under a transparent status bar. The content child's
        // fitsSystemWindows is turned off so it is not padded below the bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            val mContentView = this.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
            val mChildView = mContentView.getChildAt(0)
            if (mChildView != null) {
                mChildView.fitsSystemWindows = false
            }
            // OR-ing in the light status bar flag keeps the layout flags set above, so the status
            // icons turn dark on the transparent bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.window.decorView.systemUiVisibility = this.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    private fun init(){
        // The view passes itself back through this callback, which loads filePath into it.
        findViewById<X5ReaderView>(R.id.reader).setOnGetFilePathListener(object : X5ReaderView.OnGetFilePathListener{
            override fun onGetFilePath(mX5ReaderView: X5ReaderView) {
                getFilePathAndShowFile(mX5ReaderView)
            }
        })
        // The cast needs the extra to be present, so the activity is meant to be launched through
        // show().
        val serializable = intent.getSerializableExtra("path") as String
        if (!TextUtils.isEmpty(serializable)) {
            TLog.d(TAG,"文件path:$serializable")
            filePath = serializable
        }
        findViewById<X5ReaderView>(R.id.reader).show()
    }

    private fun getFilePathAndShowFile(mX5ReaderView: X5ReaderView) {
        if (filePath == null) return
        // The prefix test ignores case, so "HTTP" and "https" URLs are both downloaded. Any other
        // value is opened as a local file.
        if (filePath!!.startsWith("http", true)) {
            // 从网络获取
            downLoadFromNet(filePath!!, mX5ReaderView)
        } else {
            val state = mX5ReaderView.displayFile(File(filePath))
            //nofiletip
            if(TextUtils.equals("0",state)){
                findViewById<TextView>(R.id.tv).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv).text = state
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        TLog.d("X5ReaderActivity-->onDestroy")
        // Stops the reader view's display when the activity is destroyed.
        findViewById<X5ReaderView>(R.id.reader).onStopDisplay()
    }

    private fun downLoadFromNet(url: String, mX5ReaderView: X5ReaderView) {
        // Handler(Callback) binds to the looper of the thread that calls downLoadFromNet, so the
        // tv updates below run on that thread.
        val handler = Handler(Handler.Callback {
            findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
            when (it.what) {
                -1 -> findViewById<TextView>(R.id.tv).text = "文档加载失败,请稍后再试"
                100 -> {
                    // 本地临时文件路径
                    findViewById<TextView>(R.id.tv).visibility = View.GONE
                    val bundle = it.data
                    val tempFilePath = bundle.getString(X5.TEMP_FILE_PATH)
                    if (!TextUtils.isEmpty(tempFilePath)) {
                        val state = mX5ReaderView.displayFile(File(bundle.getString(X5.TEMP_FILE_PATH)))
                        //nofiletip
                        if(TextUtils.equals("0",state)){
                            findViewById<TextView>(R.id.tv).visibility = View.GONE
                        }else{
                            findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv).text = state
                        }
                    }
                }
                else -> {
                    findViewById<TextView>(R.id.tv).text = "正在加载${it.what}%"
                }
            }
            // Returning true marks every message as handled by this callback.
            true
        })
        // If X5.listener is null, no download is requested and tv keeps its layout state.
        X5.listener?.doDownload(url, object : X5.OnStreamListener {
            override fun success(inputStream: InputStream, length: Long) {
                // The stream is copied on a new thread so reading it does not block the handler's
                // thread. All UI changes go back through handler.
                Thread {
                    // Code 0 shows the loading text at 0 percent before any bytes arrive.
                    handler.sendMessage(handler.obtainMessage().also { it.what = 0 })
                    val buff = ByteArray(2048)
                    var fis: FileOutputStream? = null
                    var partFile: File? = null
                    try {
                        val cacheDir = X5.cacheDir
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs()
                        }
                        val tempFile = File(cacheDir, X5.getFileName(url))
                        // An existing cache file for this URL is reused without reading the
                        // stream, so opening the same URL again skips the copy.
                        if (!tempFile.exists()) {
                            tempFile.createNewFile()
                            // partFile marks a file that is still being written. It is cleared
                            // once the copy finishes, so the catch deletes only incomplete files.
                            partFile = tempFile
                            fis = FileOutputStream(tempFile)
                            var progress = 0L
                            var len = inputStream.read(buff)
                            while (len != -1) {
                                fis.write(buff, 0, len)
                                progress += len
                                // The percent is bytes so far over length, so 51200 of 204800
                                // bytes gives 25. Reaching length gives 100, the same code the
                                // handler treats as completion.
                                val p = (progress * 1.0f / length * 100).toInt()
                                handler.sendMessage(handler.obtainMessage().also { it.what = p })
                                len = inputStream.read(buff)
                            }
                            fis.flush()
                            partFile = null
                        }
                        // This is sent both after a fresh copy and for a reused cache file, with
                        // the absolute path under X5.TEMP_FILE_PATH.
                        val message = handler.obtainMessage()
                        message.what = 100
                        val bundle = Bundle()
                        //返回下载后的文件路径
                        bundle.putString(X5.TEMP_FILE_PATH, tempFile.absolutePath)
                        message.data = bundle
                        handler.sendMessage(message)
                    } catch (e: java.lang.Exception) {
                        // Any exception, including failure to create the cache file, is reported
                        // as -1. An incomplete cache file is removed so the next open downloads again.
                        partFile?.delete()
                        handler.sendMessage(handler.obtainMessage().also { it.what = -1 })
                    } finally {
                        // Both streams are closed whether the copy worked or not, and errors from
                        // close are ignored.
                        try {
                            inputStream.close()
                        } catch (e: IOException) {
                        }
                        try {
                            fis?.close()
                        } catch (e: IOException) {
                        }
                    }
                }.start()
            }

            override fun failed(status: Int) {
                // The status value is not used, so every failure shows the same text.
                handler.sendMessage(handler.obtainMessage().also { it.what = -1 })
            }
        })
    }
}
