/*
 * Records favourites for three kinds of item (dynamic wallpapers, static wallpapers and heads)
 * through one write handle and one read handle taken from DBHelper. Each kind follows the same
 * pattern. Add writes the item row only if its _id is new, then appends a link row to the matching
 * collection table. Delete removes the link rows but keeps the item row. The is-check counts link
 * rows, and query-all looks up one item per link row by _id.
 */
package com.ixravo.wallpaper.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.core.content.contentValuesOf
import com.renlalio.baselibrary.BaseConst

object DBManager {
    /**
     * Built the first time DBManager is used, so BaseConst.context must already be set; reading it
     * before then throws.
     */
    private val dbHelper: DBHelper= DBHelper(BaseConst.context)

    /**
     * Opened as soon as DBManager is first used, so that first use creates the database file and
     * runs DBHelper.onCreate if needed.
     */
    private val writeDb: SQLiteDatabase  = dbHelper.writableDatabase
    private val readDb: SQLiteDatabase  = dbHelper.readableDatabase

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing when a row with this _id already
     * exists, so callers look the id up first.
     */
    private fun  insertDynamicItem(wallpaperItemBean: DynamicWallpaperItem) {
        writeDb.insert(DBHelper.DYNAMIC_WALLPAPER_TABLE,null, wallpaperItemBean.toContentValue())
    }

    /**
     * Calling this twice with _id "a" leaves one item row but two link rows, because the
     * collection table accepts repeats.
     */
    fun  addDynamicCollect(wallpaperItemBean: DynamicWallpaperItem) {
        val query: Cursor = readDb.query(
            DBHelper.DYNAMIC_WALLPAPER_TABLE,
            null, "_id = ?",
            arrayOf(wallpaperItemBean._id), null, null, null
        )

        // A count of 0 means no stored row has this _id. An existing row keeps its old URLs even
        // if the passed item's URLs differ.
        if (query.count == 0) {
            insertDynamicItem(wallpaperItemBean)
        }
        query.close()

        writeDb.insert(
            DBHelper.DYNAMIC_COLLECTION_TABLE,
            null,
            contentValuesOf("dynamic_wallpaper_id" to wallpaperItemBean._id)
        )
    }

    /**
     * Deletes every link row with this id, repeats included. The item row stays, so a later add
     * reuses it as it is.
     */
    fun  deleteDynamicCollect(wallpaperItemBean: DynamicWallpaperItem) {
        writeDb.delete(
            DBHelper.DYNAMIC_COLLECTION_TABLE,
            "dynamic_wallpaper_id = ?",
            arrayOf(wallpaperItemBean._id)
        )
    }
    /**
     * Looks only at the collection table and is true once at least one link row exists.
     */
    fun  isDynamicCollect(wallpaperItemBean: DynamicWallpaperItem):Boolean {
        val query = readDb.query(
            DBHelper.DYNAMIC_COLLECTION_TABLE,
            null, "dynamic_wallpaper_id = ?", arrayOf(wallpaperItemBean._id), null, null, null
        )
        val count = query.count
        query.close()
        return count>0
    }


    /**
     * Returns items in the order the link rows are read. A link whose item row is missing adds
     * nothing, and a repeated link adds the same item twice.
     */
    fun  queryAllDynamicCollect():List<DynamicWallpaperItem> {
        val collQuery = readDb.query(
            DBHelper.DYNAMIC_COLLECTION_TABLE,
            arrayOf("dynamic_wallpaper_id"), null, null, null, null, null
        )


        val result= mutableListOf<DynamicWallpaperItem>()
        while (collQuery.moveToNext()) {
            val wallpaper = readDb.query(
                DBHelper.DYNAMIC_WALLPAPER_TABLE,
                null,
                "_id = ?",
                arrayOf(collQuery.getString(0)),
                null, null, null
            )
            // At most one row matches, since _id is the item table's primary key.
            while (wallpaper.moveToNext()) {
                val _id = wallpaper.getString(wallpaper.getColumnIndex("_id"));
                val move_url = wallpaper.getString(wallpaper.getColumnIndex("move_url"));
                val picture_url =
                    wallpaper.getString(wallpaper.getColumnIndex("picture_url"));
                val thumb_url = wallpaper.getString(wallpaper.getColumnIndex("thumb_url"));

                // Every column must be non-null. getString yields null for SQL NULL, and the
                // item's non-null constructor parameters would then throw.
                result.add((DynamicWallpaperItem(_id, move_url, picture_url, thumb_url)))
            }
            wallpaper.close()
        }
        collQuery.close()
        return  result
    }



    private  fun  insertStaticItem(wallpaperItemBean:StaticWallpaperItem) {
        writeDb.insert(DBHelper.STATIC_WALLPAPER_TABLE,null, wallpaperItemBean.toContentValue())
    }

