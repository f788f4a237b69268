/*
 * Read-only wallpaper record whose fields all default to null or zero, and nothing here assigns
 * them.
 */
package com.ixravo.wallpaper.bean

class WallpaperNewBean {
    val cid: Array<String>? = null
    val url: String? = null
    val views : Int = 0
    val store: String? = null
    val thumb: String? = null
    val _id: String? = null
    val uid: String? = null
    val desc: String? = null
    val atime: Long? = null
}
