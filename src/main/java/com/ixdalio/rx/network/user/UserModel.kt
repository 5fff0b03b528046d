/*
 * Describes the user response that Gson fills in: profile details, enabled platforms, activity
 * counts, a virtual coin record and linked accounts. Each part is a nested class reached through a
 * nullable field of UserModel. Annotated properties read the JSON key named in SerializedName,
 * which often differs from the property name. So when a server key changes, the annotation must
 * change, not the property.
 */
package com.ixdalio.rx.network.user

import com.ixdalio.rx.network.BaseModel
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class UserModel : BaseModel() {
    @SerializedName("user_info")
    var userInfo: UserInfoModel? = null

    class UserInfoModel() {
        @SerializedName("idcard")
        var idCard: String? = null

        @SerializedName("need_update")
        var isNeedUpdate = false

        @SerializedName("is_mobile_valid")
        var isMobileValid = false

        @SerializedName("is_internal")
        var isInternal = false

        @SerializedName("login_name")
        var loginName: String? = ""

        @SerializedName("nick_name")
        var nickName: String? = ""

        /**
         * When the key is missing, sex keeps this "M" default, because UserInfoModel has a
         * no-argument constructor that runs the initializers.
         */
        @SerializedName("sex")
        var sex: String? = "M"

        @SerializedName("mobile")
        var mobile: String? = ""

        @SerializedName("real_name")
        var realName: String? = ""

        @SerializedName("avatar_url")
        var avatarUrl: String? = ""

        @SerializedName("email")
        var email: String? = ""

        @SerializedName("signature")
        var signature: String? = ""

        @SerializedName("tags")
        var tags: String? = ""

        @SerializedName("active_platform")
        var activePlatform: String? = ""

        @SerializedName("id")
        var id: String? = ""

        @SerializedName("platform_ids")
        var platform: List<PlatformIdsModel>? = ArrayList()

        @SerializedName("craftStr")
        var jobTypeStr: String? = ""

        /**
         * 是否需要收集人脸
         */
        @SerializedName("isGatherFace")
        var isGatherFace: Int = 0

        /**
         * 是否更新头衔
         */
        @SerializedName("isUpdateTitle")
        var isUpdateTitle: Boolean = false

        @SerializedName("account_list")
        var accountList: ArrayList<AccountList>? = arrayListOf()

        /**
         * With default settings Gson skips null fields, so the JSON string lists only the
         * properties that hold values.
         */
        override fun toString(): String {
            return Gson().toJson(this)
        }
    }

    /**
     * ifOpen is read as an integer and stays 0 if the key is absent.
     */
    class PlatformIdsModel() {
        @SerializedName("if_open")
        var ifOpen = 0

        @SerializedName("platform_id")
        var platformId: String? = null

        @SerializedName("platform_name")
        var platformName: String? = null
    }

    @SerializedName("count")
    var count: CountModel? = null

    class CountModel() {
        @SerializedName("courses")
        var course = 0

        @SerializedName("classNum")
        var classNum = 0

        @SerializedName("plans")
        var plan = 0

        @SerializedName("favors")
        var favor = 0

        @SerializedName("messages")
        var message = 0

        @SerializedName("examNum")
        var examNum = 0
    }

    @SerializedName("virtual_system")
    var virtualSystem : VirtualSystem?= null

    /**
     * With no SerializedName, each property name, such as is_clock_in, is itself the JSON key.
     */
    class VirtualSystem{
        var coin = 0

        var days = 0

        var invite: String? = null

        var invitations = 0

        var is_clock_in = false

        var today_coin = 0

        var invite_coin = 0

        var rule : String?= null

    }
    /**
     * Also matched by property name. Gson fills these fields directly rather than through the
     * constructor.
     */
    data class AccountList(
        var id:String,
        var login_name:String,
        var nick_name:String?,
        var avatar_url:String?)
}
