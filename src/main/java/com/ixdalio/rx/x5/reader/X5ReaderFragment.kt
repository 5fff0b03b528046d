/*
 * Shows a document in an X5ReaderView, taking it either from a local path or from an http(s) URL
 * that is first copied into the X5 cache directory. openFile stores the path and calls show() on
 * the reader. That calls back through the listener set in onViewCreated into
 * getFilePathAndShowFile, which opens local files directly or hands URLs to downLoadFromNet. The
 * download thread reports progress, success or failure as Handler messages, and their handling
 * updates the tv status text and opens the cached file. openFile needs the view to exist, because
 * it calls requireView.
 */
package com.ixdalio.rx.x5.reader

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixdalio.rx.x5.R
import com.ixdalio.rx.x5.X5
import com.ixdalio.rx.x5.log.TLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class X5ReaderFragment : Fragment() {
    private val TAG = "X5ReaderFragment"
    /**
     * Holds the last non-empty path passed to openFile; while it is null, getFilePathAndShowFile
     * shows nothing.
     */
    private var filePath: String? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain an X5ReaderView with id reader and a TextView with id tv, which
        // shows status and error text.
        return inflater.inflate(R.layout.fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // The reader calls this listener from show(), so the fragment decides what gets loaded.
        view.findViewById<X5ReaderView>(R.id.reader).setOnGetFilePathListener(object :
            X5ReaderView.OnGetFilePathListener {
            override fun onGetFilePath(mX5ReaderView: X5ReaderView) {
                getFilePathAndShowFile(mX5ReaderView)
            }
        })
    }

    fun openFile(path: String) {
        // An empty path keeps the previous filePath, and show() is still called, so the previous
        // file is loaded again.
        if (!TextUtils.isEmpty(path)) {
            TLog.d(TAG, "文件path:" + path)
            filePath = path
        }
        requireView().findViewById<X5ReaderView>(R.id.reader).show()
    }


    /**
     * 获取将要加载的文件路径并显示文件
     */
    private fun getFilePathAndShowFile(mX5ReaderView: X5ReaderView) {
        // With no path set, the method returns and the status text is left as it is.
        val path: String = filePath ?: return
        if (path.startsWith("http", true)) {
            downLoadFromNet(path, mX5ReaderView)
        } else {
            // displayFile returns "0" on success; any other result is a message that is shown in
            // tv.
            val result = mX5ReaderView.displayFile(File(path))
            when (result) {
                "0" -> {
                    requireView().findViewById<TextView>(R.id.tv).visibility = View.GONE
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tv).apply {
                        visibility = View.VISIBLE
                        text = result
                    }
                }
            }

        }

    }



    private fun downLoadFromNet(url: String, mX5ReaderView: X5ReaderView) {
        // Messages sent from the download thread are handled here on the creating thread. A what
        // of -1 means failure, 100 means done with the file path under X5.TEMP_FILE_PATH in data,
        // and any other value is a progress percentage.
        val handler = Handler(object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                // Messages that arrive after the view is gone are consumed and ignored.
                if (view == null) return true
                // The status text is made visible first, and only the success branch hides it
                // again.
                requireView().findViewById<TextView>(R.id.tv).visibility = View.VISIBLE
                when (msg.what) {
                    -1 -> requireView().findViewById<TextView>(R.id.tv).text =
                        "文档加载失败,请稍后再试"
                    100 -> {
                        requireView().findViewById<TextView>(R.id.tv).visibility = View.GONE
                        val mData = msg.data
                        if (!TextUtils.isEmpty(mData.getString(X5.TEMP_FILE_PATH))) {
                            val result =
                                mX5ReaderView.displayFile(File(mData.getString(X5.TEMP_FILE_PATH)))
                            when (result) {
                                "0" -> {
                                    requireView().findViewById<TextView>(R.id.tv).visibility =
                                        View.GONE
                                }
                                else -> {
                                    requireView().findViewById<TextView>(R.id.tv).apply {
                                        visibility = View.VISIBLE
                                        text = result
                                    }
                                }
                            }

                        }
                    }
                    else -> requireView().findViewById<TextView>(R.id.tv).text =
                        "正在加载" + msg.what + "%"
                }
                return true
            }
        })


        // Shows 0% at once, before the cache lookup or download starts.
        val msg = handler.obtainMessage()
        msg.what = 0
        handler.sendMessage(msg)

        // A cached copy of this URL skips the download and is opened through the same 100 message.
        val cacheFile = X5.getCacheFile(url)
        if (cacheFile != null) {
            val msg = handler.obtainMessage()
            msg.what = 100
            val b = Bundle()
            b.putString(X5.TEMP_FILE_PATH, cacheFile.absolutePath)
            msg.data = b
            handler.sendMessage(msg)
        } else {

            // When X5.listener is null, no download starts and the status stays at 0%.
            X5.listener?.doDownload(url, object : X5.OnStreamListener {
                override fun success(inputStream: InputStream, length: Long) {

                    // The stream is copied on a new thread, and the UI is updated only through
                    // handler messages.
                    Thread(object : Runnable {
                        override fun run() {

                            var fos: FileOutputStream? = null
                            var part: File? = null
                            try {
                                val msg1 = handler.obtainMessage()
                                msg1.what = 0
                                handler.sendMessage(msg1)
                                val bytes = ByteArray(1024 * 2)
                                try {
                                    val cacheDir = X5.cacheDir
                                    if (!cacheDir.exists()) {
                                        cacheDir.mkdirs()
                                    }

                                    // The final name comes from X5.getFileName(url), so a file
                                    // already there is reused and the stream is only closed.
                                    val file = File(cacheDir, X5.getFileName(url))
                                    if (!file.exists()) {
                                        // Bytes go to a uniquely named .part file that is renamed
                                        // only after the copy finishes, so the final name never
                                        // holds a partial download.
                                        val tmp = File.createTempFile("x5_", ".part", cacheDir)
                                        part = tmp
                                        fos = FileOutputStream(tmp)
                                        var total: Long = 0
                                        var len = inputStream.read(bytes)
                                        while (len != -1) {
                                            fos.write(bytes, 0, len)
                                            total += len
                                            // For example, with length 4096 and total 2048 after
                                            // the first read, 2048 / 4096 * 100 gives progress 50.
                                            val progress = (total * 1.0f / length * 100).toInt()
                                            val msg = handler.obtainMessage()
                                            msg.what = progress
                                            handler.sendMessage(msg)
                                            len = inputStream.read(bytes)
                                        }
                                        fos.flush()
                                        fos.close()
                                        // A failed rename throws, so the catch below deletes the
                                        // .part file and reports -1.
                                        if (!tmp.renameTo(file)) {
                                            throw IOException("rename failed")
                                        }
                                    }

                                    val msg = handler.obtainMessage()
                                    msg.what = 100
                                    val b = Bundle()
                                    b.putString(X5.TEMP_FILE_PATH, file.absolutePath)
                                    msg.data = b
                                    handler.sendMessage(msg)
                                } catch (e: Exception) {
                                    // part is non-null only once a temp file was created, so a
                                    // failure before that deletes nothing.
                                    part?.delete()
                                    val msg = handler.obtainMessage()
                                    msg.what = -1
                                    handler.sendMessage(msg)
                                }
                            } finally {
                                // The stream is closed whatever the outcome, and fos is closed
                                // again to cover a failure during the copy; IOExceptions from
                                // closing are ignored.
                                try {
                                    inputStream.close()
                                } catch (e: IOException) {
                                }

                                if (fos != null) {
                                    try {
                                        fos.close()
                                    } catch (e: IOException) {
                                    }

                                }
                            }
                        }
                    }).start()
                }

                // The status code is not used; every failure shows the same load-failed text.
                override fun failed(status: Int) {
                    val msg1 = handler.obtainMessage()
                    msg1.what = -1
                    handler.sendMessage(msg1)
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the TBS reader as the view is torn down; the safe calls skip this when no view or
        // reader is found.
        view?.findViewById<X5ReaderView>(R.id.reader)?.onStopDisplay()
    }

}
