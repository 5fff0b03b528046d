/*
 * Sync answer pairing the session Token with the latest release info; both are nullable.
 */
package com.ixdalio.rx.network.app

import com.ixdalio.rx.network.BaseModel

class SyncConfigModel : BaseModel() {
    var token: Token? = null
    var version: LatestVersion? = null
}
