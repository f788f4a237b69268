package com.ixravo.wallpaper.bean

/**
 * Read-only from outside. name, id and image may all be null.
 */
class HomeClassBean {

    private var name: String? = null
    private var id: String? = null
    private var image: String? = null

    fun getName(): String? {
        return name
    }

    fun getId(): String? {
        return id
    }

    fun getImage(): String? {
        return image
    }


}
