/*
 * Supplies the toolbar vote action view: onCreateActionView inflates it and keeps the count text
 * and thumb image, then setVote and setVoteBg update them, and image taps go to the listener set
 * by setVoteClick. The setters need onCreateActionView to have run first, because reading the
 * lateinit views earlier throws.
 */
package com.ixdalio.rx.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ActionProvider

import com.ixdalio.qx.R

/**
 * 描述：文档详情工具栏上的赞动作
 */
class DocumentActionProvider(context: Context) : ActionProvider(context) {

    private lateinit var voteText : TextView
    private lateinit var voteIm : ImageView

    private var listener:OnClickLister? = null

    override fun onCreateActionView(): View {
        val rootView = LayoutInflater.from(context).inflate(R.layout.menu_zan_layout,null,false)

        voteText = rootView.findViewById(R.id.zan_count)
        voteIm = rootView.findViewById(R.id.zan_im)
        voteIm.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                if (null!= listener) {
                    listener?.onClick()
                }
            }
        })

        return rootView
    }

    fun setVote(votes:String){
        voteText.text = votes

    }

    fun setVoteClick(mListener:OnClickLister){
        listener = mListener
    }

    /**
     * A voted state shows the red icon and stops taps on the image; the unvoted branch changes
     * only the icon.
     */
    fun setVoteBg(isVote:Boolean){
        if (isVote) {
            voteIm.setImageResource(R.drawable.ic_thumb_up_red_24dp)
            voteIm.isClickable = false
        }
        else {
            voteIm.setImageResource(R.drawable.ic_thumb_up_white_24dp)
        }
    }
}
