package com.ixdalio.qx

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.AppTestSupport.launch
import com.ixdalio.qx.AppTestSupport.nextStarted
import com.ixdalio.qx.AppTestSupport.useServer
import com.ixdalio.qx.AppTestSupport.waitUntil
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.activity.*
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlanScratchTmpTest {
    @Test
    fun flow() {
        val srv = useServer()
        PlanModuleKotlin.planToken = object : PlanModuleKotlin.PlanTokenListener {
            override fun getLoginName() = "13800000001"
            override fun getSystemInfo() = ""
        }
        val list = Robolectric.buildActivity(PlanListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.listView)
        waitUntil("plans") { rv.adapter!!.itemCount > 0 }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); rv.layout(0, 0, 1080, 1920)
        println("LIST: " + texts(list.window.decorView))
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = launch(PlanDetailActivity::class.java, nextStarted("detail"))
        waitUntil("planInfo") { detail.planInfo != null }
        AppTestSupport.settle(500)
        println("DETAIL: " + texts(detail.window.decorView))
        val ci = Intent().putExtra("plan_id", "pl1").putExtra("course_id", "c1").putExtra("plan_name", "2024年度电工继续教育培训")
        val course = launch(CourseDetailActivity::class.java, ci)
        waitUntil("chapters") { course.chapters.size > 0 }
        AppTestSupport.settle(500)
        println("COURSE: " + texts(course.window.decorView))
        // progress round-trip through SQLite
        com.ixdalio.planmodulekotlin.activity.chapterData = course.chapters[0]
        course.startActivityForResult(Intent(course, PlanPlayerActivity::class.java), 1311)
        shadowOf(course).receiveResult(Intent(course, PlanPlayerActivity::class.java), Activity.RESULT_OK, Intent().putExtra("ARG_PLAY_PROCESS", 42))
        AppTestSupport.settle(500)
        course.syncProgress(course.chapters[0])
        println("SYNC location=" + course.chapters[0].study_progress.location)
        // download
        val item = DownloadItem().apply { title = "t"; type = "document"; group_title = "g"; section_id = "s1"; download_url = srv.url() + "/files/law.txt" }
        println("ADD=" + Download.add(item))
        Download.start(item)
        println("DL status=${item.status} size=${item.download_size}/${item.total_size} at ${item.location}")
        println("BYID=" + Download.getDocumentDownloadItemById("s1")?.status)
        // player
        course.adapter!!.let { }
        val rvc = course.findViewById<RecyclerView>(R.id.chapter_list)
        rvc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); rvc.layout(0, 0, 1080, 1920)
        rvc.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pi = nextStarted("player")
        println("PLAYER intent " + pi.extras)
        val player = Robolectric.buildActivity(PlanPlayerActivity::class.java, pi).setup().get()
        AppTestSupport.settle(3000)
        println("PLAYER: " + texts(player.window.decorView))
        player.finish()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
