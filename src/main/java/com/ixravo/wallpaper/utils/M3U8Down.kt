/*
 * Fetches playlist texts and media files over HTTP and caches them in a "recommend" folder under
 * the app cache dir, naming each cached file after the last path segment of its url.
 * asyncAnalysisM3U8 reads a playlist from that cache when isExistLocalM3u finds a valid one there;
 * otherwise it enqueues a request, hands the parsed M3U8Info to the callback and then writes the
 * lines to the cache file. downVideo downloads one file synchronously, giving the Call to the
 * caller first, and keeps the file only if its size matches the response's content length.
 * isDownloadingComplete checks whether every url already has a cached file.
 */
package com.ixravo.wallpaper.utils

import com.renlalio.baselibrary.BaseConst
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object M3U8Down {

    /**
     * The folder is created on first access only, so downVideo checks again in case it was removed
     * later.
     */
    val recommendDirFile by lazy {
        File(BaseConst.context.cacheDir, "recommend").also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    /**
     * One client is shared by asyncAnalysisM3U8 and downVideo.
     */
    private val okHttpClient: OkHttpClient by lazy { OkHttpClient() }


    /**
     * This returns true only if the cached file's first line is the playlist header. A cached file
     * that fails that check is deleted, so the next call fetches it again.
     */
    fun isExistLocalM3u(url: String): Boolean {
        // parentPath is everything before the last slash, e.g. "x/a/b.m3u8" gives "x/a".
        val from = url.lastIndexOf('/')
        val parentPath = url.removeRange(from until url.length)
        val file = File(getLocalM3uPath(url))
        return if (file.exists()) {
            val m3U8Info = M3U8Info(file.readLines(), parentPath)
            if (!m3U8Info.isM3U8) file.delete()
            m3U8Info.isM3U8
        } else {
            false
        }
    }

    /**
     * This only checks that a file named after each url's last segment exists, not its size. An
     * empty list gives true.
     */
    fun isDownloadingComplete(urls: List<String>): Boolean {
        urls.forEach {
            val lastLink = it.split("/").lastOrNull()
            val file = lastLink?.let { link -> File(recommendDirFile, link) }
            if (file?.exists() != true) {
                return false
            }
        }
        return true
    }

    /**
     * Urls with the same last segment, e.g. "a/index.m3u8" and "b/index.m3u8", map to the same
     * file.
     */
    fun getLocalM3uPath(url: String): String {
        return File(recommendDirFile, url.split("/").last()).absolutePath
    }


    /**
     * The Call is returned so the caller can cancel it. On a cache hit the call is never enqueued
     * and the callback runs on the calling thread. Otherwise the callback runs on an OkHttp
     * thread.
     */
    fun asyncAnalysisM3U8(
        url: String,
        info: (M3U8Info?) -> Unit
    ): Call {
        val from = url.lastIndexOf('/')
        val parentPath = url.removeRange(from until url.length)
        val file = File(getLocalM3uPath(url))
        val request = Request.Builder().url(url).build()
        val call = okHttpClient.newCall(request)
        if (isExistLocalM3u(url)) {
            val m3U8Info = M3U8Info(file.readLines(), parentPath)
            if (m3U8Info.isM3U8) {
                info(m3U8Info)
            }
        } else {
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    info(null)
                }

                override fun onResponse(call: Call, response: Response) {
                    // The whole body is read as text lines. A null or empty body gives null to the
                    // callback.
                    val readLines: List<String>? = response.body()?.charStream()?.readLines()
                    if (readLines.isNullOrEmpty()) {
                        info(null)
                    } else {
                        // A body that is no playlist is handed on too, so the caller plays the url
                        // itself.
                        info(M3U8Info(readLines, parentPath))
                    }
                    // The body is cached only after the callback, even when it is no playlist.
                    // With no lines an empty file is left, and the next isExistLocalM3u check
                    // deletes it.
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    file.outputStream().use { fos ->
                        readLines?.let {
                            // Lines are joined with CRLF, and the last line gets no trailing
                            // break.
                            for ((index, line) in it.withIndex()) {
                                if (index == it.size - 1) {
                                    fos.write(line.toByteArray())
                                } else {
                                    fos.write("$line\r\n".toByteArray())
                                }
                            }
                        }
                    }
                }
            })
        }
        return call
    }

    /**
     * This blocks the calling thread. It returns an existing cached file at once, otherwise the
     * saved file, or null on any failure.
     */
    fun downVideo(url: String, callAction: (Call) -> Unit): File? {
        if (!recommendDirFile.exists()) {
            recommendDirFile.mkdirs()
        }
        val lastLink = url.split("/").lastOrNull()
        val file = lastLink?.let { link -> File(recommendDirFile, link) } ?: return null
        if (file.exists()) {
            return file
        }
        val request = Request.Builder().url(url).build()

        //  动作拦截下载。。
        return try {
            val call = okHttpClient.newCall(request)
            // callAction gets the Call before execute, so the caller can keep it and cancel the
            // download.
            callAction(call)
            val response = call.execute()
            val contentLength = response.body()?.contentLength()
            // A body of unknown length (-1) is refused, because the finished file is checked
            // against this length.
            if (contentLength == null || contentLength == -1L) {
                response.close()
                throw IllegalStateException("未获得正确的文件长度。")
            }

            //把下载的文件保存到本地。
            response.body()?.byteStream()?.use { `is` ->
                file.createNewFile()
                FileOutputStream(file).use { fos ->
                    val byteArray = ByteArray(2048)
                    var len = `is`.read(byteArray)
                    while (len != -1) {
                        fos.write(byteArray, 0, len)
                        len = `is`.read(byteArray)
                    }
                }
            }
            // A file of the wrong size, e.g. 900 bytes against a length of 1000, is deleted and
            // gives null.
            if (contentLength == file.length()) {
                file
            } else {
                file.delete()
                null
            }
        } catch (e: Exception) {
            // Any exception, including the length check's own, removes the partial file so a later
            // call won't take it as finished.
            if (file.exists()) {
                file.delete()
            }
            null
        }
    }
}
