/*
 * Maps a URL to a file in the dynamic_picture folder under the app's external files directory,
 * created when first needed; a null URL gives null.
 */
package com.ixravo.wallpaper.path

import com.renlalio.baselibrary.BaseConst
import java.io.File

object DynamicWallpaperPicture : FilePath {
    private val DYNAMIC_WALLPAPER_PICTURE by lazy {
        val dir = File(BaseConst.context.getExternalFilesDir(null), "dynamic_picture")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        dir.absolutePath
    }

    override fun getPath(url: String?): String? {
        return url?.let {
            val fileName = url.substringAfterLast(File.separator).substringBefore(".")
            return File(DYNAMIC_WALLPAPER_PICTURE, fileName).absolutePath
        }
    }
}
