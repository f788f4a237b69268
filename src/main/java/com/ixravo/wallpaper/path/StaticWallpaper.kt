/*
 * Maps a URL to a file in the static_wallpaper folder, created on first use, named by the URL's
 * last segment up to its first dot.
 */
package com.ixravo.wallpaper.path

import com.renlalio.baselibrary.BaseConst
import java.io.File

object StaticWallpaper : FilePath {
    private val STATIC_WALLPAPER by lazy {
        val dir = File(BaseConst.context.getExternalFilesDir(null), "static_wallpaper")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        dir.absolutePath
    }

    override fun getPath(url: String?): String? {
        return url?.let {
            val fileName = url.substringAfterLast(File.separator).substringBefore(".")
            return File(STATIC_WALLPAPER, fileName).absolutePath
        }
    }
}
