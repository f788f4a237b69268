/*
 * Read-only wallpaper record with counters, two flags and string lists. Every field starts at
 * null, zero or false, and no code here assigns it.
 */
package com.ixravo.wallpaper.bean

class WallpaperSubClassBean {
    val id:String? = null
    val preview:String? = null
    val rule:String? = null
    val rank:Int = 0
    val img:String? = null
    val wp:String? = null
    val thumb:String? = null
    val store:String? = null
    val views:Int = 0
    val favs:Int = 0
    val desc:String? = null
    val cr:Boolean = false
    val xr:Boolean = false
    val ncos:Int = 0
    val atime:Long = 0
    val url:List<String>? = null
    val cid:List<String>? = null
    val tag:List<String>? = null
}
