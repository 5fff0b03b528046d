/*
 * Shows the user's "me" page: a header with login name, real name and avatar, and a RecyclerView
 * list of one user-model row, the user-centre ads, document columns and plain labels. initData
 * rebuilds that list from cached user data, then starts two network requests whose callbacks patch
 * the same list and call notifyDataSetChanged. The adapter holds the fragment's own list object,
 * so every change to it shows up after a notify. setUserInfo fills the header views from
 * UserManager, and the list is rebuilt each time the page becomes visible.
 */
package com.ixdalio.rx.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.mediakit.MediaKit
import com.ixdalio.qx.R
import com.ixdalio.questionbank.activity.PaperListActivity
import com.ixdalio.rx.GlobalCache
import com.ixdalio.rx.activity.DocumentListActivity
import com.ixdalio.rx.activity.MyApplyActivity
import com.ixdalio.rx.activity.MyCourseActivity
import com.ixdalio.rx.activity.MyFavorActivity
import com.ixdalio.rx.activity.SettingActivity
import com.ixdalio.rx.activity.UserInfoSettingActivity
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.base.KBaseFragment
import com.ixdalio.rx.message.MessageCenterActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentColumn
import com.ixdalio.rx.network.questionbank.PaperType
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.DisplayUtil
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.RoundImageView
import com.longsichao.app.rx.base.image.BaseImage
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity

class UserFragment : KBaseFragment(), View.OnClickListener {
    companion object {
        fun newInstance(): UserFragment {
            return UserFragment()
        }
    }

    /**
     * A text row for the single-label layout; a null color leaves the TextView's current text
     * color as it is.
     */
    data class Label(val color: Int?, val size: Int, val text: String, val gravity: Int)

    /**
     * A heterogeneous adapter: the row type is chosen by the class of each item, and any item that
     * is not a UserModel, AdModel or DocumentColumn must be a non-null Label, because the bind
     * step casts it without a check.
     */
    class Adapter(val list: List<Any?>) : RecyclerView.Adapter<Adapter.ViewHolder>() {

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        }

