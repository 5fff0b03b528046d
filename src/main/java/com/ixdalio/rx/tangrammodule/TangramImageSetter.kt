package com.ixdalio.rx.tangrammodule

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.longsichao.app.rx.base.image.BaseImage
import com.tmall.wireless.tangram.util.IInnerImageSetter

/** Loads the image urls of Tangram's native cells through the app's image helper. */
class TangramImageSetter(private val recyclerView: RecyclerView) : IInnerImageSetter {
    override fun <IMAGE : ImageView> doLoadImageUrl(view: IMAGE, url: String?) {
        BaseImage.showImage(url, view)
    }
}
