/*
 * Binds a two-level list of document columns and their child documents to a sectioned
 * RecyclerView, with one header per column and one row per child, and drives each row's download
 * control. The caller pushes the current download records through downloadItems, which rebinds
 * everything, and each row's holder then caches the record whose chapter_id and section_id match
 * its column and child. Tapping a finished row forwards to the listener. Tapping the download area
 * of any other row runs network and permission checks, then getDownloadData fetches the file URL
 * from the server and adds, starts or stops the download according to the cached status. The
 * mobile-network prompt dialog is kept in a field and reused across calls.
 */
package com.ixdalio.rx.activity

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixdalio.dialog.CommonDialogFragment
import com.ixdalio.dialog.DialogBuilder
import com.ixdalio.qx.R
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentChild
import com.ixdalio.rx.network.document.DocumentColumn
import com.ixdalio.rx.network.document.DocumentReadEntity
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.HttpUtil
import com.ixdalio.rx.utils.NetUtil
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter

import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.startActivity

/**
 * The loading view is shown while a download URL request is pending and hidden on each of its
 * responses; listener receives the section and the position inside that section for row taps and
 * for opening finished downloads.
 */
class DocumentsListAdapter(private var list: ArrayList<DocumentColumn>, var categoryName: String, private var loading: LinearLayout, private var listener: OnRecyclerViewItemClickListener) : SectionedRecyclerViewAdapter<DocumentsListAdapter.HeadViewHolder, DocumentsListAdapter.SectionItemViewHolder, DocumentsListAdapter.FooterViewHolder>() {
    private val formatter: SimpleDateFormat = SimpleDateFormat("yyyy_MM_dd_hh_mm_ss", Locale.CHINA)

    /**
     * Single prompt dialog shared by all rows; networkAlertDialog creates it on first use and
     * reuses it after that.
     */
    private var dialog: AlertDialog? = null

    var downloadItems: List<DownloadItem>? = null
        set(downloadItems) {
            field = downloadItems
           // Rebinds every row so each holder re-matches its record and refreshes its status text
           // and progress.
           notifyDataSetChanged()
        }

