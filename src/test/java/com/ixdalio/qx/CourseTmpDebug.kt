package com.ixdalio.qx

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.tangrammodule.model.JsonFormatParser
import com.ixdalio.rx.tangrammodule.model.TangramData
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CourseTmpDebug {
    @Test
    fun home() {
        val srv = AppTestSupport.useServer()
        val json = java.net.URL(srv.url() + "/home/tangram_data?deviceId=x").readText()
        val gson = GsonBuilder().registerTypeAdapter(TangramData::class.java, JsonFormatParser()).create()
        val data = gson.fromJson(json, TangramData::class.java)
        println("DBG status=" + data.status + " cards=" + JSONArray(data.cards).length())
        val main = AppTestSupport.launch(MainActivity::class.java, Intent())
        AppTestSupport.settle(3000)
        val rv = main.findViewById<RecyclerView>(R.id.recycler_view)
        println("DBG rv=" + rv + " items=" + rv?.adapter?.itemCount + " children=" + rv?.childCount + " h=" + rv?.height)
        println("DBG cache=" + java.io.File(main.filesDir, "tangram").let { if (it.exists()) it.readText().take(200) else "none" })
    }
}
