package com.ixdalio.rx.network.app

import com.ixdalio.rx.network.BaseModel

class ImageCodeModel : BaseModel() {
    var v_code: VCode? = null

    /** code: the picture as base64, possibly with the token id mixed in. */
    class VCode {
        var code: String = ""
    }
}
