package com.ixdalio.rx.activity

import android.os.Bundle
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import com.ixdalio.rx.network.course.CourseEntity
import com.ixdalio.rx.network.course.RecommendCourseResponse
import com.ixdalio.rx.network.user.MineCourseModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager

/** All courses of one home-page module (extras ModuleId, ModuleName), in one page. */
class CourseModuleListActivity : CourseListActivity() {
    override val from: String get() = "module|" + (intent.getStringExtra("ModuleId") ?: "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("ModuleName") ?: title
    }

    override fun request(page: Int, callback: RxCallback<MineCourseModel>) {
        if (page > 1) return
        Network.load(CourseListApi::class.java).module(UserManager.getLoginName(this), intent.getStringExtra("ModuleId") ?: "")
            .enqueue(object : RxCallback<RecommendCourseResponse>() {
                override fun onResponse(model: RecommendCourseResponse) {
                    model.module?.moduleName?.let { if (it.isNotEmpty()) title = it }
                    val list = model.module?.courseList?.map { CourseEntity(it.id ?: "", it.name ?: "").apply { image_url = it.imageUrl } }
                    showPage(1, list ?: emptyList(), false)
                }

                override fun onFailure(errorCode: Int, message: String) {
                    showPage(1, emptyList(), false)
                    ToastUtils.showToast(this@CourseModuleListActivity, message)
                }
            })
    }
}
