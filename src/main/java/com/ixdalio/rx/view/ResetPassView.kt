package com.ixdalio.rx.view

/** The reset-password screen as ResetPassController sees it. */
interface ResetPassView
