/*
 * Wraps the X5/TBS SDK (QbSdk) to open files in a reader activity and to name cached downloads.
 * initX5 with a listener sets the cache folder and the download listener, then starts the SDK
 * environment. openFile shows the reader only when isTbsInited reports the core ready; otherwise
 * it starts initialisation again and shows a toast. getCacheFile and getFileName map a url to a
 * file under cacheDir, named from a hash key and the url's extension.
 */
package com.ixdalio.rx.x5

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.ixdalio.rx.x5.log.TLog
import com.ixdalio.rx.x5.reader.X5ReaderActivity
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.ReaderWizard
import com.tencent.smtt.sdk.TbsListener

import java.io.File
import java.io.InputStream

/**
 * X5内核文件显示
 */
object X5 {
    val TAG = "X5"
    val TEMP_FILE_PATH = "TMEP_FILE_PATH"
    /**
     * The default cache location is replaced by initX5: its cache, else the app's own cache folder.
     */
    var cacheDir = File(Environment.getDownloadCacheDirectory(), "x5")
    /**
     * Null until initX5 or a direct assignment sets it.
     */
    var listener : HttpDownloadListener?= null;

    /**
     * A null cache selects an x5 folder in the app's cache directory. The given listener replaces
     * any earlier one, and SDK initialisation runs on every call.
     */
    fun initX5(context: Context, cache: File? = null,listener:HttpDownloadListener) {
        if (cache != null) {
            this.cacheDir = cache
        } else {
            this.cacheDir = File(context.cacheDir, "x5")
        }
        this.listener = listener;
        initX5(context);
    }

    fun openFile(activity: Activity, filePath: String) {
        val context: Context = activity
        // isTbsInited may itself start initialisation, so a first call can show the toast while
        // the core loads and a later call opens the reader.
        if (isTbsInited(context)) {
            X5ReaderActivity.show(context, filePath)
        }
        else Toast.makeText(context, "正在初始化,请稍后...", Toast.LENGTH_SHORT).show()
    }

    fun isTbsInited(context: Context):Boolean{
        // The value is read before any new initialisation starts, so it reflects only the state at
        // the moment of the call.
        var result = QbSdk.isTbsCoreInited()
        if (!result) {
            initX5(context)
        }
        return result
    }

    fun isSupportCurrentPlatform(context: Context) = ReaderWizard.isSupportCurrentPlatform(context)


    /**
     * 根据url 获取已缓存的文件
     * @param url
     */
    fun getCacheFile(url: String): File? {
        //MD5
        val file = File(cacheDir, getFileName(url))
        // Null when no file with that name exists in the current cacheDir.
        if (file.exists()) return file
        else return null
    }

    /**
     * The name is the url's hash key plus the extension of its last path segment, e.g.
     * "h/a.pdf?v=2" gives "<key>.pdf". A segment with no dot gives "<key>." with a trailing dot.
     */
    fun getFileName(url:String):String{
        var hashKey = Md5Tool.hashKey(url)
        return  "$hashKey.${getFileType(Uri.parse(url).lastPathSegment ?: "")}"
    }


    fun getFileType(paramString: String): String {
        var paramString = paramString
        if (TextUtils.isEmpty(paramString)) {
            TLog.d(TAG, "paramString---->null")
            return ""
        }
        TLog.d(TAG, "paramString:$paramString")
        // Only the text after the last dot counts: "archive.tar.gz" gives "gz", "report." gives an
        // empty string, and a name without a dot returns empty here.
        val i = paramString.lastIndexOf('.')
        if (i <= -1) {
            TLog.d(TAG, "i <= -1")
            return ""
        }

        paramString = paramString.substring(i + 1)
        TLog.d(TAG, "paramString.substring(i + 1)------>$paramString")
        return paramString
    }


    /**
     * Logs SDK state before and after starting environment initialisation. The init and download
     * callbacks only log, so no caller is notified when the core is ready, and readiness is
     * checked again through isTbsCoreInited.
     */
    private fun initX5(context: Context){

        Log.i("====0"," onViewInitFinished VERSION:1 canLoadVideo:${QbSdk.canLoadVideo(context)} canLoadX5:${QbSdk.canLoadX5(context)}")
        Log.i("====0"," onViewInitFinished canLoadX5FirstTimeThirdApp:${QbSdk.canLoadX5FirstTimeThirdApp(context)} checkTbsValidity:${QbSdk.checkTbsValidity(context)} getTBSInstalling:${QbSdk.getTBSInstalling()}")
        Log.i("====0"," onViewInitFinished isTbsCoreInited:${QbSdk.isTbsCoreInited()} getTbsVersion:${QbSdk.getTbsVersion(context)}")

           //x5内核初始化接口
        if (!QbSdk.canLoadX5(context)) {
              QbSdk.reset(context);
              QbSdk.clear(context);
        }
        QbSdk.initX5Environment(context, object : QbSdk.PreInitCallback{
            override fun onCoreInitFinished() {
                Log.i("====","onCoreInitFinished");
                Log.i("====4"," onViewInitFinished VERSION:1 canLoadVideo:${QbSdk.canLoadVideo(context)} canLoadX5:${QbSdk.canLoadX5(context)}")
                Log.i("====4"," onViewInitFinished canLoadX5FirstTimeThirdApp:${QbSdk.canLoadX5FirstTimeThirdApp(context)} checkTbsValidity:${QbSdk.checkTbsValidity(context)} getTBSInstalling:${QbSdk.getTBSInstalling()}")
                Log.i("====4"," onViewInitFinished isTbsCoreInited:${QbSdk.isTbsCoreInited()} getTbsVersion:${QbSdk.getTbsVersion(context)}")
            }
            override fun onViewInitFinished(b: Boolean) {
                Log.i("====","$b onViewInitFinished");
                Log.i("====5"," onViewInitFinished VERSION:1 canLoadVideo:${QbSdk.canLoadVideo(context)} canLoadX5:${QbSdk.canLoadX5(context)}")
                Log.i("====5"," onViewInitFinished canLoadX5FirstTimeThirdApp:${QbSdk.canLoadX5FirstTimeThirdApp(context)} checkTbsValidity:${QbSdk.checkTbsValidity(context)} getTBSInstalling:${QbSdk.getTBSInstalling()}")
                Log.i("====5"," onViewInitFinished isTbsCoreInited:${QbSdk.isTbsCoreInited()} getTbsVersion:${QbSdk.getTbsVersion(context)}")
            }
        })
        //x5内核下载、安装回调
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(i: Int) {
                Log.i("====", "onDownloadFinish: $i")
            }
            override fun onInstallFinish(i: Int) {
                Log.i("====", "onInstallFinish: $i")
            }
            override fun onDownloadProgress(i: Int) {
                Log.i("====", "onDownloadProgress: $i")
            }
        })
        // 允许非wifi网络下载内核
        QbSdk.setDownloadWithoutWifi(true);
    }

    interface HttpDownloadListener{
         /**
          * Implementations report the outcome through onStreamListener's success or failed.
          */
         fun doDownload(url:String,onStreamListener:OnStreamListener);
    }

    /**
     * success hands over the stream together with a Long length; failed carries only an integer
     * status.
     */
    interface OnStreamListener{
        /**
         * 下载的状态
         */
        fun success(inputStream: InputStream, length:Long);
        fun failed(status:Int);
    }

}
