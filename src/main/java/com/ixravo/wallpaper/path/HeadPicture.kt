/*
 * Maps head picture URLs to files in a head_picture folder and can fetch the image with Volley
 * when no file is there yet. downingHead reports through a callback: at once with an existing
 * path, or later with the saved path on success or null on failure.
 */
package com.ixravo.wallpaper.path

import android.graphics.Bitmap
import android.widget.ImageView
import com.android.volley.Response
import com.android.volley.toolbox.ImageRequest
import com.renlalio.baselibrary.BaseConst
import java.io.File

object HeadPicture : FilePath {
    private val HEAD_PICTURE by lazy {
        val dir = File(BaseConst.context.getExternalFilesDir(null), "head_picture")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        dir.absolutePath
    }

    override fun getPath(url: String?): String? {
        return url?.let {
            // Unlike the other FilePath objects, the extension is kept, so "a/face.png" maps to
            // "face.png".
            val fileName = url.substringAfterLast(File.separator)
            return File(HEAD_PICTURE, fileName).absolutePath
        }
    }

    /**
     * Returns the queued request only when a download starts; a null URL returns null without
     * calling back.
     */
    private fun downingHead(url: String?, filePath: (String?) -> Unit): ImageRequest? {
        getPath(url)?.let {
            val file = File(it)
            if (!file.exists()) {
                val imageRequest = ImageRequest(url, Response.Listener {
                    file.createNewFile()
                    // Saved as JPEG at quality 100 whatever the file's extension.
                    it.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        file.outputStream()
                    )
                    filePath(file.absolutePath)
                }, BaseConst.context.resources.displayMetrics.widthPixels,
                    BaseConst.context.resources.displayMetrics.heightPixels,
                    ImageView.ScaleType.CENTER_CROP,
                    Bitmap.Config.ARGB_8888,
                    Response.ErrorListener {
                        filePath(null)
                    }
                )
                BaseConst.volley.add(imageRequest)
                return imageRequest
            } else {
                filePath(file.absolutePath)
            }
        }
        return null
    }
}