        /**
         * Returns a layout resource id as the view type, so onCreateViewHolder can inflate that id
         * directly without a separate mapping.
         */
        override fun getItemViewType(position: Int): Int {
            val o = list[position]
            return when (o) {
                is UserModel -> R.layout.user_fragment_feature_list_layout
                is AdModel -> R.layout.user_fragment_item_ad
                is DocumentColumn -> R.layout.user_fragment_item_document
                else -> R.layout.user_fragment_item_single_label
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemView = holder.itemView
            when (val o = list[position]) {
                is UserModel -> {

                    // Both counters are reset first, so a row with a null count, or a recycled
                    // holder, never keeps numbers from an earlier bind.
                    itemView.findViewById<TextView>(R.id.course_count).text = "0 >"
                    itemView.findViewById<TextView>(R.id.message_count).text = "0 >"

                    val count = o.count

                    count?.let {
                        itemView.findViewById<TextView>(R.id.course_count).text = "${count.course} >"

                        // Only a positive message count is drawn in red through HTML; a zero count
                        // keeps the plain "0 >" set above.
                        if (count.message > 0) {
                            itemView.findViewById<TextView>(R.id.message_count).text = Html.fromHtml("<font color=red> ${count.message}</font> >")
                        }
                    }

                    // Each feature entry below does nothing unless UserManager reports a login;
                    // only the message entry further down opens without that check.
                    itemView.findViewById<ConstraintLayout>(R.id.userApplyLayout).setOnClickListener {
                        val context = it.context
                        if (UserManager.isLogin(context)) {
                            itemView.context.startActivity<MyApplyActivity>()
                        }
                    }

                    itemView.findViewById<ConstraintLayout>(R.id.course_layout).setOnClickListener {
                        val context = it.context
                        if (UserManager.isLogin(context)) {
                            itemView.context.startActivity<MyCourseActivity>()
                        }
                    }

                    itemView.findViewById<ConstraintLayout>(R.id.class_layout).setOnClickListener {
                        val context = it.context

                        if (UserManager.isLogin(context)) {
                            itemView.context.let {
                                // The web page path carries the user id, the login name and the
                                // platform id as path segments, in that order.
                                it.startActivity(Intent(it, WebActivity::class.java).putExtra("Url", "${Network.h5Url}#/m/classList/${UserManager.getUserId(it)}/${UserManager.getLoginName(it)}/${GlobalCache.getInstance().getPlatformId().toString()}"))
                            }
                        }
                    }

                    itemView.findViewById<ConstraintLayout>(R.id.exam_layout).setOnClickListener {
                        val context = it.context
                        if (UserManager.isLogin(context)) {
                            // The item view's context is cast to Activity, so this adapter must be
                            // hosted in an Activity context. The callback receives the chosen
                            // paper and the id of the clicked view.
                            PaperListActivity.startPaperListActivity(itemView.context as Activity, PaperType.Mock) { paper, id ->
                                val intent = Intent(itemView.context, WebActivity::class.java)
                                val h5Url = Network.h5Url
                                // A click on paper_button opens the review of the paper's last
                                // exam record; any other id starts the exam for the paper itself.
                                // Both URLs ask the page to hide its title bar.
                                if (id == R.id.paper_button) {
                                    intent.putExtra("Url", "${h5Url}#/m/exam/review/${UserManager.getUserId(context)}/${paper.lastExamRecordId}/${GlobalCache.getInstance().getPlatformId()}?title_bar_mode=none")
                                    context.startActivity(intent)
                                } else {
                                    intent.putExtra("Url", "${h5Url}#/m/exam/${UserManager.getUserId(context)}/${paper.id}/${GlobalCache.getInstance().getPlatformId()}?title_bar_mode=none")
                                    context.startActivity(intent)
                                }
                            }
                        }
                    }

                    itemView.findViewById<ConstraintLayout>(R.id.down_layout).setOnClickListener {
                        val context = it.context
                        if (UserManager.isLogin(context)) {
                            itemView.context.startActivity<MyFavorActivity>()
                        }
                    }

                    itemView.findViewById<ConstraintLayout>(R.id.message_layout).setOnClickListener {
                        itemView.context.startActivity<MessageCenterActivity>()
                    }
                }
                is AdModel -> {
                    BaseImage.showImage(o.imageUrl, itemView.findViewById<ImageView>(R.id.ad))

                    val width = DisplayUtil.getScreenWidth(itemView.context)
                    // The banner takes the full screen width and one fifth of it as height; for
                    // example, 1080 px wide gives 216 px tall.
                    val params = ConstraintLayout.LayoutParams(width, width / 5)

                    itemView.findViewById<ImageView>(R.id.ad).layoutParams = params

                    itemView.findViewById<ImageView>(R.id.ad).setOnClickListener {
                        WelcomeActivity.adClick(o, itemView.context)
                    }
                }
                is DocumentColumn -> {
                    itemView.findViewById<TextView>(R.id.name).text = o.name
                    itemView.setOnClickListener {
                        DocumentListActivity.start(itemView.context as Activity, column_id = o.id, type = o.type)
                    }
                }
                else -> {
                    val label = o as Label
                    label.color?.apply { itemView.findViewById<TextView>(R.id.tv).setTextColor(this) }
                    itemView.findViewById<TextView>(R.id.tv).text = label.text
                    itemView.findViewById<TextView>(R.id.tv).textSize = label.size.toFloat()
                    itemView.findViewById<TextView>(R.id.tv).gravity = label.gravity
                }
            }
        }
    }

    /**
     * Stays null until onViewCreated, which is why callbacks call it through ?. .
     */
    private var adapter: Adapter? = null