    /**
     * Works like addDynamicCollect: it inserts the item row only when its _id is absent, then
     * always appends a link row.
     */
    fun  addStaticCollect(wallpaperItemBean: StaticWallpaperItem) {
        val query = readDb.query(
            DBHelper.STATIC_WALLPAPER_TABLE,
            null,
            "_id = ?",
            arrayOf(wallpaperItemBean._id),
            null, null, null
        )
        if (query.count == 0) {
            insertStaticItem(wallpaperItemBean)
        }
        query.close()
        writeDb.insert(
            DBHelper.STATIC_COLLECTION_TABLE,
            null,
            contentValuesOf("static_wallpaper_id" to wallpaperItemBean._id)
        )
    }

    /**
     * Removes all link rows for the id and leaves the static_wallpaper_TABLE row in place.
     */
    fun  deleteStaticCollect(wallpaperItemBean: StaticWallpaperItem) {
        writeDb.delete(
            DBHelper.STATIC_COLLECTION_TABLE,
            "static_wallpaper_id = ?",
            arrayOf(wallpaperItemBean._id)
        )
    }

    /**
     * True when the collection table holds at least one link row for the id.
     */
    fun  isStaticCollect(wallpaperItemBean: StaticWallpaperItem):Boolean {
        val query = readDb.query(
            DBHelper.STATIC_COLLECTION_TABLE,
            null, "static_wallpaper_id = ?", arrayOf(wallpaperItemBean._id), null, null, null
        )
        val count = query.count
        query.close()
        return count>0
    }

    /**
     * Makes one lookup per link row, so repeated links give repeated items and dangling links give
     * none.
     */
    fun  queryAllStaticCollect():List<StaticWallpaperItem> {
        val collQuery = readDb.query(
            DBHelper.STATIC_COLLECTION_TABLE,
            arrayOf("static_wallpaper_id"),
            null, null, null, null, null
        )
        val result = mutableListOf<StaticWallpaperItem>()
        while (collQuery.moveToNext()) {
            val wallpaper = readDb.query(
                DBHelper.STATIC_WALLPAPER_TABLE,
                null, "_id = ?", arrayOf(collQuery.getString(0)), null, null, null
            )
            while (wallpaper.moveToNext()) {
                val _id = wallpaper.getString(wallpaper.getColumnIndex("_id"));
                val picture_url =
                    wallpaper.getString(wallpaper.getColumnIndex("picture_url"));
                val thumb_url = wallpaper.getString(wallpaper.getColumnIndex("thumb_url"));

                result.add(StaticWallpaperItem(_id, picture_url, thumb_url))
            }
            wallpaper.close()
        }
        collQuery.close()
        return  result
    }



    private  fun  insertHeadItem(headItem: HeadItem) {
        writeDb.insert(DBHelper.HEAD_TABLE,null, headItem.toContentValue())
    }

    /**
     * Uses the same check-then-insert order as the wallpaper adds. An existing head row keeps its
     * stored URLs.
     */
    fun  addHeadCollect(head: HeadItem) {
        val query = readDb.query(
            DBHelper.HEAD_TABLE,
            null,
            "_id = ?",
            arrayOf(head._id),
            null, null, null
        )
        if (query.count == 0) {
            insertHeadItem(head)
        }
        query.close()

        writeDb.insert(
            DBHelper.HEAD_COLLECTION_TABLE,
            null,
            contentValuesOf("head_id" to head._id)
        )
    }

    /**
     * Deletes all link rows for the head and keeps its head_table row.
     */
    fun  deleteHeadCollect(head: HeadItem) {
        writeDb.delete(
            DBHelper.HEAD_COLLECTION_TABLE,
            "head_id = ?",
            arrayOf(head._id)
        )
    }

    fun  isHeadCollect(head: HeadItem):Boolean {
        val query = readDb.query(
            DBHelper.HEAD_COLLECTION_TABLE,
            null, "head_id = ?", arrayOf(head._id), null, null, null
        )
        val count = query.count
        query.close()
        return count>0
    }

    /**
     * Walks the head links in row order and fetches each head_table row by _id.
     */
    fun  queryAllHeadCollect():List<HeadItem> {
        val collQuery = readDb.query(
            DBHelper.HEAD_COLLECTION_TABLE,
            arrayOf("head_id"),
            null, null, null, null, null
        )
        val result = mutableListOf<HeadItem>()
        while (collQuery.moveToNext()) {
            val head = readDb.query(
                DBHelper.HEAD_TABLE,
                null, "_id = ?", arrayOf(collQuery.getString(0)), null, null, null
            )
            while (head.moveToNext()) {
                val _id = head.getString(head.getColumnIndex("_id"));
                val picture_url =
                    head.getString(head.getColumnIndex("picture_url"));
                val thumb_url = head.getString(head.getColumnIndex("thumb_url"));

                result.add(HeadItem(_id, picture_url, thumb_url))
            }
            head.close()
        }
        collQuery.close()
        return  result
    }
}
