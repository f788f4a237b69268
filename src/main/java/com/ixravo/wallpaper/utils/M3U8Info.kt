/*
 * Parses playlist lines into a list of segment entries. The constructor checks that the first line
 * is "#EXTM3U", then pairs each "#EXTINF" duration with the next line that is neither blank nor a
 * tag. Other tags are skipped, and parentPath is only kept for callers.
 */
package com.ixravo.wallpaper.utils

import java.util.LinkedList

class M3U8Info(list: List<String>, val parentPath: String) {

    private val linkedList = LinkedList(list)

    var isM3U8: Boolean = false
        private set

    companion object {
        private const val START = "#EXTM3U"
        private const val END = "#EXT-X-ENDLIST"
    }

    val videoLink = ArrayList<NextVideoLink>()

    init {

        // poll returns null on an empty list, so empty input is not a playlist.
        isM3U8 = linkedList.poll() == START
        if (isM3U8) {
            // This is the entry still waiting for its link. A link line with no pending EXTINF is
            // dropped.
            var nextVideoLink: NextVideoLink? = null
            while (linkedList.isNotEmpty()) {
                val line = linkedList.pop()
                if (line.startsWith("#EXTINF")) {
                    // toFloat throws if the duration isn't a number, which fails the constructor.
                    nextVideoLink = NextVideoLink()
                    // Takes the text between the first colon and the comma, e.g. "#EXTINF:9.5," or
                    // "#EXTINF:9.5,title" gives 9.5.
                    nextVideoLink.duration = line.substringAfter(":").substringBefore(",").toFloat()
                    continue
                }
                if (line.startsWith("#EXT-X-BYTERANGE")) {
                    continue
                }
                if (line.isBlank()) {
                    continue
                }
                if (line.startsWith("#")) {
                    continue
                }
                // A second EXTINF before a link replaces the pending entry.
                nextVideoLink?.link = line
                nextVideoLink?.let { videoLink.add(it) }
                nextVideoLink = null
            }
        }

    }
}
