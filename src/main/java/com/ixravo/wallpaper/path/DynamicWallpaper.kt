/*
 * Maps video URLs to files in a play_wallpaper folder, created on first use, and joins several
 * downloaded pieces into one file. mergeVideo writes each listed file's bytes in list order, and
 * isHaveMergeFile calls the result complete when its length equals the pieces' summed lengths, so
 * callers can skip a repeated merge.
 */
package com.ixravo.wallpaper.path

import com.renlalio.baselibrary.BaseConst
import java.io.File

object DynamicWallpaper : FilePath, VideoMerge {
    private val PLAY_VIDEO_PARENT_DIR by lazy {
        val dir = File(BaseConst.context.getExternalFilesDir(null), "play_wallpaper")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        dir.absolutePath
    }

    override fun getPath(url: String?): String? {
        return url?.let {
            // For "a/b/clip.v2.mp4" the name becomes "clip": the text after the last separator,
            // cut at its first dot.
            val fileName = url.substringAfterLast(File.separator).substringBefore(".")
            return File(PLAY_VIDEO_PARENT_DIR, fileName).absolutePath
        }
    }


    override fun mergeVideo(playerListFile: List<String>, targetPath: String) {
        val targetFile = File(targetPath)
        if (!targetFile.exists()) {
            targetFile.createNewFile()
        }

        // Opening the stream truncates an existing target, so the output holds only this merge.
        targetFile.outputStream().use { outputStream ->
            playerListFile.forEach {
                File(it).inputStream().use { inputStream ->
                    val buffer = ByteArray(2048)
                    var length = 0
                    while (inputStream.read(buffer).also {
                            length = it
                        } != -1) {
                        outputStream.write(buffer, 0, length)
                    }
                }
            }
        }
    }

    override fun isHaveMergeFile(list: List<String>, targetPath: String): Boolean {
        val targetFile = File(targetPath)
        if (targetFile.exists()) {
            val targetLength = targetFile.length()

            val fileSize = list.map {
                val file = File(it)
                if (file.exists()) file.length() else 0L
            }.sum()
            return targetLength == fileSize
        }
        return false
    }
}
