/*
 * Shows and edits the signed-in user's profile: avatar, nickname, login name or mobile, gender,
 * signature, job type, active platform and linked accounts. Values are read from UserManager in
 * initData and again in each onResume, so a change saved to UserManager appears the next time the
 * screen is refilled. A row click either opens another screen, opens a picker dialog, or starts an
 * ApiUser request. Successful responses store the returned UserInfoModel through
 * UserManager.setUser. Avatar and job type updates then call onResume directly to redraw, while
 * gender and platform updates change their label before the request is sent.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.NetUtil
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.RoundImageView
import com.ixdalio.rx.view.SelectGenderView
import com.ixdalio.rx.view.SelectPlatformView
import com.longsichao.app.rx.base.image.BaseImage
import com.longsichao.app.rx.base.image.OnImageResultListener
import com.umeng.analytics.MobclickAgent

/**
 * Fills the BaseActivity hooks below and uses the context, commonTitleTv, showLoading and
 * hideLoading it inherits.
 */
class UserInfoSettingActivity : BaseActivity() {
    /**
     * Applied to the avatar view in initViewData before the URL-based avatar load, and only when
     * non-null.
     */
    private var bitmap: Bitmap? =null
    /**
     * 0 for the male choice and 1 for female, as set by the gender dialog callbacks. Before the
     * dialog opens it is recomputed from the label text, so the dialog starts on the value shown.
     */
    internal var gender : Int = 0
    /**
     * Mutable copy of UserManager's platform list, rebuilt by each initPlatform call and handed to
     * SelectPlatformView as its choices.
     */
    internal var platforms : MutableList<UserModel.PlatformIdsModel>? =null
    override fun getLayoutId(): Int {
        return R.layout.activity_userinfo_setting
    }

    override fun initTitleBar() {

    }

    override fun initSubView() {

    }
    /**
     * Active platform id, read from UserManager in initPlatform and overwritten by the dialog
     * callback just before switchPlatform sends it.
     */
    internal  var curPlatformId: String?=null
    /**
     * The login name decides the path: when it is empty, only a toast and the default avatar are
     * shown; otherwise the labels and platform row are filled. Click handlers are attached in both
     * cases, and every handler except the job type row checks isLogin itself.
     */
    override fun initData() {
        // Guards the inherited title view before setting the page title.
        if(commonTitleTv!= null) {
            commonTitleTv.setText("个人中心")
        }

        if (TextUtils.isEmpty(UserManager.getLoginName(context))) {
            ToastUtils.showToast(context, getString(R.string.userinfo_is_null_lable))
            findViewById<RoundImageView>(R.id.user_header_image).setBackgroundResource(R.drawable.user_default_avatar)
        } else {
            initViewData()
            initPlatform()
        }

        setupClick()

    }

