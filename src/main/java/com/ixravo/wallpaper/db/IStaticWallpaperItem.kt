/*
 * Implemented by types that can produce the StaticWallpaperItem that DBManager's static methods
 * take.
 */
package com.ixravo.wallpaper.db

interface IStaticWallpaperItem {
    fun toDBStaticWallpaperItem(): StaticWallpaperItem
}
