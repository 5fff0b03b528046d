/*
 * One comment as listed by the server: its id, the author's avatar, name and login, the text and
 * the creation time.
 */
package com.ixdalio.rx.network.common

class Comment {
    var id: String = ""
    var author: Author? = null
    var content: String? = null
    var create_time: String? = null

    class Author {
        var avatar_url: String? = null
        var name: String? = null
        var login_name: String? = null
    }
}
