package com.ixdalio.rx.utils

import android.content.Context
import com.ixdalio.rx.network.app.Token

/** Tests save a token as sync config does (PreferenceUtils.saveToken is package-private). */
fun saveToken(context: Context, token: Token) = PreferenceUtils(context).saveToken(token)
