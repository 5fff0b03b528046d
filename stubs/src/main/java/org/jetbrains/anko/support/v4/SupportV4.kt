// Stand-in for Anko support-v4 (org.jetbrains.anko.support.v4): Fragment.startActivity, on AndroidX fragments.
@file:JvmName("AnkoSupportV4")
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import org.jetbrains.anko.fillIntentArguments

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(fillIntentArguments(Intent(requireActivity(), T::class.java), params))
