/*
 * One Robolectric test of the avatar preview screen. It fetches avatars through HeadNewViewModel,
 * adds a third bean whose thumb does not load, and opens HeadPicturePreviewActivity at page 1.
 * With storage permission granted it saves each of the first two avatars under headPath and
 * toggles each one's collected state twice. With permission denied, the click goes through the
 * permission library's BridgeActivity and ends in a refusal toast. Finally the activity is
 * recreated and must restore its preview fragment.
 */
package com.ixravo.wallpaper.ui

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.Stub
import com.ixravo.wallpaper.bean.HeadBean
import com.ixravo.wallpaper.db.DBManager
import com.ixravo.wallpaper.ui.activity.HeadPicturePreviewActivity
import com.ixravo.wallpaper.ui.fragment.HeadPreviewFragment
import com.ixravo.wallpaper.viewmodel.HeadNewViewModel
import com.ixravo.wallpaper.previewPage as page
import com.ixravo.wallpaper.waitFor
import com.yanzhenjie.permission.bridge.BridgeActivity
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
class HeadPreviewTest {
    @Test
    fun downloadsWithPermissionAndCollectsAvatars() {
        Stub.server
        val app = RuntimeEnvironment.getApplication()
        val vm = HeadNewViewModel().apply { requestData() }
        waitFor("avatars") { vm.liveData.value != null }
        // Two fetched avatars plus one bean whose image the test expects not to load give three
        // pages.
        val items = vm.liveData.value!!.take(2) + HeadBean("gone", "http://img.stub.local/img/gone_thumb.png")
        val controller = Robolectric.buildActivity(HeadPicturePreviewActivity::class.java,
            HeadPicturePreviewActivity.getIntent(app, items, 1)).setup()
        val a = controller.get()
        assertEquals(1, a.findViewById<ViewPager2>(R.id.previewViewPager2).currentItem)
        assertTrue(HeadPreviewFragment.headPath.endsWith("/DCIM/壁纸"))
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        for (i in 0..1) {
            val v = page(a, i)
            // Saving uses the shown thumb, so the test waits until the drawable is set.
            waitFor("thumb $i") { v.findViewById<ImageView>(R.id.contentImageView).drawable != null }
            val file = File(HeadPreviewFragment.headPath, "${items[i].id}.jpg")
            // Deletes any earlier copy, so the length check below proves that this click wrote the
            // file.
            file.delete()
            // Reset so the wait below only sees the toast from this click.
            ShadowToast.reset()
            v.findViewById<View>(R.id.downBtn).performClick()
            waitFor("saved $i") { ShadowToast.getTextOfLatestToast() != null }
            assertTrue(Regex("下载成功，已存放在.*/DCIM/壁纸/${items[i].id}\\.jpg").matches(ShadowToast.getTextOfLatestToast()))
            assertTrue(file.length() > 0)

            val collect = v.findViewById<ImageView>(R.id.collect)
            // Collecting toggles: one click flips the stored state and a second click restores it,
            // whatever it was at the start.
            val was = DBManager.isHeadCollect(items[i].toDBHeadItem())
            collect.performClick()
            assertEquals(!was, DBManager.isHeadCollect(items[i].toDBHeadItem()))
            collect.performClick()
            assertEquals(was, DBManager.isHeadCollect(items[i].toDBHeadItem()))
        }
        // No thumb shown, nothing to save.
        page(a, 2).findViewById<View>(R.id.downBtn).performClick()
        waitFor("nothing saved") { ShadowToast.getTextOfLatestToast() == "下载失败" }
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)
        page(a, 0).findViewById<View>(R.id.downBtn).performClick()
        // With permission denied, the click starts a bridge activity to ask for it; peeking leaves
        // that Intent for nextStartedActivity below.
        waitFor("permission request") { shadowOf(a).peekNextStartedActivity() != null }
        val bridge = Robolectric.buildActivity(BridgeActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val asked = shadowOf(bridge).lastRequestedPermission
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), asked.requestedPermissions)
        // Answers the permission request the way the system would, with a denial.
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "没有权限存放头像" }
        // recreate rebuilds the activity from its saved state, and the pager's preview fragments
        // must come back.
        assertTrue(controller.recreate().get().supportFragmentManager.fragments.any { it is HeadPreviewFragment })
    }
}