    /**
     * Copies each stored field into its view. The nickname, gender, signature and mobile text pass
     * through Tool.getStringButNum before display. It runs from initData and from every onResume,
     * so it only sets text, images and visibility and can be repeated.
     */
    private fun initViewData(){
        if(bitmap != null){
            findViewById<RoundImageView>(R.id.user_header_image).setImageBitmap(bitmap)
        }
        BaseImage.setAvatar(UserManager.getAvatarUrl(context), findViewById<RoundImageView>(R.id.user_header_image))

        val nicknameLabel = findViewById<TextView>(R.id.nickname_label)
        nicknameLabel.setText(Tool.getStringButNum(UserManager.getNickName(context)))

        // Internal users see their login name in the username row. Everyone else sees their mobile
        // number there, which also fills the separate mobile row.
        if (UserManager.isInternal(context)) {
            val usernameLabel = findViewById<TextView>(R.id.username_label)
            usernameLabel.setText(UserManager.getLoginName(context))
        } else {
            val usernameLabel = findViewById<TextView>(R.id.username_label)
            usernameLabel.setText(UserManager.getMobile(context))
        }
        val sexLabel = findViewById<TextView>(R.id.sex_label)
        sexLabel.setText(Tool.getStringButNum(Tool.getUserGender(UserManager.getSex(context))))

        val signtitleLabel = findViewById<TextView>(R.id.signtitle_label)
        signtitleLabel.setText(Tool.getStringButNum(UserManager.getSignature(context)))

        val mobileLabel = findViewById<TextView>(R.id.mobile_label)
        mobileLabel.setText(Tool.getStringButNum(UserManager.getMobile(context)))

        // accountList only decides whether the switch-account row is shown: null or empty hides
        // it.
        val  accountList =UserManager.getUser(this).accountList
        //获取职业信息
        val jobTypeContent = findViewById<TextView>(R.id.job_type_content)
        jobTypeContent.setText(UserManager.getUser(this).jobTypeStr)

        if(accountList==null || accountList.isEmpty()){
            val layout = findViewById<RelativeLayout>(R.id.sub_service_account)
            layout.visibility = View.GONE
        }

    }
    /**
     * The platform row is hidden first and shown again only when there is more than one platform,
     * so a user with a single platform never sees the picker. The label gets the name whose
     * platformId equals the active id. If several entries match, the last one wins; with no match
     * the label is set to null.
     */
    private fun initPlatform(){
        platforms =UserManager.getPlatform(context).toMutableList()
        val layout = findViewById<RelativeLayout>(R.id.sub_service_platform)
        layout.visibility = View.GONE
        if(platforms !=null && platforms!!.size>1) {
            val layout = findViewById<RelativeLayout>(R.id.sub_service_platform)
            layout.visibility = View.VISIBLE
            curPlatformId = UserManager.getActivePlatform(context)
            var platform:String? = null
            platforms!!.forEach {
                // Kotlin's String?.equals is null-safe: a null active id matches only a null
                // platformId, and the call never throws.
                if( curPlatformId.equals(it.platformId))
                    platform =it.platformName
            }
            val platformLabel = findViewById<TextView>(R.id.platform_label)
            platformLabel.text = platform
        }
    }

