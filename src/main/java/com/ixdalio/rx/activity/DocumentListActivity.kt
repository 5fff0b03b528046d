/*
 * Shows a paged, sectioned list of documents for one category, fetched through
 * ApiDocument.getDocuments and shown by DocumentsListAdapter in a RecyclerView. Category id,
 * column id and type arrive as intent extras (see start). The first successful response fills in
 * the category name and builds the category picker fragment shown under the toolbar title. The
 * initial load, pull-to-refresh, tab switches and category picks all restart at page 1 through
 * getData, while scrolling to the end asks for the next page. While the activity is resumed, a
 * broadcast receiver keeps the adapter's download items current.
 */
package com.ixdalio.rx.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixdalio.qx.R
import com.ixdalio.qx.download.Download
import com.ixdalio.rx.fragment.DocumentListFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentColumn
import com.ixdalio.rx.network.document.DocumentModel
import com.ixdalio.rx.scan.ScanManager
import com.ixdalio.rx.utils.UserManager
import com.google.android.material.tabs.TabLayout
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_document_list.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast
import pub.devrel.easypermissions.EasyPermissions
import com.ixdalio.rx.extensions.registerAppReceiver

class DocumentListActivity : AppCompatActivity(), DocumentListFragment.OnFragmentInteractionListener, EasyPermissions.PermissionCallbacks {

    /**
     * Starts empty, so the first successful response supplies the name from the model; after that
     * onFragmentInteraction sets it.
     */
    private var categoryName: String = ""
    private var categoryId: String = ""
    private var columnId: String = ""
    /**
     * Last page loaded successfully, counted from 1.
     */
    private var pageOffset: Int = 1
    /**
     * Checked only by the scroll-triggered load; refresh, tab and category changes call getData
     * without looking at it.
     */
    private var isLoading = false
    /**
     * Stays null until the first successful response creates it, so taps on the toolbar title do
     * nothing before then.
     */
    private var documentListFragment: DocumentListFragment? = null
    /**
     * Either "paper" or "point", matching tab 0 and tab 1.
     */
    private var type = "paper"
    private var isExpand = false
    private var loginName: String? = null
    private var downloadReceiver: DownloadReceiver? = null
    private var documentsList = ArrayList<DocumentColumn>()
    private lateinit var adapter: DocumentsListAdapter

