package com.ixdalio.qx.download

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.utils.PreferenceUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 下载管理：任务列表保存在 SharedPreferences 中，同一时间只下载一个任务（start 阻塞在调用线程上），
 * 状态变化和进度通过两个广播通知界面。
 */
object Download {
    const val DOWNLOAD_IN_PROGRESS_ACTION = "DOWNLOAD_IN_PROGRESS_ACTION"
    const val DOWNLOAD_FINISHED_ACTION = "DOWNLOAD_FINISHED_ACTION"
    private const val PREFS = "download_items"
    private const val KEY_ITEMS = "items"
    private const val DOCUMENT = "document"

    /** 应用在 Application.onCreate 中调用 init 传入 */
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context
    }

    private val client: OkHttpClient by lazy {
        // 与应用的网络设置一致：设置了替代地址时，请求发往该地址
        OkHttpClient.Builder().addInterceptor(com.ixdalio.rx.network.Network.hostOverride).build()
    }

    private var items: ArrayList<DownloadItem>? = null

    @Volatile
    private var current: DownloadItem? = null

    @Synchronized
    private fun items(): ArrayList<DownloadItem> = items ?: (Gson().fromJson<ArrayList<DownloadItem>>(
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ITEMS, null),
            object : TypeToken<ArrayList<DownloadItem>>() {}.type) ?: ArrayList()).also { list ->
        // 进程结束时正在下载的任务回到等待状态
        list.forEach { if (it.status == 2) it.status = 1 }
        items = list
    }

    @Synchronized
    private fun save() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ITEMS, Gson().toJson(items())).apply()
    }

    private fun notify(action: String) {
        context.sendBroadcast(Intent(action).setPackage(context.packageName))
    }

    /** 加入等待队列；地址为空或同一地址已在列表中时拒绝 */
    @JvmStatic
    fun add(item: DownloadItem): Boolean {
        val url = item.download_url
        if (url.isNullOrBlank()) return false
        synchronized(this) {
            val list = items()
            if (list.any { it.download_url == url && it.type == item.type }) return false
            item.status = 1
            list.add(item)
            save()
        }
        notify(DOWNLOAD_IN_PROGRESS_ACTION)
        return true
    }

    /**
     * 下载一个任务直到完成、失败或被 stop()。已下载的部分按 Range 续传。
     * 使用移动网络时需开启"允许 2G/3G/4G 下载"，否则任务留在等待状态。
     */
    @JvmStatic
    @Throws(IOException::class)
    fun start(item: DownloadItem) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        if (info == null || !info.isConnected) throw IOException("no network")
        if (info.type != ConnectivityManager.TYPE_WIFI && !PreferenceUtils(context).canUse3gDownload) {
            throw IOException("mobile network download not allowed")
        }
        synchronized(this) {
            current?.let { if (it !== item) it.status = 1 }
            current = item
            item.status = 2
            save()
        }
        notify(DOWNLOAD_IN_PROGRESS_ACTION)
        val dir = context.getExternalFilesDir("download") ?: File(context.filesDir, "download")
        dir.mkdirs()
        val name = (item.download_url ?: "").substringBefore('?').substringAfterLast('/')
        val file = File(dir, "${(item.type + item.group_title + item.title + item.download_url).hashCode()}_$name")
        try {
            var done = if (file.exists()) file.length() else 0L
            val request = Request.Builder().url(item.download_url ?: "")
            if (done > 0) request.header("Range", "bytes=$done-")
            client.newCall(request.build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                // 服务端不支持续传时从头写
                if (response.code() != 206) done = 0
                val body = response.body() ?: throw IOException("empty body")
                item.total_size = if (body.contentLength() >= 0) done + body.contentLength() else 0
                item.download_size = done
                FileOutputStream(file, done > 0).use { out ->
                    val input = body.byteStream()
                    val buffer = ByteArray(8192)
                    var lastNotify = 0L
                    while (true) {
                        if (current !== item) return
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        item.download_size += read
                        if (System.currentTimeMillis() - lastNotify > 500) {
                            lastNotify = System.currentTimeMillis()
                            notify(DOWNLOAD_IN_PROGRESS_ACTION)
                        }
                    }
                }
            }
            synchronized(this) {
                item.total_size = item.download_size
                item.location = file.absolutePath
                item.status = 3
                if (current === item) current = null
                save()
            }
        } catch (e: IOException) {
            synchronized(this) {
                if (current === item) {
                    item.status = -1
                    current = null
                }
                save()
            }
            notify(DOWNLOAD_FINISHED_ACTION)
            throw e
        }
        notify(DOWNLOAD_FINISHED_ACTION)
    }

    /** 暂停正在下载的任务，回到等待状态 */
    @JvmStatic
    fun stop() {
        synchronized(this) {
            val item = current ?: return
            item.status = 1
            current = null
            save()
        }
        notify(DOWNLOAD_IN_PROGRESS_ACTION)
    }

    @JvmStatic
    @Synchronized
    fun getDownloadItemsByGroupAndType(group: String, type: String?): ArrayList<DownloadItem> =
            ArrayList(items().filter { it.group_title == group && it.type == type })

    @JvmStatic
    @Synchronized
    fun getDocumentDownloadItemsByTypeAndGroup(group: String?): List<DownloadItem>? =
            items().filter { it.type == DOCUMENT && it.group_title == group }

    @JvmStatic
    @Synchronized
    fun getDocumentDownloadItemById(id: String): DownloadItem? =
            items().firstOrNull { it.type == DOCUMENT && it.section_id == id }
}
