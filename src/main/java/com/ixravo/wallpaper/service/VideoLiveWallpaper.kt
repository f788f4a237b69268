/*
 * Shows a chosen video as a looping live wallpaper. getVideoWallpaperPreview saves the video path
 * to preferences and returns an intent that opens the system live wallpaper preview for this
 * service. Each engine the system creates reads that path back when its surface appears. Every
 * engine owns a player tied to its surface's lifetime, and playback follows the wallpaper's
 * visibility.
 */
package com.ixravo.wallpaper.service

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

import com.renlalio.baselibrary.BaseConst
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.iLog

import java.io.IOException

class VideoLiveWallpaper : WallpaperService() {

    companion object {

        private const val VIDEO_WALLPAPER_KEY = "video_wallpaper_k"

        fun getVideoWallpaperPreview(context: Context, path: String): Intent {

            // The component extra names this service, so the system previews it directly.
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            intent.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                ComponentName(context, VideoLiveWallpaper::class.java)
            )
            // The path is saved before the intent is returned, so the engine created for the
            // preview can read it.
            SPUtil.instance.putString(VIDEO_WALLPAPER_KEY, path)
            return intent
        }

        fun cleanWallpaper() {
            // Clearing goes through the application-wide context from BaseConst, so the caller
            // needs no context of its own.
            WallpaperManager.getInstance(BaseConst.context).clear()
        }


    }

    override fun onCreateEngine(): Engine {
        iLog("onCreateEngine")
        return VideoEngine()
    }


    inner class VideoEngine : Engine() {

        /**
         * Each engine (preview or home screen) gets its own player, created anew with each surface
         * and released with it.
         */
        private var mMediaPlayer: MediaPlayer? = null

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
        }

        override fun onDestroy() {
            super.onDestroy()
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            iLog("onSurfaceCreated")

            mMediaPlayer = MediaPlayer()
            // 绑定视频输出层
            mMediaPlayer?.setSurface(holder.surface)
            // The path is read fresh for every new surface, so a newly chosen video takes effect
            // the next time a surface is created.
            val path = SPUtil.instance.getString(VIDEO_WALLPAPER_KEY)

            try {
                mMediaPlayer?.setDataSource(path)
                mMediaPlayer?.isLooping = true
                // prepare() blocks until the source is ready, so a later start() from
                // onVisibilityChanged can begin playback.
                mMediaPlayer?.prepare()
                mMediaPlayer?.setOnPreparedListener {
                    it.start()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // A video that cannot be opened leaves no player to start on visibility changes.
                mMediaPlayer?.release()
                mMediaPlayer = null
            }
        }


        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            super.onSurfaceDestroyed(holder)
            mMediaPlayer?.release()
            // Clearing the reference turns visibility changes into no-ops until the next surface
            // brings a new player.
            mMediaPlayer = null
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                // The video resumes when the wallpaper is shown and pauses when it is hidden, so
                // it doesn't play while out of view. A null player, after a failed open or a lost
                // surface, skips both calls.
                mMediaPlayer?.start()
            } else {
                mMediaPlayer?.pause()
            }
        }
    }
}