    /**
     * The same code is passed by permissionRequest and checked in onPermissionsGranted.
     */
    var requestLBSPermissionsCode: Int = 0
    var isGetPermissions = false
    private var params = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_list)
        initToolsBar()
        loginName = UserManager.getLoginName(this)
        //获取categoryId 以此获取数据
        categoryId = intent.getStringExtra(CATEGORY_ID) ?: ""
        columnId = intent.getStringExtra(COLUMN_ID) ?: ""
        type = intent.getStringExtra(TYPE) ?: "paper"
        // getStringExtra returns "" rather than null when start used its default, so the elvis
        // above lets an empty type through and this check catches it.
        if (TextUtils.isEmpty(type)) {
            type = "paper"
        }
        // The tab listener is attached further down, so this selection only changes the visible
        // tab and starts no fetch; the initial getData below already uses type "point".
        if (type == "point") {
            tab_layout.getTabAt(1)?.select()
        }
        //设置分类名字
        toolbar_title.text = categoryName
        toolbar_title.setOnClickListener {
            if (documentListFragment != null) {
                // Replaces the fragment into category_ll on every tap, then flips isExpand to show
                // or hide the container and swap the arrow icon.
                supportFragmentManager.beginTransaction().replace(R.id.category_ll, documentListFragment!!).commit()
                isExpand = !isExpand
                toolbar_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (isExpand) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp, 0)
                if (isExpand) {
                    category_ll.visibility = View.VISIBLE
                } else {
                    category_ll.visibility = View.GONE
                }
            }
        }

        //设置列表adapter
        adapter = DocumentsListAdapter(documentsList, categoryName, to_loading, object : OnRecyclerViewItemClickListener {
            // section indexes documentsList, a column, and position indexes that column's
            // children; their ids and names go to DocumentReaderActivity as extras.
            override fun onClick(section: Int, position: Int) {
                startActivity(
                        intentFor<DocumentReaderActivity>(
                                "id" to documentsList[section].children[position].id,
                                "columnId" to documentsList[section].id,
                                "categoryName" to categoryName,
                                "name" to documentsList[section].children[position].name
                        ))
            }
        })
        //设置列表布局
        val linearLayoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.adapter = adapter

        // 滑到列表末尾时加载下一页
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var lastVisibleItemPosition = 0
            var firstVisibleItemPosition = -1
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Loads the next page only when scrolling stops, no request is pending, the
                // adapter's last item is visible and the first is not, so a list that fits on one
                // screen does not page. Example: itemCount 20, last visible 19 and first visible
                // 12 give 19 + 1 == 20, so a request for pageOffset + 1 goes out.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        !isLoading &&
                        lastVisibleItemPosition + 1 == adapter.itemCount &&
                        firstVisibleItemPosition != 0) {
                    // The field is advanced only once the page arrives, so the next scroll-triggered
                    // load continues from the last loaded page.
                    getData(pageOffset + 1, categoryId)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Positions are refreshed on every scroll step and read when the state turns idle.
                lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
            }
        })
        //tab的点击效果
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Positions other than 0 and 1 leave type unchanged. In either case paging restarts at
            // 1 and columnId is cleared, so the request sends an empty column id.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> type = "paper"
                    1 -> type = "point"
                }
                pageOffset = 1
                columnId = ""
                swipe_refresh_container.isRefreshing = true
                getData(pageOffset, categoryId)
            }
        })

        // Shows the spinner for the initial load; onSuccess, onFailure and onError all turn it
        // off.
        swipe_refresh_container.isRefreshing = true
        getData(pageOffset, categoryId)
        swipe_refresh_container.setColorSchemeResources(R.color.colorPrimary)
        swipe_refresh_container.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Keeps the current type, column and category and reloads from page 1, which
                // replaces the list on success.
                pageOffset = 1
                getData(pageOffset, categoryId)
            }
        })
    }

    //初始化toolsBar
    private fun initToolsBar() {
        setSupportActionBar(tool_bar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.payment_ic_chevron_left)
    }


    /**
     * Download items are read again on each resume so that states changed while paused are shown.
     */
    override fun onResume() {
        super.onResume()
        adapter.downloadItems = Download.getDocumentDownloadItemsByTypeAndGroup(categoryName)
        adapter.notifyDataSetChanged()
        // Registered here and unregistered in onPause, so broadcasts arrive only while the
        // activity is in the foreground; the null check prevents a second registration.
        if (downloadReceiver == null) {
            downloadReceiver = DownloadReceiver()
            val filter = IntentFilter()
            filter.addAction("DOWNLOAD_IN_PROGRESS_ACTION")
            filter.addAction("DOWNLOAD_FINISHED_ACTION")
            registerAppReceiver(downloadReceiver, filter)
        }
        MobclickAgent.onPageStart("文档列表")
    }

    override fun onPause() {
        super.onPause()
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver)
            downloadReceiver = null
        }
        MobclickAgent.onPageEnd("文档列表")
    }

    inner class DownloadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                when (action) {
                    "DOWNLOAD_IN_PROGRESS_ACTION" -> {

                    }
                    "DOWNLOAD_FINISHED_ACTION" -> {

                    }
                }
                // Either action reads the download items for the current category name into the
                // adapter again.
                adapter.downloadItems = Download.getDocumentDownloadItemsByTypeAndGroup(categoryName)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called by DocumentListFragment when a category is chosen. It hides the picker, resets column
     * and paging, and loads page 1 of the new category.
     */
    override fun onFragmentInteraction(name: String, id: String) {
        category_ll.visibility = View.GONE
        toolbar_title.text = name
        this@DocumentListActivity.columnId = ""
        this@DocumentListActivity.pageOffset = 1
        this@DocumentListActivity.categoryId = id
        this@DocumentListActivity.categoryName = name
        adapter.categoryName = name
        getData(1, id)
        toolbar_title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0)
        isExpand = false
    }

    /**
     * The pageOffset parameter shadows the field, and the field takes this value only in
     * onSuccess, so a failed next-page load leaves it on the last good page.
     */
    private fun getData(pageOffset: Int, categoryId: String?) {
        isLoading = true
        ApiDocument.getDocuments(loginName
                , categoryId
                , columnId
                , type
                , pageOffset
                , object : Network.OnResponseModelListener<DocumentModel> {

            override fun onSuccess(model: DocumentModel?) {
                // Takes the name from the response and builds the picker fragment when either the
                // name or the id is still empty; the fragment is created once and then reused.
                if (TextUtils.isEmpty(this@DocumentListActivity.categoryName) || TextUtils.isEmpty(this@DocumentListActivity.categoryId)) {
                    this@DocumentListActivity.categoryName = model?.category?.name ?: ""
                    adapter.categoryName = categoryName
                    toolbar_title.text = this@DocumentListActivity.categoryName
                    if (documentListFragment == null)
                        documentListFragment = DocumentListFragment.newInstance(model?.category?.id ?: "", model?.category?.name
                                ?: "")
                }
                isLoading = false
                // Stored even when the page brings no columns, so the next scroll asks for the
                // page after it.
                this@DocumentListActivity.pageOffset = pageOffset
                val columns = model?.columns
                // Page 1 replaces the list; higher pages append their columns to it.
                if (pageOffset == 1) {
                    documentsList.clear()
                }
                if (columns != null && columns.size != 0) {
                    documentsList.addAll(columns)
                }
                // Read after categoryName may have been set above, so the download items match the
                // category being shown.
                adapter.downloadItems = Download.getDocumentDownloadItemsByTypeAndGroup(categoryName)
                adapter.notifyDataSetChanged()
                if (swipe_refresh_container.isRefreshing) {
                    swipe_refresh_container.isRefreshing = false
                }
            }


            // onFailure and onError are handled the same way: clear the loading flag, stop the
            // spinner and show the message.
            override fun onFailure(status: Int, message: String) {
                isLoading = false
                if (swipe_refresh_container.isRefreshing) {
                    swipe_refresh_container.isRefreshing = false
                }
                toast(message)
            }

            override fun onError(message: String) {
                isLoading = false
                if (swipe_refresh_container.isRefreshing) {
                    swipe_refresh_container.isRefreshing = false
                }
                toast(message)
            }
        })
    }

    companion object {
        const val CATEGORY_ID = "category_id"
        const val COLUMN_ID = "column_id"
        const val TYPE = "type"

        /**
         * Empty defaults are still passed as extras; onCreate turns an empty type into "paper".
         */
        fun start(context: Activity, category_id: String = "", column_id: String = "", type: String = "") {
            with(context) {
                context.startActivity(intentFor<DocumentListActivity>(CATEGORY_ID to category_id, COLUMN_ID to column_id, TYPE to type))
            }
        }
    }


    /**
     * If the permission is already held, it only sets the flag. Otherwise EasyPermissions asks the
     * user, and the answer comes back through onPermissionsGranted or onPermissionsDenied.
     */
    fun permissionRequest() {
        if (EasyPermissions.hasPermissions(this, *params)) {
            isGetPermissions = true
        } else {
            EasyPermissions.requestPermissions(this, "APP需要存储权限", requestLBSPermissionsCode, *params)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the results to EasyPermissions so it can call the callbacks below, then passes
        // the same arguments to ScanManager.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

        ScanManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == requestLBSPermissionsCode) {
            // Checks all of params again, so the flag is set only when every requested permission
            // is held.
            if (EasyPermissions.hasPermissions(this, *params)) {
                isGetPermissions = true
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Any denial clears the flag, whatever the request code.
        isGetPermissions = false
    }
}
