package com.ixdalio.rx.base

import androidx.fragment.app.Fragment

/** Fragment with a visibility callback driven by show/hide (tabs) and pager visibility. */
open class KBaseFragment : Fragment() {

    open fun onFragmentVisibleChange(isVisible: Boolean) {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) onFragmentVisibleChange(!hidden)
    }

    @Deprecated("pager visibility")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isResumed) onFragmentVisibleChange(isVisibleToUser)
    }
}
