package com.ixdalio.rx.activity

/** Outcome of one study-progress save. */
interface OnSaveProgressListener {
    fun onSaveSuccess()
    fun onSaveFail()
}
