/*
 * Shows one document in an embedded reader fragment and manages downloading, voting and sharing
 * it. onCreate reads the launch extras and looks up any stored DownloadItem for the id. It opens a
 * finished local copy or an explicit "path" extra, then fetches read info from the server, which
 * may open the server URL instead. The download button goes through network checks, a storage
 * permission check and getDownloadData; each later change reaches initDownloadStatus through a
 * receiver. That receiver is registered only between onResume and onPause. The vote count and
 * voted flag are shared with the menu's action provider, and after a vote that provider updates
 * them.
 */
package com.ixdalio.rx.activity

import android.Manifest
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat

import com.ixdalio.app.zyjnts.lu.jinan.R as AppR
import com.ixdalio.dialog.CommonDialogFragment
import com.ixdalio.dialog.DialogBuilder
import com.ixdalio.qx.R
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.common.ApiCommon
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentReadEntity
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.scan.ScanManager
import com.ixdalio.rx.utils.HttpUtil
import com.ixdalio.rx.utils.NetUtil
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.DocumentActionProvider
import com.ixdalio.rx.view.FabSelectView
import com.ixdalio.rx.view.FabSelectlistener
import com.ixdalio.rx.view.OnClickLister
import com.ixdalio.rx.x5.reader.X5ReaderFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

import android.net.Uri
import android.text.TextUtils
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.EasyPermissions

import java.io.File
import com.ixdalio.rx.extensions.registerAppReceiver

class DocumentReaderActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * The single permission checked before downloading and before sharing; it is passed both to
     * the check and to the request.
     */
    private val params = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val requestLBSPermissionsCode: Int = 0
    /**
     * Set only by permissionRequest and the permission callbacks; the download and share paths
     * read it right after calling permissionRequest.
     */
    private var isGetPermissions = false
    private var downloadReceiver: DownloadReceiver? = null

    /**
     * The file the reader shows: a finished local location, a "path" extra, or the server URL from
     * a read or download request.
     */
    var path = ""
    /**
     * Held as a string because it goes straight to the action provider; the server's votes value
     * replaces it, with null read as "0".
     */
    var zanCount = "0"
    @JvmField
    var isZan = false
    var name = ""
    var id = ""
    var coin = ""
    private var loginName: String? = null
    /**
     * Stored download record for this document's id, or null when none exists. The receiver
     * re-reads it on each broadcast, and getDownloadData sets it after adding a new item.
     */
    var downloadItem: DownloadItem? = null
    var columnId = ""
    var categoryName = ""
    /**
     * A stand-alone provider so that calls made before the menu exists have a target;
     * onCreateOptionsMenu replaces it with the menu's own provider.
     */
    var actionProvider: DocumentActionProvider = DocumentActionProvider(this)

    companion object {

        // Only the "path" extra is set, so id, columnId and the other extras read as empty strings
        // in onCreate.
        fun show(context: Context, url: String) {
            val intent = Intent(context, DocumentReaderActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("path", url)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * One dialog kept for the activity's lifetime, so repeated mobile-network prompts reuse it
     * instead of stacking new ones.
     */
    private var dialog: AlertDialog? = null

    /**
     * The order matters here: the toolbar must exist before the title is set, and loginName must
     * be read before getInfoData sends it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_reader)
        initToolsBar()

        loginName = UserManager.getLoginName(this)

        val launchIntent = intent
        name = launchIntent.getStringExtra("name") ?: ""
        id = launchIntent.getStringExtra("id") ?: ""
        columnId = launchIntent.getStringExtra("columnId") ?: ""
        categoryName = launchIntent.getStringExtra("categoryName") ?: ""
        // An empty id is still passed to the lookup; a null result leaves the button in its
        // default "download now" state.
        downloadItem = Download.getDocumentDownloadItemById(id)

        val coinLayout = findViewById<ConstraintLayout>(R.id.coin_layout)
        coinLayout.visibility = View.VISIBLE

        // status 3: download complete
        if (downloadItem != null && downloadItem?.location != null && downloadItem?.location != "" && downloadItem?.status == 3) {

            // The non-null checks in the condition above make this !! safe to reach; the bottom
            // bar is hidden because the copy is already local.
            path = downloadItem?.location!!
            val bottomLayout = findViewById<FrameLayout>(R.id.ll_bottom)
            bottomLayout.visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.fab).show()

            val readerFragment = supportFragmentManager.findFragmentById(R.id.reader) as X5ReaderFragment
            readerFragment.openFile(path)
        }
        // A reader opened by show(context, url) reads that file.
        (launchIntent.getSerializableExtra("path") as? String)?.let {
            path = it
            (supportFragmentManager.findFragmentById(R.id.reader) as X5ReaderFragment).openFile(it)
        }
        // initDownloadStatus labels the button from the stored item. getInfoData then asks the
        // server and may replace the file opened above.
        initDownloadStatus()
        getInfoData(id, columnId)
        // Each tap first requires a network. Mobile data also needs the saved opt-in; without it,
        // the user sees a confirm dialog and the handler stops.
        findViewById<TextView>(R.id.to_download).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val preferenceUtils = PreferenceUtils(this@DocumentReaderActivity)
                if (!NetUtil.isNetworkAvailable(this@DocumentReaderActivity)) {
                    Toast.makeText(this@DocumentReaderActivity, R.string.label_no_network, Toast.LENGTH_SHORT).show()
                    return
                }
                // The tip toast appears on every mobile tap, even when the opt-in is already saved
                // and the download goes ahead.
                if (!NetUtil.isWifi(this@DocumentReaderActivity)) {
                    Toast.makeText(this@DocumentReaderActivity,
                            getString(R.string.connection_change_to_mobile_tips), Toast.LENGTH_SHORT).show()
                    if (!preferenceUtils.canUse3gDownload) {
                        networkAlertDialog(this@DocumentReaderActivity, findViewById<TextView>(R.id.to_download))
                        Toast.makeText(this@DocumentReaderActivity, R.string.label_no_mobile_network_download, Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                // On a first tap with no grant, requestPermissions only shows the prompt and
                // isGetPermissions stays false. The download then starts on a later tap, once the
                // flag has been set.
                permissionRequest()
                if (isGetPermissions) getDownloadData(this@DocumentReaderActivity, columnId, id)
            }
        })

        // The floating button is shown only once the document is downloaded, so both actions
        // assume downloadItem is set.
        val fabSelectView = FabSelectView(this,  object : FabSelectlistener {

            override fun copyToPhone() {//本地应用的文件下载文件拷贝 到Download下自建一个融学文件夹

                copyFile()
            }
            override fun copyToClipboard() {
                val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard gets the remote download URL, not the local file path.
                val clip: ClipData = ClipData.newPlainText("text", downloadItem?.download_url)
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(this@DocumentReaderActivity, "复制完成，去粘贴-->", Toast.LENGTH_SHORT).show()
            }

        })
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                fabSelectView.show()
            }

        })
    }
    /**
     * 本地应用的文件下载到Download下自建一个融学文件夹
     */
    private fun copyFile() {
        @Suppress("DEPRECATION")
         val originalLocation = File(downloadItem?.location!!)
        // The target folder sits under the public Downloads directory and is named by the literal
        // string, plus the item title as the file name.
        val downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + "融学" + "/"
        try {
                    val bName = File(downloadPath + downloadItem?.title)
            // Kotlin's copyTo creates missing parent folders. With overwrite false it throws
            // FileAlreadyExistsException when the target exists, and NoSuchFileException when the
            // source is gone.
            originalLocation.copyTo(bName, overwrite = false, bufferSize = DEFAULT_BUFFER_SIZE)
            Toast.makeText(this@DocumentReaderActivity, "文件已保存,存储位置：手机存储-Download-融学", Toast.LENGTH_SHORT).show()
        }catch (e: NoSuchFileException) {
            Toast.makeText(this@DocumentReaderActivity, "源文件不存在", Toast.LENGTH_SHORT).show()
        }catch (e: FileAlreadyExistsException){
             // An existing copy is reported with the same success message, so saving twice looks
             // the same to the user.
             Toast.makeText(this@DocumentReaderActivity, "文件已保存,存储位置：手机存储-Download-融学", Toast.LENGTH_SHORT).show()
        }catch (e: java.io.IOException){
            Toast.makeText(this@DocumentReaderActivity, "保存失败", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * The button passed in is the download button. Confirming clicks it again so the whole
     * download check runs once more with the opt-in now saved.
     */
    private fun networkAlertDialog(context: Context, button: TextView) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_commit, null)
        val dialogCommitButton = inflate.findViewById<Button>(AppR.id.dialog_commit_button)
        dialogCommitButton.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The opt-in is saved before performClick, so the re-run of the click handler
                // passes the mobile-data check instead of opening this dialog again.
                PreferenceUtils(context)?.saveCanUse3gDownload(true)
                button.performClick()
                if (dialog != null && dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }

        })
        val dialogCancelIm = inflate.findViewById<Button>(AppR.id.dialog_cancel_im)
        dialogCancelIm.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                dialog!!.dismiss()
            }
        })
        val dialogCommitMessage = inflate.findViewById<TextView>(AppR.id.dialog_commit_message)
        dialogCommitMessage.setText("当前网络为2G/3G/4G\n是否确定开启允许下载?")
        // Created lazily once; a later call reuses it, and it is not shown again if it is already
        // showing.
        if (dialog == null) {
            dialog = AlertDialog.Builder(context).create()
        }
        if (!dialog!!.isShowing) {
            dialog?.show()
        }

        // The content view is set after show(), once the dialog has built its own layout, so that
        // the inflated view replaces it.
        dialog?.setContentView(inflate)
        dialog?.setCanceledOnTouchOutside(false)
    }


    /**
     * 初始化toolsbar
     */
    private fun initToolsBar() {
        // The default title is turned off and the separate title TextView is used, with the up
        // arrow acting as back (see onOptionsItemSelected).
        setSupportActionBar(findViewById(R.id.tool_bar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            //显示左边的箭头
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.payment_ic_chevron_left)
        }

        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        tvTitle.text = "详情"
    }

    /**
     * 权限申请
     */
    private fun permissionRequest() {

        // The flag is set to true only when the permission is already held. Otherwise the result
        // arrives later through onPermissionsGranted or onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, *params)) {
            isGetPermissions = true
        } else {
            EasyPermissions.requestPermissions(this, "APP需要存储权限", requestLBSPermissionsCode, *params)
        }
    }

    /**
     * EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied;
     * ScanManager also gets the same result.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        ScanManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The grant is checked again, because the callback may report only some of the requested
     * permissions.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        if (requestCode == requestLBSPermissionsCode) {
            if (EasyPermissions.hasPermissions(this, *params)) {
                isGetPermissions = true
            }
        }
    }

    /**
     * Any denial clears the flag, whatever the request code.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        isGetPermissions = false
    }

    /**
     * Maps the stored status to button text and color: 1 waiting, 2 percent or "downloading", 3
     * done, -1 red "failed". A null item or any other status keeps the default "download now"
     * label.
     */
    private fun initDownloadStatus() {
        val colorDefault = ContextCompat.getColor(this, R.color.colorPrimary)
        var color = colorDefault
        var statusText = "立即下载"
        if (downloadItem != null) {
            when (downloadItem?.status) {

                1 -> statusText = "等待下载"
                2 -> if (downloadItem!!.total_size > 0) {
                    // The percent is truncated, not rounded. For example, 1023 of 2048 bytes gives
                    // 49.95, which shows as "49%".
                    val percent = downloadItem!!.download_size.toFloat() / downloadItem!!.total_size * 100
                    statusText = percent.toInt().toString() + "%"
                } else {
                    statusText = "下载中"
                }
                // This repeats the layout change from onCreate, so a download that finishes while
                // the page is open hides the bottom bar and shows the fab.
                3 -> {
                    statusText = "下载完成"
                    path = downloadItem?.location!!
                    val bottomLayout = findViewById<FrameLayout>(R.id.ll_bottom)
                    bottomLayout.visibility = View.GONE
                    findViewById<FloatingActionButton>(R.id.fab).show()

                }
                -1 -> {
                    color = Color.RED
                    statusText = "下载失败"
                }
            }
        }
        findViewById<TextView>(R.id.to_download).text = statusText
        findViewById<TextView>(R.id.to_download).setTextColor(color)
    }

    /**
     * 获取详情数据
     */
    private fun getInfoData(id: String?, columnId: String?) {
        // Sends the "read" action with the login name read in onCreate; the result fills coin,
        // vote count and voted flag, then decides which file the reader shows.
        ApiDocument.getDocumentRead(loginName, id, columnId, "read", object : Network.OnResponseModelListener<DocumentReadEntity> {
            override fun onSuccess(model: DocumentReadEntity?) {
                if (model != null) {
                    coin = model.coin
                    // When votes is null the count falls back to "0".
                    zanCount  = model.votes ?: "0"
                    isZan      = model.has_voted
                    findViewById<TextView>(R.id.coin_tv).text = ("X " + coin)

                    // Same completed-download test as onCreate: a finished local copy keeps the
                    // local file open, and any other state opens the server URL.
                    if (downloadItem != null && downloadItem!!.location != null && downloadItem!!.location != "" && downloadItem!!.status == 3) {

                        val bottomLayout = findViewById<FrameLayout>(R.id.ll_bottom)
                        bottomLayout.visibility = View.GONE
                        findViewById<FloatingActionButton>(R.id.fab).show()
                    } else {
                        val bottomLayout = findViewById<FrameLayout>(R.id.ll_bottom)
                        bottomLayout.visibility = View.VISIBLE
                        findViewById<FloatingActionButton>(R.id.fab).hide()
                        // This replaces whatever onCreate opened from a "path" extra whenever
                        // there is no finished local copy.
                        path = model?.url!!
                        val readerFragment = supportFragmentManager.findFragmentById(R.id.reader) as X5ReaderFragment
                        readerFragment.openFile(path)
                    }
                    // The vote state is applied one second later, presumably so the menu's
                    // provider has been created by then; onWindowFocusChanged applies it as well.
                    Handler().postDelayed(Runnable {
                        actionProvider.setVote(zanCount)
                        actionProvider.setVoteBg(isZan)
                    } , 1000)
                }
            }

            override fun onFailure(status: Int, msg: String) {
                Toast.makeText(this@DocumentReaderActivity, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onError(error: String) {
                Toast.makeText(this@DocumentReaderActivity, error, Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * 获取下载数据
     */
    private fun getDownloadData(context: Context, columnId: String?, id: String?) {
        // Nothing happens, not even a message, when the user is not logged in. Otherwise the
        // loading view stays up until one of the three callbacks hides it.
        if (UserManager.isLogin(context)) {
            val loading = findViewById<LinearLayout>(R.id.loading)
            loading.visibility = View.VISIBLE
            val loginName = UserManager.getLoginName(context)

            // The same endpoint as getInfoData with action "download"; the returned URL becomes
            // path and the download_url of a new item.
            ApiDocument.getDocumentRead(loginName, id, columnId, "download", object : Network.OnResponseModelListener<DocumentReadEntity> {
                override fun onSuccess(model: DocumentReadEntity?) {
                    findViewById<LinearLayout>(R.id.loading).visibility = View.GONE

                    if (model != null) {
                        path = model.url

                        // No stored item counts as status 0. Statuses follow initDownloadStatus: 1
                        // waiting, 2 downloading, 3 done, -1 failed. Status 3 has no branch here,
                        // so a tap does nothing for it; a failed item is started again.
                        val downloadStatus = if (downloadItem != null) downloadItem!!.status else 0
                        val preferenceUtils = PreferenceUtils(context)
                        when (downloadStatus) {

                            0 -> {
                                findViewById<TextView>(R.id.to_download).setText(R.string.chapter_list_wait_download)
                                try {
                                    // A new item starts at status 1 (waiting), with this
                                    // document's column as chapter_id and its id as section_id.
                                    val tmpDownloadItem = DownloadItem()
                                    tmpDownloadItem.status = 1
                                    tmpDownloadItem.title = name
                                    tmpDownloadItem.type = "document"
                                    tmpDownloadItem.group_title = categoryName
                                    tmpDownloadItem.download_url = path
                                    tmpDownloadItem.chapter_id = columnId
                                    tmpDownloadItem.section_id = id
                                    // When add returns false the label goes back to "not
                                    // downloaded" and no item is kept; when it succeeds the new
                                    // item becomes the stored one.
                                    var result = Download.add(tmpDownloadItem)
                                    if (!result) {
                                        findViewById<TextView>(R.id.to_download).setText(R.string.chapter_list_undownload)
                                        downloadItem = null
                                    } else {
                                        downloadItem = tmpDownloadItem
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                            // Waiting and failed items are started again. The network and mobile
                            // opt-in checks repeat here because the server reply arrives later
                            // than the click checks.
                            1, -1 -> {
                                if (!NetUtil.isNetworkAvailable(context)) {
                                    Toast.makeText(context, R.string.label_no_network, Toast.LENGTH_SHORT).show()
                                    return
                                }

                                if (!NetUtil.isWifi(context) && !preferenceUtils.canUse3gDownload) {
                                    Toast.makeText(context, R.string.label_no_mobile_network_download, Toast.LENGTH_SHORT).show()
                                    return
                                }

                                findViewById<TextView>(R.id.to_download).setText(R.string.chapter_list_downloading)
                                // The start runs on the shared thread pool rather than the main
                                // thread; exceptions are only printed.
                                HttpUtil.getThreadPoolExecutor().execute(Runnable {
                                    try {
                                        if (downloadItem != null) {
                                            Download.start(downloadItem!!)
                                        }
                                    } catch (exception: Exception) {
                                        exception.printStackTrace()
                                    }
                                })
                            }
                            // Tapping while downloading calls Download.stop and relabels the
                            // button as waiting.
                            2 -> {
                                findViewById<TextView>(R.id.to_download).setText(R.string.chapter_list_wait_download)
                                Download.stop()
                            }
                        }
                    }
                }

                override fun onFailure(status: Int, msg: String) {
                    findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                    // Status 1 shows a two-button dialog built from the server message, with "(1)"
                    // removed from it; any other failure is just a toast.
                    if (status == 1) {
                        val builder = DialogBuilder().setMessage(msg.replace("(1)", "")).setPositiveText("赚金币").setNegativeText("算了吧")
                        val commonDialogFragment = CommonDialogFragment.newInstance(builder)
                        commonDialogFragment.setFragmentInteractionListener(object : CommonDialogFragment.OnFragmentInteractionListener() {

                            override fun onDialogPositiveClick() {
                                super.onDialogPositiveClick()
                                if (!TextUtils.isEmpty(loginName)) {
                                    // The user-info request uses the login name read at the start
                                    // of this call, not the activity's field.
                                    ApiUser.info(loginName, object : Network.OnResponseModelListener<UserModel> {
                                        override fun onSuccess(model: UserModel?) {
                                            val virtualSystem = model?.virtualSystem
                                            if (virtualSystem == null) {
                                                Toast.makeText(context, "异常,请稍后再试.", Toast.LENGTH_SHORT).show()

                                                return
                                            }

                                            // The user's rule URL gets a login_name query
                                            // parameter appended and opens in WebActivity through
                                            // the "Url" extra.
                                            val uri = Uri.parse(virtualSystem.rule)
                                            val builder = uri.buildUpon()
                                            builder.appendQueryParameter("login_name", UserManager.getLoginName(context))
                                            val newUri = builder.build()

                                            context.startActivity<WebActivity>("Url" to newUri.toString())
                                        }

                                        override fun onFailure(status: Int, msg: String) {
                                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                                        }

                                        override fun onError(error: String) {
                                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                                        }
                                    })
                                }
                            }
                        })
                        commonDialogFragment.show(supportFragmentManager, "dialog")
                    } else {
                        ToastUtils.showToast(context, msg)
                    }
                }

                override fun onError(error: String) {
                    ToastUtils.showToast(context, error)
                    findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()

        // The null check keeps a single registration; onPause unregisters it and clears the field,
        // so each resume registers a fresh receiver.
        if (downloadReceiver == null) {
            downloadReceiver = DownloadReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction("DOWNLOAD_IN_PROGRESS_ACTION")
            intentFilter.addAction("DOWNLOAD_FINISHED_ACTION")
            registerAppReceiver(downloadReceiver, intentFilter)
        }
        MobclickAgent.onPageStart("文档详情")
    }

    override fun onPause() {
        super.onPause()

        // Progress broadcasts are not received while paused, but onResume's receiver catches later
        // ones and re-reads the stored item.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver)
            downloadReceiver = null
        }
        MobclickAgent.onPageEnd("文档详情")

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_document_read, menu)
        // The menu's provider replaces the placeholder field, so later setVote and setVoteBg calls
        // update the visible menu item.
        actionProvider = MenuItemCompat.getActionProvider(menu?.findItem(R.id.zan)) as DocumentActionProvider
        actionProvider.setVoteClick(object : OnClickLister{

            override fun onClick() {

                if (UserManager.isLogin(this@DocumentReaderActivity)) {
                    // Only logged-in users can vote; on success the local count and flag change
                    // without asking the server for the new total.
                    ApiCommon.addVote(UserManager.getLoginName(this@DocumentReaderActivity), id, "document", object : Network.OnResponseBaseListener {
                        override fun onSuccess() {
                            isZan = true
                            // The count is parsed and incremented as text, for example "12"
                            // becomes "13".
                            zanCount = (zanCount.toInt() + 1).toString()
                            actionProvider.setVote(zanCount)
                            actionProvider.setVoteBg(isZan)
                        }

                        override fun onFailure(status: Int, msg: String) {
                            Toast.makeText(this@DocumentReaderActivity, status.toString() + msg, Toast.LENGTH_SHORT).show()
                        }

                        override fun onError(error: String) {
                            Toast.makeText(this@DocumentReaderActivity, error, Toast.LENGTH_SHORT).show()
                        }
                    })
                }

            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each focus change reapplies the count and voted flag, which keeps the provider in step after
     * the menu is recreated.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        actionProvider.setVote(zanCount)
        actionProvider.setVoteBg(isZan)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.share -> {
                // Sharing needs the same storage permission as downloading; without it, the tap is
                // consumed and only the permission request remains.
                permissionRequest()
                if (!isGetPermissions) {
                    return true
                }

                val activity = this

                RXAnalyties.onEvent(activity, item?.actionView, "SHARE")
                val shareMedias = arrayOf<SHARE_MEDIA>(
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE)
                val shareAction = ShareAction(activity).setDisplayList(*shareMedias)
                val description = name
                // image is always empty, so the thumbnail always comes from the launcher drawable.
                val image = ""
                val title = "融学教辅"
                shareAction.setShareboardclickCallback(object : ShareBoardlistener {
                    override fun onclick(snsPlatform: SnsPlatform, shareMedia: SHARE_MEDIA) {
                        val thumb: UMImage

                        if (image.isBlank()) {
                            thumb = UMImage(this@DocumentReaderActivity, R.drawable.ic_launcher_share)
                        } else {
                            thumb = UMImage(this@DocumentReaderActivity, image)
                        }
                        // For example, id 42 and column 7 give the H5 base URL followed by
                        // /h5/app/document/index.html?share=1&id=42&column_id=7.
                        val pageUrl = Network.getH5Url() + "/h5/app/document/index.html?share=1&id=$id&column_id=$columnId"
                        val umweb = UMWeb(pageUrl)
                        umweb.setDescription(description)
                        umweb.setTitle(title)
                        umweb.setThumb(thumb)

                        val mShareAction = ShareAction(this@DocumentReaderActivity)
                                .setPlatform(shareMedia)//传入平台
                                .withMedia(umweb)//分享内容

                        mShareAction.setCallback(object : UMShareListener {
                            override fun onStart(share_media: SHARE_MEDIA) {
                            }

                            // A successful share is reported to the server with the platform's
                            // name; all of that request's callbacks are empty.
                            override fun onResult(share_media: SHARE_MEDIA) {
                                ToastUtils.showToast(this@DocumentReaderActivity, "分享成功")
                                //接口
                                ApiApp.addShare(com.ixdalio.rx.utils.UserManager.getLoginName(this@DocumentReaderActivity),
                                        id, "document", share_media.toString() + "", object : Network.OnResponseBaseListener {
                                    override fun onSuccess() {}

                                    override fun onFailure(status: Int, msg: String) {}

                                    override fun onError(error: String) {}
                                })
                            }

                            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable?) {
                                if (throwable != null) {
                                    // A failure message containing "2008" gets its own toast and
                                    // returns early; every other error, or a null throwable, shows
                                    // the generic failure toast.
                                    if (throwable.message!!.contains("2008")) {
                                        ToastUtils.showToast(this@DocumentReaderActivity, "分享失败,未安装应用")
                                        return
                                    }
                                }
                                ToastUtils.showToast(this@DocumentReaderActivity, "分享失败")
                            }

                            override fun onCancel(share_media: SHARE_MEDIA) {

                            }
                        })

                        mShareAction.share()
                    }
                })
                shareAction.open()
            }

        }
        return super.onOptionsItemSelected(item)
    }

    inner class DownloadReceiver : BroadcastReceiver() {

        /**
         * Both actions re-read the stored item and refresh the button, so progress and completion
         * appear without reopening the page.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {

                "DOWNLOAD_IN_PROGRESS_ACTION", "DOWNLOAD_FINISHED_ACTION" -> {
                    downloadItem = Download.getDocumentDownloadItemById(id)
                    initDownloadStatus()
                }

            }

        }
    }


}
