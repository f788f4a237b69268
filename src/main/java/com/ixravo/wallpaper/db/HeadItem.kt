/*
 * Holds one favourite head row for DBManager. toContentValue yields head_table columns, and
 * toHeadBean keeps only _id and picture_url.
 */
package com.ixravo.wallpaper.db

import android.content.ContentValues
import com.ixravo.wallpaper.bean.HeadBean

data class HeadItem(
    val _id: String,
    val picture_url:String,
    val thumb_url: String
) {


    fun toContentValue(): ContentValues {
        val values = ContentValues()
        values.put("_id",_id)
        values.put("picture_url",picture_url)
        values.put("thumb_url",thumb_url)
        return values
    }

    fun toHeadBean(): HeadBean {
        return HeadBean(_id,picture_url)
    }
}
