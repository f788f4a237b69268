/*
 * Carries one favourite dynamic wallpaper between DBManager's table rows and the rest of the app.
 * toContentValue builds the row to store, and toHomeVideoBean turns a row read back into a
 * HomeVideoBean.
 */
package com.ixravo.wallpaper.db

import android.content.ContentValues
import com.ixravo.wallpaper.bean.HomeVideoBean

data class DynamicWallpaperItem(
    //  动态壁纸 id
    val _id: String,
    /**
     * 动态壁纸 视频地址
     */
    val move_url:String,
    /**
     * 静态图片地址
     */
    val picture_url:String,
    /**
     * 静态缩略图地址
     */
    val thumb_url: String
) {

    /**
     * Keys must match the dynamic_wallpaper_TABLE column names, which DBManager also reads back by
     * name.
     */
    fun toContentValue():ContentValues {
        val values = ContentValues()
        values.put("_id",_id)
        values.put("move_url",move_url)
        values.put("picture_url",picture_url)
        values.put("thumb_url",thumb_url)
        return values
    }

    /**
     * Passes null for the second argument and an empty array for the last, since the table holds
     * neither.
     */
    fun toHomeVideoBean(): HomeVideoBean {
        return HomeVideoBean(
            _id,
            null,
            thumb_url,
            picture_url,
            move_url,
            arrayOf<String>()
        )

    }
}
