/*
 * Shows a centered, dialog-like screen after a crash, offering either to end the process or to
 * relaunch the app from its launch intent.
 */
package com.ixdalio.crashmodule

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class CrashDialog : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crash_dialog)

        // The width is the display width minus 160 pixels, so a 1080-pixel screen gives 920,
        // leaving a margin on each side.
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        window.setLayout(point.x - 160, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        // A touch outside does not close the screen, so the user has to choose one of the two
        // buttons.
        setFinishOnTouchOutside(false)

        initView()
    }

    private fun initView() {
        findViewById<Button>(R.id.cancel_btn).setOnClickListener {
            exit()
        }
        findViewById<Button>(R.id.commit_btn).setOnClickListener {
            restart()
        }
    }

    private fun exit() {
        System.exit(0)
        android.os.Process.killProcess(android.os.Process.myPid())
        Log.i("aa====", "" + android.os.Process.myPid())
    }

    private fun restart() {
        val activity: Context = baseContext
        val packManager = activity.packageManager
        val intent = packManager.getLaunchIntentForPackage(activity.packageName)
        // NEW_TASK with CLEAR_TASK starts the launcher activity in a fresh task, and exit then
        // ends the current process.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        exit()
    }
}
