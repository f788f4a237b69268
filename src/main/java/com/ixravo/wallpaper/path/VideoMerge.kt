package com.ixravo.wallpaper.path

/**
 * DynamicWallpaper implements this by joining parts byte for byte and checking total size only.
 */
interface VideoMerge {
    /**
     * 合并视频
     * @param list 播放列表
     * @param targetPath 视频合并后的目标位置
     */
    fun mergeVideo(list: List<String>, targetPath: String)

    /**
     * 判断合并视频后的完整性
     * @param targetPath 视频合并后的目标位置
     * @param list 播放列表
     * @return 完整/不完整
     */
    fun isHaveMergeFile(list: List<String>, targetPath: String): Boolean
}
