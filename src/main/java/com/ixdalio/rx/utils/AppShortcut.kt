/*
 * Adds and removes dynamic launcher shortcuts through Android's ShortcutManager. Both public calls
 * do nothing until the shared shortcutEnable flag is set to true, and they also do nothing below
 * API 25 (N_MR1). addShortcut turns an id into a ShortcutInfo through createShortcutById. Only
 * SHORTCUT_SCAN is recognised, so any other id yields null and nothing is added.
 */
package com.ixdalio.rx.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.annotation.RequiresApi
import com.ixdalio.qx.R

object AppShortcut {

    const val SHORTCUT_SCAN = "SHORTCUT_SCAN"

    var shortcutEnable = false

    fun addShortcut(context: Context, shortcutId: String) {
        if (!shortcutEnable) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            val shortcutInfo = createShortcutById(context, shortcutId)
            if (shortcutInfo != null && shortcutManager != null) {
                shortcutManager.addDynamicShortcuts(arrayListOf(shortcutInfo))
            }
        }
    }

    fun removeShortcut(context: Context, shortcutId: String) {
        if (!shortcutEnable) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            // Removal is requested only when the id is among the current dynamic shortcuts, so an
            // id that is absent causes no system call.
            shortcutManager?.dynamicShortcuts?.find { it.id == shortcutId }?.let {
                shortcutManager.removeDynamicShortcuts(arrayListOf(shortcutId))
            }
        }
    }

    private fun createShortcutById(context: Context, shortcutId: String) =
        when (shortcutId) {
            SHORTCUT_SCAN -> createScan(context)
            else -> null
        }

    /**
     * The shortcut uses SHORTCUT_SCAN as its id, which is why removeShortcut(SHORTCUT_SCAN) finds
     * it. Its intent names only an action, with no target component.
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun createScan(context: Context) =
        ShortcutInfo.Builder(context, SHORTCUT_SCAN)
            .setShortLabel(context.getString(R.string.label_scan))
            .setLongLabel(context.getString(R.string.label_scan_with_app_name))
            .setIcon(Icon.createWithResource(context, R.drawable.ic_qrcode_scan_shortcut))
            .setIntent(Intent("com.ixdalio.intent.action.SCAN")).build()
}
