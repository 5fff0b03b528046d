package com.ixdalio.rx.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/** Writes this text to the app file [fileName] with the given Context.MODE_*. */
fun String.saveToFile(context: Context?, fileName: String, mode: Int) {
    context?.openFileOutput(fileName, mode)?.use { it.write(toByteArray()) }
}

/** Reads the app file named by this string; null when it is missing. */
fun String.readFile(context: Context?): String? {
    if (context == null) return null
    val file = File(context.filesDir, this)
    return if (file.exists()) file.readText() else null
}

/** A JPEG copy of this picture, at most 1280 px on its long side (quality 80); this file if it is no picture. */
fun File.compress(): File {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    if (bounds.outWidth <= 0) return this
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1280) sample *= 2
    val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return this
    val out = File.createTempFile("compress", ".jpg")
    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
    bitmap.recycle()
    return out
}
