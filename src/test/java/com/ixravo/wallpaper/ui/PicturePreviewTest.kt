/*
 * Drives the picture preview screen end to end on items from the wallpaper view model, plus one
 * extra item whose image cannot be downloaded. On the first two pages it sets the wallpaper twice:
 * the first time from a deleted local file, the second time from the stored copy. It also toggles
 * collection and share mode on those pages. It then checks that the third page reports a failed
 * download and that recreating the activity keeps a preview fragment.
 */
package com.ixravo.wallpaper.ui

import android.app.WallpaperManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.Stub
import com.ixravo.wallpaper.bean.PicturesPreviewBean
import com.ixravo.wallpaper.db.DBManager
import com.ixravo.wallpaper.path.StaticWallpaper
import com.ixravo.wallpaper.ui.activity.PicturePreviewActivity
import com.ixravo.wallpaper.ui.fragment.PicturePreviewFragment
import com.ixravo.wallpaper.viewmodel.WallpaperNewViewModel
import com.ixravo.wallpaper.previewPage as page
import com.ixravo.wallpaper.waitFor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PicturePreviewTest {
    @Test
    fun setsCollectsAndSharesPictures() {
        // Stub.server is read only for its side effect, before any request is made, because the
        // view model below loads over the network.
        Stub.server
        val vm = WallpaperNewViewModel().apply { requestData() }
        waitFor("wallpapers") { vm.liveData.value != null }
        // The third bean points at a "gone" image, so setting it as wallpaper on page 2 must end
        // in the failure toast rather than success.
        val items = vm.liveData.value!!.take(2).map(PicturesPreviewBean::fromWallpaperNewBean) +
            PicturesPreviewBean(0, "http://img.stub.local/img/gone_full.png", "gone", "http://img.stub.local/img/gone_thumb.png")
        // The start index is 1, so the pager has to open on the second item and not the first.
        val controller = Robolectric.buildActivity(PicturePreviewActivity::class.java,
            PicturePreviewActivity.getIntent(RuntimeEnvironment.getApplication(), items, 1, "最新")).setup()
        val a = controller.get()
        assertEquals("最新", a.findViewById<TextView>(R.id.titleText).text)
        val pager = a.findViewById<ViewPager2>(R.id.previewViewPager2)
        assertEquals(1, pager.currentItem)
        assertEquals(ViewPager2.ORIENTATION_VERTICAL, pager.orientation)
        val wm = shadowOf(WallpaperManager.getInstance(a))
        // Only pages 0 and 1 are exercised here, because page 2 cannot load its image and is
        // checked separately after the loop.
        for (i in 0..1) {
            val v = page(a, i)
            val item = items[i]
            waitFor("thumb $i") { v.findViewById<ImageView>(R.id.contentImageView).drawable != null }
            // The local file is deleted so that the first click has to download the picture before
            // the success toast can appear.
            val file = File(StaticWallpaper.getPath(item.url)!!)
            file.delete()
            v.findViewById<View>(R.id.setWallpaper).performClick()
            waitFor("download $i") { ShadowToast.getTextOfLatestToast() == "设置成功" }
            assertTrue(file.length() > 0)
            assertNotNull(wm.getBitmap(WallpaperManager.FLAG_SYSTEM))
            ShadowToast.reset()
            // The second click finds the stored file, and the success toast is asserted at once
            // without waiting, so no download is expected this time.
            v.findViewById<View>(R.id.setWallpaper).performClick()
            assertEquals("设置成功", ShadowToast.getTextOfLatestToast())

            val collect = v.findViewById<ImageView>(R.id.collect)
            // Collection is toggled twice and checked against the starting state, so the database
            // ends as it began whatever the earlier tests left in it.
            val was = DBManager.isStaticCollect(item.toDBStaticWallpaperItem())
            collect.performClick()
            assertEquals(!was, DBManager.isStaticCollect(item.toDBStaticWallpaperItem()))
            collect.performClick()
            assertEquals(was, DBManager.isStaticCollect(item.toDBStaticWallpaperItem()))

            // Share mode hides the set and collect buttons, and a second share click must bring
            // them back.
            v.findViewById<View>(R.id.share).performClick()
            assertEquals(View.INVISIBLE, v.findViewById<View>(R.id.setWallpaper).visibility)
            assertEquals(View.INVISIBLE, collect.visibility)
            v.findViewById<View>(R.id.share).performClick()
            assertEquals(View.VISIBLE, collect.visibility)
            ShadowToast.reset()
        }
        page(a, 2).findViewById<View>(R.id.setWallpaper).performClick()
        waitFor("failed download") { ShadowToast.getTextOfLatestToast() == "下载失败" }
        // After recreate, the fragment manager must still hold a PicturePreviewFragment, so the
        // pages survive the configuration change.
        assertTrue(controller.recreate().get().supportFragmentManager.fragments.any { it is PicturePreviewFragment })
    }
}
