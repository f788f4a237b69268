package com.ixravo.wallpaper.bean

/**
 * Read-only from outside (private setters), and each field may be null.
 */
class HeadClassBean {

    var img: String? = null
        private set
    var name: String? = null
        private set
    var _id: String? = null
        private set


}
