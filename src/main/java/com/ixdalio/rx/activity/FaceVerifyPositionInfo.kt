package com.ixdalio.rx.activity

/**
 * currentCheckingPosition starts at 0 and can change; positionList is read-only.
 */
internal data class FaceVerifyPositionInfo(val positionList: List<Int>, var currentCheckingPosition: Int = 0)
