package com.ixdalio.rx.activity

/**
 * currentCheckingPosition starts at 0 and can change; passed checkpoints are removed from positionList.
 */
internal data class FaceVerifyPositionInfo(val positionList: MutableList<Int>, var currentCheckingPosition: Int = 0)