    /**
     * Shared with the adapter as the same object; index 0 is always the user-model row after
     * initData, which getUserInfo's success callback relies on when it replaces that slot.
     */
    private val list: MutableList<Any?> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_mine)
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                // Only the settings item is handled and reports the click as consumed; any other
                // item returns false.
                R.id.action_settings -> {
                    startActivity<SettingActivity>()
                    true
                }
                else -> false
            }
        }
        adapter = Adapter(list)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // onResume also calls initData through onFragmentVisibleChange, so the list is built again
        // once the fragment resumes.
        initData()
        requireView().findViewById<RelativeLayout>(R.id.top_user_layout).setOnClickListener(this)
    }

    private fun initData() {
        // Order matters: the header row goes first, then the ads, and the document columns are
        // appended later by getColumns.
        list.clear()

        list.add(UserModel().apply {
            // Seeds the header from the locally stored user, so the row has data before the
            // network reply arrives.
            userInfo = context?.let { UserManager.getUser(it) }
        })
        // The Me-tab ads follow the header; the document columns come after them.
        list.addAll(AdsUtil.userCenterAd)

        getUserInfo()
        getColumns()

        // Fills the header synchronously from cached values; getUserInfo calls it again once fresh
        // data is stored.
        setUserInfo()

        adapter?.notifyDataSetChanged()
    }

    private fun getUserInfo() {
        // No request is made when there is no context or the stored login name is empty.
        context?.let { UserManager.getLoginName(it) }?.let {
            if (!TextUtils.isEmpty(it)) {
                ApiUser.info(it, object : Network.OnResponseModelListener<UserModel> {
                    override fun onSuccess(model: UserModel?) {
                        // The reply can arrive after the fragment is detached; without this check,
                        // requireView and requireActivity would throw.
                        if (isAdded) {
                            context?.let { context ->
                                model?.userInfo?.let { userInfoModel ->
                                    UserManager.setUser(context, userInfoModel)
                                }

                            }

                            // Replaces the seeded header row with the server model; a null model
                            // leaves the cached row in place.
                            if (list.size > 0 && model != null) list[0] = model

                            setUserInfo()

                            adapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(status: Int, message: String) {
                        if (isAdded) {
                            // Status 2 is handled as a logout: the stored user is cleared,
                            // LOGOUT_ACTION is broadcast, media progress records are cleared, and
                            // the header is reset. Every failure status also shows its message in
                            // a Toast.
                            if (status == 2) {
                                context?.apply {
                                    UserManager.clearUser(this)
                                    sendBroadcast(Intent("LOGOUT_ACTION"))
                                }

                                // Any exception from clearing progress records is only printed, so
                                // the logout steps above still complete.
                                try {
                                    MediaKit.clearProgressRecord()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                setUserInfo()
                            }
                            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(message: String) {
                        if (isAdded) {
                            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    /** The document columns follow the header; each row opens its documents. */
    private fun getColumns() {
        // Without a context, an empty login name is sent; the second argument is always empty.
        ApiDocument.getColumns(context?.let { UserManager.getLoginName(it) } ?: "", "", object : Network.OnResponseListListener<DocumentColumn> {
            override fun onSuccess(list: List<DocumentColumn>?) {
                if (!isAdded) return
                // Old columns are removed before new ones are added, so overlapping replies from
                // repeated initData calls do not leave duplicate rows. Failure and error replies
                // are ignored and keep whatever columns are already listed.
                this@UserFragment.list.removeAll { it is DocumentColumn }
                list?.let { this@UserFragment.list.addAll(it) }
                adapter?.notifyDataSetChanged()
            }

            override fun onFailure(status: Int, message: String) {}
            override fun onError(message: String) {}
        })
    }

    override fun onResume() {
        super.onResume()
        // Treats every resume as the page becoming visible, which rebuilds the list and restarts
        // page tracking.
        onFragmentVisibleChange(true)
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)

        //如果炫耀ad有更新,就等我的页面显示的时候更新
        if (isVisible) {
            initData()
            context?.let {
                WelcomeActivity.getAdByNet(it)
            }

            // The page start here pairs with the page end in onPause, using the same page name for
            // both analytics calls.
            MobclickAgent.onPageStart("我的")
            RXAnalyties.onResume(activity, "我的")
        }
    }

    private fun setUserInfo() {

        val loginName = context?.let { UserManager.getLoginName(it) }

        // An empty or missing login name shows the logged-out state: a login prompt, no real name
        // and the default avatar.
        if (TextUtils.isEmpty(loginName)) {
            requireView().findViewById<TextView>(R.id.nick_name_tv).text = "快,点我登录"
            requireView().findViewById<TextView>(R.id.user_real_name).visibility = View.GONE
            requireView().findViewById<RoundImageView>(R.id.user_avatar).setImageResource(R.drawable.user_default_avatar)
        } else {
            requireView().findViewById<TextView>(R.id.nick_name_tv).text = context?.let {
                UserManager.getMobile(it)
                    .let { mobile ->
                        if (mobile.length > 10) {
                            return@let mobile.replaceRange(3, 7, "****")
                        } else {
                            return@let mobile
                        }
                    }
            }
            requireView().findViewById<TextView>(R.id.user_real_name).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.user_real_name).text = context?.let { UserManager.getRealName(it) }
            BaseImage.setAvatar(context?.let { UserManager.getAvatarUrl(it) }, requireView().findViewById<RoundImageView>(R.id.user_avatar))
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("我的")
        RXAnalyties.onPause(activity, "我的")
    }

    override fun onClick(v: View?) {
        context?.apply {
            // Clicks are ignored when not logged in; the view is compared by identity with the top
            // user layout, and any other view does nothing.
            if (UserManager.isLogin(this)) {
                when (v) {
                    requireView().findViewById<RelativeLayout>(R.id.top_user_layout) -> {
                        startActivity<UserInfoSettingActivity>()
                    }
                }
            }
        }
    }
}
