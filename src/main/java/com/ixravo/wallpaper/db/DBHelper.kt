/*
 * Creates and opens the SQLite database "wallpaper_db" at version 1. It builds three item tables,
 * each keyed by a string _id and holding URLs. It also builds three collection tables whose single
 * column refers to an item's _id. The collection tables have no primary key or unique rule, so one
 * id can be listed more than once.
 */
package com.ixravo.wallpaper.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DBHelper : SQLiteOpenHelper {

    companion object {
        const val DYNAMIC_WALLPAPER_TABLE = "dynamic_wallpaper_TABLE"
        const val STATIC_WALLPAPER_TABLE = "static_wallpaper_TABLE"
        const val HEAD_TABLE = "head_table"

        const val DYNAMIC_COLLECTION_TABLE = "dynamic_collection_table"
        const val STATIC_COLLECTION_TABLE = "static_collection_TABLE"
        const val HEAD_COLLECTION_TABLE = "head_collection_table"
    }

    constructor(
        context: Context
    ) : super(
        context,
        "wallpaper_db",
        null,
        1
    )


    /**
     * Runs only when the database file is first created, and IF NOT EXISTS makes each statement do
     * nothing if its table is already there. SQLite checks the FOREIGN KEY clauses only when
     * foreign-key enforcement is on, and nothing here turns it on.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        //我们所创建的所有表的父表
        db?.execSQL("CREATE TABLE IF NOT EXISTS ${DYNAMIC_WALLPAPER_TABLE}(_id VARCHAR PRIMARY KEY,move_url TEXT,picture_url TEXT,thumb_url TEXT)")

        db?.execSQL("CREATE TABLE IF NOT EXISTS ${STATIC_WALLPAPER_TABLE}(_id VARCHAR PRIMARY KEY,picture_url TEXT,thumb_url TEXT)")

        db?.execSQL("CREATE TABLE IF NOT EXISTS ${HEAD_TABLE}(_id VARCHAR PRIMARY KEY,picture_url TEXT,thumb_url TEXT)")

        //动态壁纸与收藏夹的外键关系表
        db?.execSQL("CREATE TABLE IF NOT EXISTS ${DYNAMIC_COLLECTION_TABLE}(dynamic_wallpaper_id INTEGER,FOREIGN KEY(dynamic_wallpaper_id) REFERENCES dynamic_wallpaper_TABLE(_id))")

        //静态壁纸与收藏夹的外键关系表
        db?.execSQL("CREATE TABLE IF NOT EXISTS ${STATIC_COLLECTION_TABLE}(static_wallpaper_id INTEGER,FOREIGN KEY(static_wallpaper_id) REFERENCES static_wallpaper_TABLE(_id))")

        //头像与头像收藏夹的外键关系表
        db?.execSQL("CREATE TABLE IF NOT EXISTS ${HEAD_COLLECTION_TABLE}(head_id INTEGER,FOREIGN KEY(head_id) REFERENCES head_table(_id))")

    }

    /**
     * Empty. The version passed to super is fixed at 1, so a higher stored version never arises,
     * and raising it would keep the existing tables as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }
}
