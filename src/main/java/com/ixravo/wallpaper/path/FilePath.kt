/*
 * Contract mapping a possibly null URL to a local file path, or null.
 */
package com.ixravo.wallpaper.path

interface FilePath {
    fun getPath(url: String?): String?
}
