package com.ixravo.wallpaper.bean

/**
 * Fields are private and have only getters, and each one may be null.
 */
class HeadClassBean {

    private var img: String? = null
    private var name: String? = null
    private var _id: String? = null

    fun getImg(): String? {
        return img
    }

    fun getName(): String? {
        return name
    }

    fun get_id(): String? {
        return _id
    }


}