    /**
     * One section per column in list; each section holds that column's children.
     */
    override fun getSectionCount(): Int {
        return list.size
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): DocumentsListAdapter.SectionItemViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_document_list, parent, false)
        return SectionItemViewHolder(view)
    }

    override fun getItemCountForSection(section: Int): Int {
        return list[section].children.size
    }

    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup?, viewType: Int): DocumentsListAdapter.HeadViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_document_head_list, parent, false)
        return HeadViewHolder(view)
    }


    override fun onBindItemViewHolder(holder: DocumentsListAdapter.SectionItemViewHolder?, section: Int, position: Int) {
        val headEntity = list[section]
        val sectionItem = headEntity.children[position]
        holder?.itemView?.apply {
            findViewById<TextView>(R.id.document_name).text = sectionItem.name
            findViewById<TextView>(R.id.read_tv).text = sectionItem.reads
            findViewById<TextView>(R.id.size_tv).text = sectionItem.size
            findViewById<TextView>(R.id.download_tv).text = sectionItem.downs

            // Cleared first because holders are recycled; without this, a row with no matching
            // record would keep the previous row's record and status.
            holder.downloadItem = null
            downloadItems?.let { items ->
                for (item: DownloadItem in items) {
                    // Both ids are compared case-insensitively and the first match wins; with a
                    // null downloadItems the row stays unmatched and shows the default label.
                    if (headEntity.id.equals(item.chapter_id, true) && sectionItem.id.equals(item.section_id, true)) {
                        holder.downloadItem = item
                        break
                    }
                    holder.downloadItem = null
                }
            }

            // Defaults describe a row with no record: grey text, no background or padding, and a
            // visible icon. A status outside the branches below keeps these defaults.
            var text = "下载教辅"
            var color = ContextCompat.getColor(context, R.color.color_999999)
            findViewById<TextView>(R.id.download_tv2).backgroundDrawable = null
            findViewById<TextView>(R.id.download_tv2).setPadding(0, 0, 0, 0)
            // Visibility value for the icon: 0 is View.VISIBLE, and the finished branch sets 8,
            // which is View.GONE.
            var v = 0
            var resourceId = R.drawable.undownload
            when (holder.downloadItem?.status) {
                //未下载
                0 -> {
                    text = "未下载"
                }
                //下载中
                2 -> {
                    resourceId = R.drawable.pausedown
                    // Progress is download_size over total_size as a truncated percentage; for
                    // example, 512 of 2048 gives 0.25 × 100 = 25, shown as "25%". A total_size of
                    // 0 or less shows the plain downloading label instead.
                    text = when {
                        (holder.downloadItem!!.total_size) > 0 -> {
                            "${((holder.downloadItem!!.download_size.toFloat() / (holder.downloadItem!!.total_size)) * 100).toInt()}%"
                        }
                        else -> "下载中"
                    }

                }
                //下载完毕
                3 -> {
                    color = ContextCompat.getColor(context, R.color.colorPrimary)
                    findViewById<TextView>(R.id.download_tv2).backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.gray_solid_rectangle)
                    // Padding is in pixels and, with the grey background, gives the finished row's
                    // "open" label a button look.
                    findViewById<TextView>(R.id.download_tv2).setPadding(24, 16, 24, 16)
                    text = "打开"
                    v = 8

                }
                //等待下载
                1 -> {
                    text = "等待下载"
                    resourceId = R.drawable.waitingdown
                }

                //下载错误
                -1 -> {
                    text = "下载失败"
                    color = Color.RED
                }
            }
            // Icon, visibility, text and colour are set on every bind so a recycled row never
            // shows the state of another row.
            findViewById<ImageView>(R.id.download_button).setImageResource(resourceId)
            findViewById<ImageView>(R.id.download_button).visibility = v
            findViewById<TextView>(R.id.download_tv2).text = text
            findViewById<TextView>(R.id.download_tv2).setTextColor(color)


            findViewById<LinearLayout>(R.id.download_ll).setOnClickListener {
                when (holder.downloadItem?.status) {

                    3 -> {
                        // A finished download is opened through the same listener callback as a
                        // row tap.
                        listener.onClick(section, position)

                    }
                    else -> {
                        val utils = PreferenceUtils(context)
                        //检查当前网络
                        if (!NetUtil.isNetworkAvailable(context)) {
                            Toast.makeText(context, R.string.label_no_network, Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                        // On a mobile connection the user is warned. Unless mobile downloading is
                        // already allowed in preferences, the prompt dialog is shown and the tap
                        // stops here; accepting the prompt clicks this view again.
                        if (!NetUtil.isWifi(context)) {

                            /**
                             * 当前为移动网络弹出msg
                             */
                            Toast.makeText(context, context.getString(R.string.connection_change_to_mobile_tips), Toast.LENGTH_SHORT).show()
                            if (!utils.canUse3gDownload) {
                                /**
                                 * 弹出提示移动网络下非wifi,不能下载
                                 */
                                networkAlertDialog(context, findViewById(R.id.download_ll))
                                Toast.makeText(context, R.string.label_no_mobile_network_download, Toast.LENGTH_SHORT).show()
                                return@setOnClickListener
                            }
                        }

                        // The download request is made only if isGetPermissions is true right
                        // after permissionRequest returns; otherwise this tap ends without one.
                        val activity = context as DocumentListActivity

                        activity.permissionRequest()

                        if (activity.isGetPermissions) {
                            getDownloadData(context, headEntity.id, sectionItem, holder)
                        }
                        return@setOnClickListener
                    }
                }


            }
            // A tap anywhere else on the row reports its section and its position inside that
            // section.
            setOnClickListener {
                listener.onClick(section, position)
                return@setOnClickListener
            }

        }
    }

    /**
     * Does nothing for a logged-out user. Otherwise it asks the server for the document's read
     * entry with the "download" action, passing the column id as sectionId, and acts on the reply
     * while the loading view is shown.
     */
    fun getDownloadData(context: Context, sectionId: String, sectionItem: DocumentChild, holder: SectionItemViewHolder) {
        if (UserManager.isLogin(context)) {

            loading.visibility = View.VISIBLE
            val loginName = UserManager.getLoginName(context)
            ApiDocument.getDocumentRead(loginName, sectionItem.id, sectionId, "download", object : Network.OnResponseModelListener<DocumentReadEntity> {
                override fun onSuccess(model: DocumentReadEntity?) {
                    loading.visibility = View.GONE

                    model?.let {
                        // The returned URL is stored on the child so that the task built below
                        // downloads from it.
                        sectionItem.url = it.url
                        val itemView = holder.itemView
                        // A missing item counts as 0 (not downloaded). Status 3 matches no branch
                        // below, so it changes nothing; a failed item (-1) is started again.
                        val status: Int = holder.downloadItem?.status ?: 0
                        //检查当前网络
                        val utils = PreferenceUtils(context)
                        // Each branch updates the row's views directly for immediate feedback; the
                        // next downloadItems update rebinds them from the records.
                        when (status) {
                            //暂停
                            2 -> {
                                itemView.findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.download_button).setImageResource(R.drawable.waitingdown)
                                itemView.findViewById<TextView>(R.id.download_tv2).setText(R.string.chapter_list_wait_download)
                                // Status 2 calls Download.stop(), which takes no item, and shows
                                // the waiting label.
                                Download.stop()
                            }
                            //等待下载
                            1, -1 -> {
                                // The network is checked again because the reply arrives later and
                                // the connection may have changed. Unlike the tap handler, a
                                // blocked mobile download here only shows a toast, without the
                                // prompt.
                                if (!NetUtil.isNetworkAvailable(context)) {
                                    Toast.makeText(context, R.string.label_no_network, Toast.LENGTH_SHORT).show()
                                    return
                                }
                                if (!NetUtil.isWifi(context)) {
                                    if (!utils.canUse3gDownload) {
                                        Toast.makeText(context, R.string.label_no_mobile_network_download, Toast.LENGTH_SHORT).show()
                                        return
                                    }
                                }

                                itemView.findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.download_button).setImageResource(R.drawable.pausedown)
                                itemView.findViewById<TextView>(R.id.download_tv2).setText(R.string.chapter_list_downloading)
                                // Download.start runs on the shared thread pool, off the main
                                // thread. Exceptions are printed and swallowed, so the row keeps
                                // its downloading label.
                                HttpUtil.getThreadPoolExecutor().execute {
                                    try {
                                        holder.downloadItem?.let {
                                            Download.start(it)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            //未下载
                            0 -> {
                                itemView.findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                itemView.findViewById<ImageView>(R.id.download_button).setImageResource(R.drawable.waitingdown)
                                itemView.findViewById<TextView>(R.id.download_tv2).setText(R.string.chapter_list_wait_download)
                                try {
                                    //下载
                                    val downloadTask = DownloadItem().apply {
                                        this.status = 1
                                        title = sectionItem.name
                                        type = "document"
                                        group_title = categoryName
                                        download_url = sectionItem.url
                                        chapter_id = sectionId
                                        section_id = sectionItem.id
                                    }
                                    // If Download.add rejects the task, the row reverts to the
                                    // not-downloaded look and the holder drops its record. On
                                    // success the holder keeps the task, so the next tap sees
                                    // status 1 and starts it.
                                    if (!Download.add(downloadTask)) {
                                        itemView.findViewById<ImageView>(R.id.download_button).visibility = View.VISIBLE
                                        itemView.findViewById<ImageView>(R.id.download_button).setImageResource(R.drawable.undownload)
                                        itemView.findViewById<TextView>(R.id.download_tv2).text = context.resources.getText(R.string.chapter_list_undownload)
                                        holder.downloadItem = null
                                    } else {
                                        holder.downloadItem = downloadTask
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }
                }

                override fun onFailure(status: Int, message: String) {

                    loading.visibility = View.GONE
                    // Server status 1 opens a two-button dialog; every other status only shows the
                    // message in a toast.
                    when (status) {
                        1 -> {
                            // The literal "(1)" is removed from the server message before it is
                            // shown.
                            val dialogBuilder = DialogBuilder().setMessage(message.replace("(1)", "")).setPositiveText("赚金币").setNegativeText("算了吧")
                            CommonDialogFragment.newInstance(dialogBuilder).apply {
                                setFragmentInteractionListener(object : CommonDialogFragment.OnFragmentInteractionListener() {
                                    override fun onDialogPositiveClick() {
                                        super.onDialogPositiveClick()
                                        // The positive button fetches the user's info and opens
                                        // its virtualSystem rule page in WebActivity; a missing
                                        // virtualSystem shows an error toast instead.
                                        if (!TextUtils.isEmpty(loginName)) {

                                            ApiUser.info(loginName!!, object : Network.OnResponseModelListener<UserModel> {
                                                override fun onSuccess(model: UserModel?) {
                                                    val virtualSystem = model?.virtualSystem

                                                    virtualSystem ?: let {
                                                        Toast.makeText(context, "异常,请稍后再试.", Toast.LENGTH_SHORT).show()
                                                        return
                                                    }

                                                    // appendQueryParameter adds login_name encoded and
                                                    // keeps any query parameters the rule URL already
                                                    // has.
                                                    val url = Uri.parse(virtualSystem.rule).buildUpon().appendQueryParameter("login_name", UserManager.getLoginName(context)).build().toString()
                                                    context.startActivity<WebActivity>("Url" to url)
                                                }

                                                override fun onFailure(status: Int, message: String) {
                                                    Toast.makeText(holder.itemView.context, message, Toast.LENGTH_SHORT).show()
                                                }

                                                override fun onError(message: String) {
                                                    Toast.makeText(holder.itemView.context, message, Toast.LENGTH_SHORT).show()
                                                }
                                            })
                                        }
                                    }
                                })
                                // Shown through the activity's fragment manager, so here too
                                // context must be a DocumentListActivity.
                                show((context as DocumentListActivity).supportFragmentManager, "dialog")
                            }
                        }
                        else -> {
                            ToastUtils.showToast(context, message)
                        }
                    }
                }

                override fun onError(message: String) {
                    ToastUtils.showToast(context, message)
                    loading.visibility = View.GONE
                }
            })
        }
    }



    /**
     * 当前为移动网络时弹出是否允许下载的提醒
     */
    fun networkAlertDialog(context: Context, button: LinearLayout) {
        // Inflated without a parent because it becomes the dialog's whole content.
        val config = LayoutInflater.from(context).inflate(R.layout.dialog_commit, null)
        (config.findViewById(com.ixdalio.app.zyjnts.lu.jinan.R.id.dialog_commit_button) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val utils = PreferenceUtils(context)
                utils.saveCanUse3gDownload(true)
                // Confirming stores permission for mobile downloads and clicks the row's download
                // area again, which now passes the mobile check and goes on to the permission and
                // download steps.
                button.performClick()
                if (dialog != null) {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                }
            }
        })
        (config.findViewById(com.ixdalio.app.zyjnts.lu.jinan.R.id.dialog_cancel_im) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog!!.dismiss()
            }
        })
        val message = config.findViewById(com.ixdalio.app.zyjnts.lu.jinan.R.id.dialog_commit_message) as TextView

        message.text = "当前网络为2G/3G/4G\n是否确定开启允许下载?"
        // Created once and reused; if it is already showing, only its content is replaced.
        if (dialog == null) {
            dialog = AlertDialog.Builder(context).create()
        }
        if (!dialog!!.isShowing) {
            dialog!!.show()
        }
        // Content is set after show because an AlertDialog builds its own layout when first shown,
        // which would replace content set earlier.
        dialog!!.setContentView(config)
        // Touches outside the dialog do not dismiss it, so the user must confirm or cancel.
        dialog!!.setCanceledOnTouchOutside(false)
    }

    override fun onBindSectionHeaderViewHolder(holder: DocumentsListAdapter.HeadViewHolder?, section: Int) {
        holder?.itemView?.apply {
            findViewById<TextView>(R.id.tv_head).text = list[section].name
        }
    }

    /**
     * Footers are turned off for every section, so the footer create and bind methods below are
     * not used for display.
     */
    override fun hasFooterInSection(section: Int): Boolean {
        return false
    }

    override fun onBindSectionFooterViewHolder(holder: DocumentsListAdapter.FooterViewHolder?, section: Int) {
    }

    override fun onCreateSectionFooterViewHolder(parent: ViewGroup?, viewType: Int): DocumentsListAdapter.FooterViewHolder? {
        return null
    }


    inner class HeadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class SectionItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holds the record matched during bind or the task added in getDownloadData; null means no
         * download exists for this row.
         */
        var downloadItem: DownloadItem? = null

    }

    inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
