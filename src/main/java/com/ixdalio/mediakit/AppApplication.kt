/*
 * Keeps the host Application in a file-level variable. setAppApplication overwrites it and
 * appApplication reads it.
 */
package com.ixdalio.mediakit

import android.app.Application

private var application: Application? = null

/** 由 MediaKit.config 设置的宿主 Application，未设置时为 null */
val appApplication: Application?
    get() = application

fun setAppApplication(app: Application) {
    application = app
}
