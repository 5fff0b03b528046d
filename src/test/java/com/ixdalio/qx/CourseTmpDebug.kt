package com.ixdalio.qx

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.rx.tangrammodule.Tangram
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CourseTmpDebug {
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    @Test
    fun home() {
        val srv = AppTestSupport.useServer()
        var json = java.net.URL(srv.url() + "/home/tangram_data?deviceId=x").readText()
        json = json.replace("\"id\":\"banner\",", "\"id\":\"banner\",\"style\":{\"aspectRatio\":2.5},")
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rv = RecyclerView(act)
        act.setContentView(rv, ViewGroup.LayoutParams(-1, -1))
        val t = Tangram(rv)
        t.load(json)
        ShadowLooper.idleMainLooper()
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 320, 2000)
        println("DBG children=" + rv.childCount + " texts=" + texts(rv))
        for (i in 0 until rv.childCount) println("DBG " + rv.getChildAt(i).javaClass.simpleName + " " + rv.getChildAt(i).height)
    }
}
