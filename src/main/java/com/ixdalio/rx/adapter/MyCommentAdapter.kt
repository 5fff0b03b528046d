/*
 * Fills a comment row from a Comment through the chained ViewHolder setters. A missing author,
 * content or time shows as empty text, the delete area is hidden, and the author's avatar is
 * loaded.
 */
package com.ixdalio.rx.adapter

import android.view.View
import com.ixdalio.qx.R
import com.ixdalio.rx.network.common.Comment
import com.ixdalio.rx.utils.ViewHolder
import com.longsichao.app.rx.base.image.BaseImage

/** The user's own comments: author, text and time; deleting is not offered here. */
class MyCommentAdapter(datas: List<Comment>, layoutId: Int) : CommonAdapter<Comment>(datas, layoutId) {
    override fun convert(holder: ViewHolder, item: Comment) {
        holder.setText(R.id.user_name, item.author?.name ?: "")
            .setText(R.id.content, item.content ?: "")
            .setText(R.id.time, item.create_time ?: "")
            .setVisibility(R.id.delete_ll, View.GONE)
        // The avatar URL is null when the author is missing and is passed to BaseImage.setAvatar
        // as it is.
        BaseImage.setAvatar(item.author?.avatar_url, holder.getView(R.id.user_photo))
    }
}
