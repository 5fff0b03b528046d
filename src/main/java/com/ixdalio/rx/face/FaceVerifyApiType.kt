package com.ixdalio.rx.face

/** Which server call the liveness image is submitted to. */
enum class FaceVerifyApiType {
    None, Verify, ScanVerify, Add, RealNameAuth, VideoPlayingVerify
}
