package com.ixdalio.rx.payment.tools

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** 纵向列表的 LayoutManager */
class LscLinearLayoutManager(context: Context) : LinearLayoutManager(context)
