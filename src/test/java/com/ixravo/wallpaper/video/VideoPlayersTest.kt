/*
 * Checks three media playback paths against ShadowMediaPlayer: the live wallpaper engine,
 * PlayService reached through its binder, and MyMediaPlayer. Every MediaPlayer created is appended
 * to created, so the newest one is created.last(). Every test URL and its DynamicWallpaper local
 * path is registered with media info, so the shadow players can prepare them. PlayQueue runs the
 * same queue scenario against both queue owners through function references.
 */
package com.ixravo.wallpaper.video

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.SurfaceView
import com.ixravo.wallpaper.path.DynamicWallpaper
import com.ixravo.wallpaper.service.MyMediaPlayer
import com.ixravo.wallpaper.service.PlayBinder
import com.ixravo.wallpaper.service.PlayService
import com.ixravo.wallpaper.service.VideoLiveWallpaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State.*
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoPlayersTest {
    private val urls = listOf("v1", "v2", "v3").map { "http://video.stub.local/video/$it.m3u8" }
    /**
     * Filled by the create listener set in setUp, in creation order.
     */
    private val created = ArrayList<MediaPlayer>()
    /**
     * The holder is created lazily, after Robolectric has set up the application used by
     * SurfaceView.
     */
    private val holder by lazy { SurfaceView(RuntimeEnvironment.getApplication()).holder }

    @Before
    fun setUp() {
        ShadowMediaPlayer.setCreateListener { mp, _ -> created += mp }
        (urls + urls.map { DynamicWallpaper.getPath(it)!! }).forEach {
            // Each source gets a 4000 ms duration and no preparation delay, for both the remote
            // URL and the stored file path.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(4000, 0))
        }
    }

    @Test
    fun liveWallpaperLoopsTheStoredVideoWhileShown() {
        // Two URLs are run, so switching to a second stored video and building a new engine are
        // both covered.
        for (url in urls.take(2)) {
            val path = DynamicWallpaper.getPath(url)!!
            // The stored path is handed over first, because the engine's player is expected to
            // play exactly this path.
            VideoLiveWallpaper.getVideoWallpaperPreview(RuntimeEnvironment.getApplication(), path)
            val engine = Robolectric.setupService(VideoLiveWallpaper::class.java).onCreateEngine()
            engine.onSurfaceCreated(holder)
            val player = shadowOf(created.last())
            assertEquals(DataSource.toDataSource(path), player.dataSource)
            assertTrue(created.last().isLooping)
            // Shown, hidden and shown again must map to started, paused and started on the same
            // player.
            for ((shown, state) in listOf(true to STARTED, false to PAUSED, true to STARTED)) {
                engine.onVisibilityChanged(shown)
                assertEquals(state, player.state)
            }
            // From here any call on the released player in an invalid state fails the test, which
            // checks that the engine does not touch it after the surface is destroyed.
            player.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT
            engine.onSurfaceDestroyed(holder)
            assertEquals(END, player.state)
            // A new surface gets a new player; none is touched while there is no surface.
            engine.onVisibilityChanged(true)
            engine.onSurfaceCreated(holder)
            engine.onVisibilityChanged(true)
            assertEquals(STARTED, shadowOf(created.last()).state)
        }
    }

    /** Queues the three videos and checks pause, resume, and going on after an error or completion, wrapping around. */
    private fun playQueue(add: (String) -> Unit, pause: () -> Unit, resume: () -> Unit): ShadowMediaPlayer {
        urls.forEach(add)
        val player = shadowOf(created.last())
        // The looper is idled first, then this returns the index of the current source in urls
        // with the player state. The index is -1 if the source is not one of the three URLs.
        fun playing() = shadowOf(Looper.getMainLooper()).idle().let { urls.map(DataSource::toDataSource).indexOf(player.dataSource) to player.state }
        fun video(i: Int) = i to STARTED
        assertEquals(video(0), playing())
        pause()
        assertEquals(PAUSED, player.state)
        resume()
        assertEquals(STARTED, player.state)
        // An error skips to the next video. Two completions then go 1, 2 and back to 0.
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        assertEquals(video(1), playing())
        player.invokeCompletionListener()
        assertEquals(video(2), playing())
        player.invokeCompletionListener()
        assertEquals(video(0), playing())
        return player
    }

    @Test
    fun playServiceBoundThroughItsBinderPlaysTheQueue() {
        val controller = Robolectric.buildService(PlayService::class.java).create()
        // The service instance is reached through the binder returned from onBind. A surface is
        // set before anything is queued.
        val service = (controller.get().onBind(Intent()) as PlayBinder).service
        service.surfaceHolder = holder
        val player = playQueue(service::addPlayQueue, service::pauseVideo, service::resumeVideo)
        service.stopVideo()
        assertEquals(STOPPED, player.state)
        // After stopVideo, queuing a single URL must make the same player play it again.
        service.addPlayQueue(urls[1])
        assertEquals(DataSource.toDataSource(urls[1]) to STARTED, shadowOf(Looper.getMainLooper()).idle().let { player.dataSource to player.state })
        // An error with one video queued plays that video again.
        player.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.ASSERT
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        assertEquals(DataSource.toDataSource(urls[1]) to STARTED, shadowOf(Looper.getMainLooper()).idle().let { player.dataSource to player.state })
        // Destroying the service must release the player, so it ends in the END state.
        controller.destroy()
        assertEquals(END, player.state)
    }

    @Test
    fun myMediaPlayerPlaysTheQueueOnItsSurface() {
        // The surface is set in the apply block, before any video is queued.
        val player = MyMediaPlayer().apply { surfaceHolder = holder }
        playQueue(player::addPlayQueue, player::pauseVideo, player::resumeVideo)
        player.stopVideo()
        assertEquals(STOPPED, shadowOf(created.last()).state)
    }
}
