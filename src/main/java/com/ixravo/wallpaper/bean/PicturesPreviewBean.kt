/*
 * Common preview record built from four source types, each factory stamping a distinct tag from 0
 * to 3 and mapping that source's image, id and thumbnail fields. It converts back to a
 * StaticWallpaperItem row; localPath is declared outside the constructor, so it is left out of
 * equals, hashCode and copy.
 */
package com.ixravo.wallpaper.bean

import com.ixravo.wallpaper.db.IStaticWallpaperItem
import com.ixravo.wallpaper.db.StaticWallpaperItem

data class PicturesPreviewBean(
    val tag: Int,
    val url: String,
    val id: String,
    val thumb: String,
) : IStaticWallpaperItem {
    companion object {
        fun fromWallpaperNewBean(bean: WallpaperNewBean) = PicturesPreviewBean(
            0,
            bean.url!!,
            bean._id!!,
            bean.thumb!!
        )

        fun fromSearchResultBean(bean: SearchResultBean) =
            PicturesPreviewBean(
                1,
                bean.img!!,
                bean.id!!,
                bean.thumb!!
            )

        fun fromWallpaperSubClassBean(bean: WallpaperSubClassBean) =
            PicturesPreviewBean(
                2,
                bean.img!!,
                bean.id!!,
                bean.thumb!!
            )

        fun fromStaticWallpaperItem(bean: StaticWallpaperItem) =
            PicturesPreviewBean(
                3,
                bean.picture_url,
                bean._id,
                bean.thumb_url,
            )
    }

    var localPath: String? = null


    override fun toDBStaticWallpaperItem() = StaticWallpaperItem(id, url, thumb)
}
