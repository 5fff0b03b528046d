/*
 * Exposes app-wide hooks as reassignable lambdas whose defaults describe a logged-out user, plus
 * helpers for subject sync and list display. toSaveUserSubject posts the stored subject only while
 * no last user is recorded, and postSubject skips the request for a blank userId. dealSubjectData
 * flattens two category levels into one list.
 */
package com.ixdalio.questionbank

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import com.ixdalio.questionbank.utils.PreferenceUtil
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.CategoryListModel

/**
 * 未登录：userId = "",nickName = "",avatar= ""
 * 登录了：userId不为空，
 */
var userId: () -> String = {
    ""
}
var userNickName: () -> String = {
    ""
}
var userAvatar: () -> String = {
    ""
}

/**
 * 是否登录
 */
var isLogin: (Activity) -> Boolean = {
    false
}
/**
 * The default ignores ad clicks until a handler is assigned.
 */
var adClick: (AdModel, Activity) -> Unit = { _, _ ->

}

/**
 * 主要存入上一次登录的用户,
 */
fun toSaveUserSubject(context: Context?) {
    val preferenceUtil = PreferenceUtil(context)
    val mSubjectId = preferenceUtil.getSubjectId()
    if (preferenceUtil.getLastUser().isBlank()) {
        //如果记录的lastUser为空,则说明是首次进入,则直接提交接口去纠正信息
        postSubject(mSubjectId)
        preferenceUtil.saveLastUser(userId())
    }
}

/**
 * 保存科目ID到服务器
 */
fun postSubject(mSubjectId: String) {
    // Success and failure are only logged, so callers get no result either way.
    if (userId().isNotBlank()) {
        ApiQuestionBank.saveUserSubject(mSubjectId, {
            Log.d("saveSubjectId", "提交网络，保存成功$mSubjectId")

        }, { errorCode, message ->
            Log.d("saveSubjectId", "$errorCode $message")
        })
    }
}

/**
 * 显示或隐藏数据
 */
fun showDataOrNot(
    dataView: View,
    noDataTip: TextView,
    isShow: Boolean,
    tips: String = ""
) {
    dataView.visibility = if (isShow) View.VISIBLE else View.GONE
    noDataTip.visibility = if (!isShow) View.VISIBLE else View.GONE
    noDataTip.text = tips
    // Only the exact no-data string gets the empty icon; any other non-empty tip gets the network
    // icon, and an empty tip keeps the drawable set before.
    if (tips == noDataTip.context.getString(R.string.no_data_tips)) {
        noDataTip.setCompoundDrawablesWithIntrinsicBounds(
            0,
            R.drawable.ic_no_data,
            0,
            0
        )
    } else if (tips != "") {
        noDataTip.setCompoundDrawablesWithIntrinsicBounds(
            0,
            R.drawable.ic_network_wrong,
            0,
            0
        )
    }
}

/**
 * 把中间科目处理成一维
 */
fun dealSubjectData(middleCategories: List<CategoryListModel>): List<CategoryListModel> {
    val result = ArrayList<CategoryListModel>()
    var hasThirdSub = false
    // Each middle item is flagged and followed by its children: A[a1,a2], B[] gives A, a1, a2, B,
    // with A.hasThirdSub true and B.hasThirdSub false. The input objects are changed in place.
    middleCategories.forEach {
        hasThirdSub = it.list.isNotEmpty()
        it.isMiddleSub = true
        it.hasThirdSub = hasThirdSub
        result.add(it)
        it.list.forEach { ite ->
            result.add(ite)
        }
    }
    return result
}

/**
 * The default builds a new Application on each call unless it is reassigned.
 */
var appApplication: () -> Application = {
    Application()
}
