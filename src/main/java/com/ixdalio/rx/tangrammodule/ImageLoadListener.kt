/*
 * Image loader callback that puts a loaded picture into one virtual view image.
 */
package com.ixdalio.rx.tangrammodule

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase

/** Puts a loaded picture into the virtual view's ImageBase. */
class ImageLoadListener(private val imageBase: ImageBase) : ImageLoader.Listener {
    override fun onImageLoadSuccess(bitmap: Bitmap) {
        imageBase.setBitmap(bitmap, true)
    }

    override fun onImageLoadSuccess(drawable: Drawable) {
        // A BitmapDrawable is unwrapped to its bitmap; any other drawable is set as it is.
        if (drawable is BitmapDrawable) imageBase.setBitmap(drawable.bitmap, true)
        else imageBase.setImageDrawable(drawable, true)
    }

    /**
     * A failed load leaves the image as it was.
     */
    override fun onImageLoadFailed() {
    }
}
