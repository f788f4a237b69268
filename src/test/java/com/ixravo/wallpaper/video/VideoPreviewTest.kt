/*
 * Tests the video preview screen together with M3U8 parsing and segment merging. The main test
 * blocks the preview fragment's single download thread with a latch, so a set-wallpaper click made
 * before segments arrive can be checked. It then releases the latch, drains the thread and checks
 * the live wallpaper request, the merged file, segment playback, pause and resume, collect, share
 * and mute on two pages. Smaller tests cover a direct non-playlist URL, which M3U8Info lines count
 * as playlist entries, and when a merged file counts as complete.
 */
package com.ixravo.wallpaper.video


import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.viewpager2.widget.ViewPager2
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.Stub
import com.ixravo.wallpaper.adapter.VideoPreviewAdapter
import com.ixravo.wallpaper.bean.HomeVideoBean
import com.ixravo.wallpaper.db.DBManager
import com.ixravo.wallpaper.path.DynamicWallpaper
import com.ixravo.wallpaper.service.VideoLiveWallpaper
import com.ixravo.wallpaper.ui.activity.VideoPreviewActivity
import com.ixravo.wallpaper.ui.fragment.VideoPreviewFragment
import com.ixravo.wallpaper.utils.M3U8Down
import com.ixravo.wallpaper.utils.M3U8Info
import com.ixravo.wallpaper.viewmodel.HomeNewViewModel
import com.ixravo.wallpaper.waitFor
import java.io.File
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class VideoPreviewTest {
    @Test
    fun previewDownloadsPlaysAndSetsTwoVideosAsWallpaper() {
        Stub.server
        val app = RuntimeEnvironment.getApplication()
        val model = HomeNewViewModel().apply { requestData() }
        waitFor("list") { model.liveData.value != null }
        // Items 2 and 5 are used. The segment check below expects three segments for the first and
        // two for the second.
        val videos = model.liveData.value!!.let { listOf(it[2], it[5]) }
        val dir = M3U8Down.recommendDirFile
        videos.forEach { v ->
            dir.listFiles()!!.filter { it.name.substringBefore('.').substringBefore('_') == v.id }.forEach { it.delete() }
            File(DynamicWallpaper.getPath(v.movUrl)!!).delete()
        }
        // Holding the one download thread keeps the page without segments until released.
        val pool = VideoPreviewFragment::class.java.getDeclaredField("singleThread")
            .apply { isAccessible = true }.get(null) as ExecutorService
        // Queues a task that waits on a fresh latch, keeping the single thread busy until
        // countDown is called.
        fun hold() = CountDownLatch(1).also { pool.execute { it.await() } }
        var gate = hold()
        val controller = Robolectric.buildActivity(VideoPreviewActivity::class.java,
            VideoPreviewActivity.getIntent(app, videos, 0)).setup()
        val activity = controller.get()
        val pager = activity.findViewById<ViewPager2>(R.id.videoViewPager2)
        val adapter = pager.adapter as VideoPreviewAdapter
        // Setting the same data again must not change the item ids, because a changed id would
        // replace the fragments.
        val ids = videos.indices.map(adapter::getItemId)
        adapter.setData(videos)
        assertEquals("same pages keep their ids", ids, videos.indices.map(adapter::getItemId))
        val players = ArrayList<MediaPlayer>()
        videos.forEachIndexed { i, v ->
            if (i == 1) {
                gate = hold()
                pager.setCurrentItem(1, false)
            }
            // The tag is built as "f" followed by the item id, the tag ViewPager2's fragment
            // adapter gives its fragments.
            fun page() = activity.supportFragmentManager.findFragmentByTag("f" + pager.adapter!!.getItemId(i))!!
            waitFor("page $i") { page().isResumed }
            val page = page()
            fun <T : View> find(id: Int) = page.requireView().findViewById<T>(id)

            // With segments still blocked, the first click may only show the try-later toast.
            find<View>(R.id.setWallpaper).performClick()
            assertEquals("请稍后再试", ShadowToast.getTextOfLatestToast())
            // The playlist file appears even while the thread is held.
            waitFor("m3u8 of ${v.id}") { File(dir, "${v.id}.m3u8").exists() }
            // Paused and resumed while the first run waits: only the new run fills the queue.
            if (i == 0) controller.pause().resume()
            gate.countDown()
            // Submitting an empty task and waiting for it makes sure every task queued earlier on
            // the single thread has finished.
            pool.submit {}.get()
            // One click opens the downloading dialog. The next click, once the file is ready,
            // starts the live wallpaper chooser and closes every dialog.
            find<View>(R.id.setWallpaper).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("正在下载中...", dialog.findViewById<TextView>(R.id.loading_text).text)
            assertTrue(dialog.isShowing)
            find<View>(R.id.setWallpaper).performClick()
            waitFor("wallpaper preview") { shadowOf(activity).peekNextStartedActivity() != null }
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
            val preview = shadowOf(activity).nextStartedActivity
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.action)
            assertEquals(ComponentName(app, VideoLiveWallpaper::class.java),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
            // Segments are fetched from the stub host until the first request fails. Their
            // concatenation must equal the merged file byte for byte.
            val segments = generateSequence(0) { it + 1 }
                .map { runCatching { URL("http://video.stub.local/video/${v.id}_$it.ts").readBytes() }.getOrNull() }
                .takeWhile { it != null }.toList()
            assertEquals(3 - i, segments.size)
            assertArrayEquals(segments.reduce { a, b -> a!! + b!! }, File(DynamicWallpaper.getPath(v.movUrl)!!).readBytes())
            // A further click must start the chooser again straight from the existing merged file.
            find<View>(R.id.setWallpaper).performClick()
            assertNotNull("merged file reused", shadowOf(activity).nextStartedActivity)

            val video = shadowOf(find<VideoView>(R.id.videoView))
            val files = segments.indices.map { File(dir, "${v.id}_$it.ts").absolutePath }
            // Each completion moves the video view to the next segment file, and after the last it
            // goes back to the first. With three files the sequence is 0, 1, 2, 0.
            assertEquals(files + files[0], (0..files.size).map { video.videoPath.also { video.onCompletionListener.onCompletion(null) } })
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[0]), ShadowMediaPlayer.MediaInfo(4000, 0))
            // A prepared player is passed to the preview's prepared listener and kept for the
            // later volume check.
            players += MediaPlayer().apply { setDataSource(files[0]); prepare() }.also { video.onPreparedListener.onPrepared(it) }
            // A tap pauses and shows the play button, and a second tap resumes.
            find<View>(R.id.videoView).performClick()
            assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
            assertEquals(View.VISIBLE, find<View>(R.id.playButton).visibility)
            find<View>(R.id.videoView).performClick()
            assertEquals(ShadowVideoView.RESUME, video.currentVideoState)

            val item = v.toDBDynamicWallpaperItem()
            val was = DBManager.isDynamicCollect(item)
            // Collect is toggled twice, and both the database state and the button's selected
            // state must follow each time.
            for (now in listOf(!was, was)) {
                find<View>(R.id.collect).performClick()
                assertEquals(now, DBManager.isDynamicCollect(item))
                assertEquals(now, find<View>(R.id.collect).isSelected)
            }
            find<View>(R.id.share).performClick()
            shadowOf(activity).nextStartedActivity.run {
                assertEquals(Intent.ACTION_SEND to "text/plain", action to type)
                assertEquals(v.movUrl, getStringExtra(Intent.EXTRA_TEXT))
            }
        }
        // The first menu click must mute every kept player, and the second must restore full
        // volume.
        for (volume in listOf(0f, 1f)) {
            activity.findViewById<View>(R.id.actionMenu).performClick()
            players.forEach { assertEquals(volume, shadowOf(it).leftVolume) }
        }
        // After recreate, both pages must still have their VideoPreviewFragment.
        assertEquals(2, controller.recreate().get().supportFragmentManager.fragments.filterIsInstance<VideoPreviewFragment>().size)
    }

    @Test
    fun aVideoThatIsNoPlaylistPlaysStraightFromItsUrlAndLoops() {
        Stub.server
        // A .ts URL is not a playlist, so the video view must play it directly and restart it on
        // completion.
        val url = "http://video.stub.local/video/v59_0.ts"
        val bean = HomeVideoBean("v59", "v59", "http://img.stub.local/img/v59_small.png", "", url, arrayOf())
        val activity = Robolectric.buildActivity(VideoPreviewActivity::class.java,
            VideoPreviewActivity.getIntent(RuntimeEnvironment.getApplication(), listOf(bean), 0)).setup().get()
        val video = shadowOf(activity.findViewById<VideoView>(R.id.videoView))
        waitFor("direct play") { video.videoPath == url }
        video.onCompletionListener.onCompletion(null)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        // The local playlist path for this URL is removed so later runs start clean.
        File(M3U8Down.getLocalM3uPath(url)).delete()
    }

    @Test
    fun playlistParsingKeepsOnlyLinksAfterExtinf() {
        // Only a link that directly follows an #EXTINF line is kept, with the number before the
        // comma as its duration. Blank lines and other tags are skipped, and orphan.ts, which has
        // no #EXTINF line before it, is dropped.
        val info = M3U8Info(listOf("#EXTM3U", "#EXT-X-VERSION:3", "#EXTINF:4.5,", "#EXT-X-BYTERANGE:100@0", "", "a_0.ts",
            "orphan.ts", "#EXTINF:2,Part two", "a_1.ts", "#EXT-X-ENDLIST"), "http://h/v")
        assertTrue(info.isM3U8)
        assertEquals(listOf("a_0.ts" to 4.5f, "a_1.ts" to 2f), info.videoLink.map { it.link to it.duration })
        // Lines that do not start as a playlist, and an empty list, must give no links and isM3U8
        // false.
        for (lines in listOf(listOf("not found", "#EXTINF:1,", "x.ts"), emptyList()))
            M3U8Info(lines, "").run { assertFalse(isM3U8); assertTrue(videoLink.isEmpty()) }
    }

    @Test
    fun mergedFileCountsOnlyWhenItHoldsEveryPart() {
        val dir = createTempDir()
        val parts = listOf("a" to "12345", "b" to "678").map { (n, s) -> File(dir, n).apply { writeText(s) }.path }
        val target = File(dir, "t").path
        // The merge is checked against its parts: five and three bytes make an eight-byte target.
        // Cutting the target to seven bytes must make it count as missing.
        assertFalse(DynamicWallpaper.isHaveMergeFile(parts, target))
        DynamicWallpaper.mergeVideo(parts, target)
        assertEquals("12345678", File(target).readText())
        assertTrue(DynamicWallpaper.isHaveMergeFile(parts, target))
        File(target).writeText("1234567")
        assertFalse(DynamicWallpaper.isHaveMergeFile(parts, target))
        dir.deleteRecursively()
    }
}
