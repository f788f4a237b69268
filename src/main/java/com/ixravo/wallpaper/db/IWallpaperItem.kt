/*
 * Implemented by types that can produce the DynamicWallpaperItem that DBManager's dynamic methods
 * take.
 */
package com.ixravo.wallpaper.db

interface IWallpaperItem {
    fun  toDBDynamicWallpaperItem():DynamicWallpaperItem
}
