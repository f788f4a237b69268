/*
 * Video record that converts to a DynamicWallpaperItem database row. Because tags is an array,
 * equals, hashCode and toString are written by hand to compare, hash and print its contents
 * instead of its reference.
 */
package com.ixravo.wallpaper.bean

import com.ixravo.wallpaper.db.DynamicWallpaperItem

data class HomeVideoBean(
    val id: String,
    val title: String?,
    val smallUrl: String, val visitUrl: String,
    val movUrl: String,
    val tags: Array<String>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HomeVideoBean

        if (id != other.id) return false
        if (title != other.title) return false
        if (smallUrl != other.smallUrl) return false
        if (visitUrl != other.visitUrl) return false
        if (movUrl != other.movUrl) return false
        // contentEquals makes two beans with separate arrays holding the same tags equal.
        if (!tags.contentEquals(other.tags)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Fields are folded in with multiplier 31 in the same order equals checks them; a null
        // title contributes 0.
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + smallUrl.hashCode()
        result = 31 * result + visitUrl.hashCode()
        result = 31 * result + movUrl.hashCode()
        result = 31 * result + tags.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "HomeVideoBean(id=$id, title=$title, smallUrl=$smallUrl, visitUrl=$visitUrl, movUrl=$movUrl, tags=${
            tags.contentToString()
        })"
    }

    fun toDBDynamicWallpaperItem(): DynamicWallpaperItem {
        // Title and tags are not passed to the database row.
        return DynamicWallpaperItem(id, movUrl, visitUrl, smallUrl)
    }

}
