/*
 * Installs itself as the default uncaught-exception handler and tracks live activities through
 * lifecycle callbacks. On a crash it writes device details and stack traces to a daily log file on
 * a background thread, shows CrashDialog, waits, then finishes every tracked activity and exits.
 * init must run first: it stores the context, keeps the previous handler, fixes the log file name
 * and registers the callbacks through CrashModule.
 */
package com.ixdalio.crashmodule

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale

// 自定义 UncaughtExceptionHandler，在 uncaughtException() 方法中处理异常信息。
// 1.通过 collectDeviceInfo() 记录应用的版本信息和设备信息。
// 2.通过 saveCrashInfo() 将获得的信息存为文件。

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    companion object {
        @JvmStatic
        val instance: CrashHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CrashHandler()
        }
    }

    private var mContext: Context? = null
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    private var crashFile: File? = null

    /**
     * collectDeviceInfo fills this map and saveCrashInfo reads it, one after the other on the same
     * background thread.
     */
    private val deviceInfos = HashMap<String, String>()
    private val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * A synchronized list: activities are added in onActivityCreated and removed in
     * onActivityDestroyed, so it holds those not yet destroyed.
     */
    private var activityList: MutableList<Activity> =
        Collections.synchronizedList(mutableListOf<Activity>())

    fun init(context: Context) {
        this.mContext = context
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        // The name carries only the day, taken when init runs, so every crash in that process run
        // appends to the same file.
        val fileName = "crash_" + formatter.format(Date()) + ".log"
        // The log goes under a rongxue folder in the app-specific external files directory; mkdirs
        // creates any missing levels.
        val dir: File? = mContext?.getExternalFilesDir(null)
        val crashDir = File(dir, "rongxue")
        if (!crashDir.exists()) {
            crashDir.mkdirs()
        }
        crashFile = File(crashDir, fileName)

        // CrashModule.listener must already be set here, or getApplication throws.
        CrashModule.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {

        }
        //活动创建周期中(在onCreate中添加活动到list,通过activity可以得到相应活动的名字)
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityList.add(activity)
            Log.i("aaaaaaa", "onActivityCreated" + activity)
        }


        override fun onActivityResumed(activity: Activity) {
        }

        //活动销毁周期中
        override fun onActivityDestroyed(activity: Activity) {
            activityList.remove(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }


    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // handleException only starts the logging thread and returns at once, so launching the
        // dialog below does not wait for the write.
        val handle = handleException(e)
        if (!handle && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler?.uncaughtException(t, e)
        } else {
            val intent = Intent(mContext, CrashDialog::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            mContext?.startActivity(intent)

            //Sleep来让dialog显示一会
            try {
                // The pause also gives the background log write time to finish before exitApp ends
                // the process.
                Thread.sleep(2000)
            } catch (e: InterruptedException) {
                Log.e("CrashHandler", "error : ", e)
            }

            exitApp()

        }
    }

    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            return false
        }
        try {
            // Collection and saving run in sequence on one new thread, so deviceInfos is filled
            // before saveCrashInfo reads it.
            Thread {
                //收集设备参数信息
                collectDeviceInfo(mContext!!)

                //保存日志文件
                saveCrashInfo(ex)
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return true
    }

    @Throws(Exception::class)
    private fun saveCrashInfo(ex: Throwable) {
        // Each record is a line break, the timestamp, one key=value line per collected entry, and
        // then the stack traces.
        val sb = StringBuffer()
        try {
            val sDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            sb.append("\r\n" + sDateTimeFormat.format(Date()) + "\n")
            for ((key, value) in deviceInfos) {
                sb.append("$key=$value\n")
            }

            val writer = StringWriter()

            val printWriter = PrintWriter(writer)
            ex.printStackTrace(printWriter)
            // Every cause is printed again after the main trace, so nested causes appear both
            // inside it and on their own.
            var cause: Throwable? = ex.cause
            while (cause != null) {
                cause.printStackTrace(printWriter)
                cause = cause.cause
            }
            printWriter.close()
            val result = writer.toString()
            sb.append(result)

            // If building the text fails, the partial text plus an error note is written instead;
            // an exception from that second write propagates.
            writeCrash(sb.toString())
        } catch (e: Exception) {
            Log.e("CrashHandler", "an error occured while writing file...", e)
            sb.append("an error occured while writing file...\r\n")
            writeCrash(sb.toString())
        }

    }

    private fun collectDeviceInfo(ctx: Context) {
        try {
            val pm = ctx.packageManager
            val pi = pm.getPackageInfo(ctx.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                val versionName = pi.versionName + ""
                val versionCode = pi.versionCode.toString() + ""
                deviceInfos["versionName"] = versionName
                deviceInfos["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("CrashHandler", "an error occured when collect package info", e)
        }

        // Reads each declared field of Build by reflection with a null receiver; a field that
        // throws is logged and skipped.
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                deviceInfos[field.name] = field.get(null).toString()
            } catch (e: Exception) {
                Log.e("CrashHandler", "an error occured when collect crash info", e)
            }

        }
    }

    @Throws(Exception::class)
    private fun writeCrash(sb: String) {
        // Nothing is written unless external storage reports as mounted.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // The true flag opens the file in append mode, so records pile up in the day's file.
            val fos = FileOutputStream(crashFile, true)
            val bos = BufferedOutputStream(fos)
            bos.write(sb.toByteArray())
            bos.flush()
            bos.close()
        }

    }

    private fun upLoadCrashFile() {
        try {
            val fis = FileInputStream(crashFile)

            val bis = BufferedInputStream(fis)
            var len = -1
            val bt = ByteArray(1024)
            var content = ""
            // The file is read in 1024-byte chunks, and the growing content is logged after each
            // chunk.
            while (bis.read(bt).also { len = it } != -1) {
                content += String(bt, 0, len)
                Log.i("CrashHandler", content)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns true only when the path names an existing regular file that delete removes;
     * directories and missing paths give false.
     */
    fun deleteFile(fileName: String): Boolean {
        val file = File(fileName)
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile) {
            return if (file.delete()) {
                Log.i("CrashHandler", "删除单个文件" + fileName + "成功！")
                true
            } else {
                Log.i("CrashHandler", "删除单个文件" + fileName + "失败！")
                false
            }
        } else {
            Log.i("CrashHandler", "删除单个文件失败：" + fileName + "不存在！")
            return false
        }
    }

    private fun exitApp() {
        // Each tracked activity is finished and dropped from the list before System.exit ends the
        // process.
        val iterator = activityList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            next.finish()
            iterator.remove()
        }
        activityList.clear()
        System.exit(0)
    }
}