    /**
     * Registers one listener per row. The nickname and signature rows open UserInfoChanegActivity
     * with a changeType code, while gender and platform are changed in place through dialogs.
     */
    private fun setupClick(){

        findViewById<RelativeLayout>(R.id.sub_service_user).setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View) {
                if (UserManager.isLogin(context)) {
                    // Only the first string in the gallery result is sent to updateAvatar; an
                    // empty result is just logged.
                    BaseImage.openGalleryForAvatar(context, object : OnImageResultListener {
                        override fun OnImageResult(result: List<String>) {
                            if(!result.isEmpty()) {
                                this@UserInfoSettingActivity.updateAvatar(result.get(0))
                            }else{
                                Log.d("UserInfoSettingActivity", "OnImageResult: no result" )
                            }
                        }
                    })

                }
            }
        })


        findViewById<RelativeLayout>(R.id.sub_service_nickname).setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View) {
                if (UserManager.isLogin(context)) {
                    // The value is passed unchanged as the changeType extra to the editor screen.
                    jumpChangeActivity(9995)
                }
            }
        })

        findViewById<RelativeLayout>(R.id.sub_service_platform).setOnClickListener( object:View.OnClickListener {
            override fun onClick(v: View) {
                if (UserManager.isLogin(context)) {
                    // The dialog receives the current id and the list so it can mark the
                    // selection. Its callback updates the label and curPlatformId first, then
                    // sends the new id.
                    SelectPlatformView(this@UserInfoSettingActivity,curPlatformId,platforms,object : SelectPlatformView.OnPlatformChangeListener{
                        override fun onPlatformChange(platformName: String?, platformId: String?) {
                            val platformLabel = findViewById<TextView>(R.id.platform_label)
                            platformLabel.text = platformName
                            curPlatformId = platformId
                            switchPlatform(curPlatformId)
                        }

                    }).show()

                }
            }
        })

        findViewById<RelativeLayout>(R.id.sub_service_sex).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View) {
                if (UserManager.isLogin(context)) {
                    val view = findViewById<TextView>(R.id.sex_label)
                    val s: String = view.text.toString()
                    // Tool.getUserGenderRes maps the displayed text back to the dialog's starting
                    // choice.
                    gender = Tool.getUserGenderRes(s)

                    SelectGenderView(this@UserInfoSettingActivity, gender, object : SelectGenderView.OnGenderChangeListener {
                        override fun onMaleChecked() {
                            gender = 0
                            val sexLabel = findViewById<TextView>(R.id.sex_label)
                            sexLabel.setText("男")
                            // The label is updated before requestCharge runs, so the screen
                            // changes without waiting for the server.
                            requestCharge("男")
                        }

                        override fun onFemaleChecked() {
                            gender = 1
                            val sexLabel = findViewById<TextView>(R.id.sex_label)
                            sexLabel.setText("女")
                            requestCharge("女")
                        }
                    }
                    ).show()
                }
            }
        })

        findViewById<RelativeLayout>(R.id.sub_service_signtitle).setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View) {
                if (UserManager.isLogin(context)) {
                    jumpChangeActivity(9992)
                }
            }
        })

        findViewById<RelativeLayout>(R.id.job_type_layout).setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View) {
                // Request code 512 ties the picker's result to the check in onActivityResult.
                // Unlike the other rows, this one is not gated on isLogin.
                startActivityForResult(Intent(this@UserInfoSettingActivity,JobTypeActivity::class.java),512)
            }
        })

        findViewById<RelativeLayout>(R.id.sub_service_mobile).setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View) {
                if (UserManager.isLogin(context)) {
                    startActivity(Intent(this@UserInfoSettingActivity, MobileChangeActivity::class.java))
                }
            }
        })

        findViewById<RelativeLayout>(R.id.sub_service_account).setOnClickListener(object:View.OnClickListener {

            override fun onClick(v: View) {
                if (UserManager.isLogin(context)) {
                    startActivity(Intent(this@UserInfoSettingActivity, SwitchAccountActivity::class.java))
                }
            }
        })
    }

    /**
     * Starts page tracking in both analytics services, paired with the end calls in onPause. When
     * a login name is present, it reloads the avatar, labels and platform row from UserManager.
     * This is how changes saved by other screens, or by the update callbacks here, become visible.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("个人信息设置页")
        RXAnalyties.onResume(this, "个人信息设置页")
        if (TextUtils.isEmpty(UserManager.getLoginName(context))) {

        } else {
            BaseImage.setAvatar(UserManager.getAvatarUrl(context), findViewById<RoundImageView>(R.id.user_header_image))
            initViewData()
            initPlatform()
        }

    }

    /**
     * Only request 512 is handled. A non-null JOB_TYPE extra is sent as the new job type id. A
     * result with no data gives null through the safe call and is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("onActivityResult", "$requestCode $resultCode")
        if( requestCode == 512){
            var stringExtra: String? = data?.getStringExtra("JOB_TYPE")
            if(stringExtra!=null){
                updateJobType(stringExtra)
            }
        }
    }

    /**
     * Shows the header progress bar, sends the id with the login name, and hides the bar in every
     * callback. On success, a non-null user model replaces the stored user and onResume is called
     * directly to redraw the job label. onFailure and onError only log and toast the message.
     */
    private fun updateJobType(jobTypeId: String){
        findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.VISIBLE
        ApiUser.updateJobType(UserManager.getLoginName(context), jobTypeId, object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
            override fun onSuccess(result: UserModel.UserInfoModel?) {
                findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.GONE
                if (result != null) {
                    UserManager.setUser(context, result)
                }
                onResume()
            }

            override fun onFailure(errorNo: Int, strMsg: String) {
                Log.d("UserInfoSettingActivity", "onFailure: $errorNo $strMsg" )
                findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.GONE
                ToastUtils.showToast(context, strMsg)
            }

            override fun onError(error: String) {
                Log.d("UserInfoSettingActivity", "onError: $error" )
                findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.GONE
                ToastUtils.showToast(context, error)
            }

        })
    }

    /**
     * Closes the page timing opened in onResume, using the same page name string.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("个人信息设置页")
        RXAnalyties.onPause(this, "个人信息设置页")
    }

    /**
     * Re-checks isLogin even though both callers already did, then starts the editor with type as
     * the changeType extra.
     */
    private fun jumpChangeActivity(type: Int) {

        if (UserManager.isLogin(context)) {
            val intent = Intent(this, UserInfoChanegActivity::class.java)
            intent.putExtra("changeType", type)
            startActivity(intent)
        }
    }

    /**
     * Same flow as updateJobType, using the string from the gallery: progress bar on, request, bar
     * off in each callback. On success it stores the returned user and redraws through onResume.
     */
    internal fun updateAvatar(avatar: String){

        findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.VISIBLE
        ApiUser.updateAvatar(UserManager.getLoginName(context), avatar, object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
            override fun onSuccess(result: UserModel.UserInfoModel?) {
                findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.GONE
                if (result != null) {
                    UserManager.setUser(context, result)
                }
                onResume()

              }

            override fun onFailure(errorNo: Int, strMsg: String) {
                Log.d("UserInfoSettingActivity", "onFailure: $errorNo $strMsg" )
                findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.GONE
                ToastUtils.showToast(context, strMsg)
            }

            override fun onError(error: String) {
                Log.d("UserInfoSettingActivity", "onError: $error" )
                findViewById<ProgressBar>(R.id.user_header_pb).visibility = View.GONE
                ToastUtils.showToast(context, error)
            }

        })
    }

    /**
     * When Tool.isTwoStringEqual reports the text equal to "男", the server code is "M"; any other
     * text, including "女", gives "F". With no network it only toasts and sends nothing. It uses
     * the base showLoading and hideLoading rather than the header progress bar. On success it
     * stores the user without redrawing, since the label was already changed.
     */
    internal  fun requestCharge(sex : String) {
        var value = if (Tool.isTwoStringEqual("男", sex)) "M" else "F"
        if (NetUtil.isNetworkAvailable(context)) {
            showLoading()
            ApiUser.updateSex(UserManager.getLoginName(context), value, object:Network.OnResponseModelListener<UserModel.UserInfoModel>{
                override fun onSuccess(result: UserModel.UserInfoModel?) {
                    hideLoading()
                    if (result != null) {
                        UserManager.setUser(context, result)
                    }
                }

                override fun onFailure(errorNo: Int, strMsg: String) {
                    Log.d("UserInfoSettingActivity", "onFailure: $errorNo $strMsg" )
                    hideLoading()
                    ToastUtils.showToast(context, strMsg)
                }

                override fun onError(error: String) {
                    Log.d("UserInfoSettingActivity", "onError: $error" )
                    hideLoading()
                    ToastUtils.showToast(context, error)
                }

            })
        } else {
            ToastUtils.showToast(context, R.string.net_unavailable)
        }
    }

    /**
     * Sends the chosen platform id after a network check, with no progress indicator. On success
     * the returned user is stored without a redraw; on failure or error the message is logged and
     * shown as a toast.
     */
    internal  fun switchPlatform(platformId :String?) {
        if (NetUtil.isNetworkAvailable(context)) {
                ApiUser.updatePlatform(UserManager.getLoginName(context), platformId, object: Network.OnResponseModelListener<UserModel.UserInfoModel>{
                    override fun onSuccess(result: UserModel.UserInfoModel?) {
                        if (result != null) {
                            UserManager.setUser(context, result)
                        }
                    }

                    override fun onFailure(errorNo: Int, strMsg: String) {
                        Log.d("UserInfoSettingActivity", "onFailure: $errorNo $strMsg" )
                        ToastUtils.showToast(context, strMsg)
                    }

                    override fun onError(error: String) {
                        Log.d("UserInfoSettingActivity", "onError: $error" )
                        ToastUtils.showToast(context, error)
                    }

                })
        } else {
            ToastUtils.showToast(context, R.string.net_unavailable)
        }
    }
    companion object {
        private val TAG = "UserInfoSettingActivity"
    }
}
