/*
 * One playlist entry with its duration, link, offset and length.
 */
package com.ixravo.wallpaper.utils

class NextVideoLink {
    var duration: Float = 0f
    lateinit var link: String
    var offset: Int = 0
    var length: Int = -1

    //链接不是 .m3u8 时即为最终的媒体资源
    fun isFinal(): Boolean {
        // The check ignores case.
        return link.endsWith(".m3u8", true).not()
    }
}
