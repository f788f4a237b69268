/*
 * Head item whose constructor takes only id and thumb; the other fields can be set only inside the
 * class and start at zero or null. It converts to a HeadItem database row.
 */
package com.ixravo.wallpaper.bean

import com.ixravo.wallpaper.db.HeadItem
import com.ixravo.wallpaper.db.IHeadItem

data class HeadBean(
    val id: String,
    val thumb: String,
) : IHeadItem {
    var atime: Long = 0 //创建时间
        private set
    var cr: List<String>? = null
        private set
    var desc: String? = null //描述
        private set
    var favs: Int = 0 //收藏数量
        private set
    var name: String? = null //名字
        private set
    var ncos: Int = 0 //总下载数量
        private set
    var rank: Int = 0
        private set
    var tag: List<String>? = null
        private set
    var url: List<String>? = null
        private set
    var view: Int = 0  //查看数量
        private set


    override fun toDBHeadItem(): HeadItem {
        // thumb fills two of the three HeadItem arguments.
        return HeadItem(id, thumb, thumb)
    }
}
