/*
 * Response holding the SMS code, which stays null until the answer supplies one.
 */
package com.ixdalio.rx.network.app

import com.ixdalio.rx.network.BaseModel

class SmsCodeModel : BaseModel() {
    var code: String? = null
}
