/*
 * Holds one static wallpaper's id, picture URL and thumbnail URL, and copies them into
 * ContentValues under keys named like the fields.
 */
package com.ixravo.wallpaper.db

import android.content.ContentValues

data class StaticWallpaperItem(val _id: String, val picture_url: String, val thumb_url: String) {

    fun toContentValue(): ContentValues {
        return ContentValues().apply {
            put("_id", _id)
            put("picture_url", picture_url)
            put("thumb_url", thumb_url)
        }
    }
}
