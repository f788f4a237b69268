/*
 * Category record with private setters throughout; atime defaults to 0, and every other field,
 * including the several name variants, starts null.
 */
package com.ixravo.wallpaper.bean

class WallpaperClassBean {
    var atime: Long = 0
        private set

    var imgs: String? = null
        private set

    var uid: String? = null
        private set

    var sn: String? = null
        private set

    var name: String? = null
        private set

    var korean_name: String? = null
        private set

    var ename: String? = null
        private set

    var cover: String? = null
        private set

    var tcname: String? = null
        private set

    var _id: String? = null
        private set

    var desc: String? = null
        private set
}
