/*
 * Tests the "my" tab of HomeActivity: the collection database rules, the three collection lists
 * and their previews, the cache size and clearing, the text pages, feedback and about. OpenMy must
 * run before tap, because it sets the home controller and the my view that tap uses. Tap clicks a
 * row, and open asserts and builds the activity named by the next started intent, idling the main
 * looper afterwards. The rules helper and the collection helper are generic over item type, so the
 * dynamic, static and head collections all get the same checks.
 */
package com.ixravo.wallpaper.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.sdk.android.feedback.impl.FeedbackActivity
import com.google.android.material.tabs.TabLayout
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.Stub
import com.ixravo.wallpaper.bean.HeadBean
import com.ixravo.wallpaper.bean.HomeVideoBean
import com.ixravo.wallpaper.bean.PicturesPreviewBean
import com.ixravo.wallpaper.db.DBManager
import com.ixravo.wallpaper.db.DynamicWallpaperItem
import com.ixravo.wallpaper.db.HeadItem
import com.ixravo.wallpaper.db.StaticWallpaperItem
import com.ixravo.wallpaper.ui.activity.*
import com.ixravo.wallpaper.utils.M3U8Down
import com.ixravo.wallpaper.waitFor
import com.renlalio.baselibrary.ui.AboutActivity
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.StatementActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyFragmentTest {
    private lateinit var home: ActivityController<HomeActivity>
    private lateinit var my: View
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Runs every task already posted to the main looper, so clicks and fragment transactions take
     * effect before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The tab bar is taken as the second child of the pager's parent, and tab 3 is the one holding
     * MyFragment. Single() fails if zero or more than one MyFragment exists.
     */
    private fun openMy() {
        Stub.server
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val bar = home.get().findViewById<View>(R.id.absViewPager).parent as ViewGroup
        (bar.getChildAt(1) as TabLayout).getTabAt(3)!!.view.performClick()
        idle()
        my = home.get().supportFragmentManager.fragments.filterIsInstance<MyFragment>().single().requireView()
    }

    /**
     * The component check runs before building, so a null or wrong intent fails with the expected
     * class name in the message.
     */
    private fun <A : Activity> open(intent: Intent?, cls: Class<A>): A {
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    private fun <A : Activity> tap(row: Int, cls: Class<A>): A {
        my.findViewById<View>(row).performClick()
        return open(shadowOf(home.get()).nextStartedActivity, cls)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Three items are added: a, b, and then rule-a again with url u2. The list is expected to grow
     * by a, b, a, so the new entries compare equal to a. Deleting a must remove both rule-a
     * entries and leave only b. N0 is recorded first so rows left in the database by other code do
     * not affect the counts.
     */
    private fun <T> rules(item: (String, String) -> T, add: (T) -> Unit, del: (T) -> Unit, isIn: (T) -> Boolean, all: () -> List<T>) {
        val n0 = all().size
        val a = item("rule-a", "u1")
        val b = item("rule-b", "u1")
        assertFalse(isIn(a))
        add(a); add(b); add(item("rule-a", "u2"))
        assertTrue(isIn(a))
        // The new rows are expected in insertion order after the n0 rows that were already there.
        assertEquals(listOf(a, b, a), all().drop(n0))
        del(a)
        assertFalse(isIn(a))
        assertTrue(isIn(b))
        assertEquals(listOf(b), all().drop(n0))
        del(b)
        assertEquals(n0, all().size)
    }

    @Test
    fun collectionRulesOfDBManager() {
        rules({ id, u -> DynamicWallpaperItem(id, u, u, u) }, DBManager::addDynamicCollect,
            DBManager::deleteDynamicCollect, DBManager::isDynamicCollect, DBManager::queryAllDynamicCollect)
        rules({ id, u -> StaticWallpaperItem(id, u, u) }, DBManager::addStaticCollect,
            DBManager::deleteStaticCollect, DBManager::isStaticCollect, DBManager::queryAllStaticCollect)
        rules({ id, u -> HeadItem(id, u, u) }, DBManager::addHeadCollect,
            DBManager::deleteHeadCollect, DBManager::isHeadCollect, DBManager::queryAllHeadCollect)
    }

    private fun <T> collection(row: Int, cls: Class<out AppCompatActivity>, preview: Class<out AppCompatActivity>,
                               pager: Int, ids: List<String>, bean: (String) -> T, add: (T) -> Unit, del: (T) -> Unit) {
        // Each call clicks the row again and builds a new list activity, so the count always
        // reflects the current database.
        fun list() = tap(row, cls).also { assertEquals("收藏", text(it, R.id.titleText)) }
        val n0 = list().findViewById<RecyclerView>(R.id.collectRecycleView).adapter!!.itemCount
        ids.forEach { add(bean(it)) }
        val a = list()
        val rv = a.findViewById<RecyclerView>(R.id.collectRecycleView)
        assertEquals(n0 + 2, rv.adapter!!.itemCount)
        // The last added item sits at n0 + 1. It is scrolled into view and the looper idled,
        // because its view holder may not exist until then.
        rv.scrollToPosition(n0 + 1)
        idle()
        rv.findViewHolderForAdapterPosition(n0 + 1)!!.itemView.performClick()
        val p = open(shadowOf(a).nextStartedActivity, preview)
        assertEquals(n0 + 1, p.findViewById<ViewPager2>(pager).currentItem)
        // The opened preview must be on index n0 + 1, and a resumed fragment must carry an
        // argument string that contains the quoted id of the second item.
        assertTrue(p.supportFragmentManager.fragments.any { f ->
            f.isResumed && f.arguments?.run { keySet().any { getString(it)!!.contains("\"${ids[1]}\"") } } == true
        })
        // Both items are deleted, so the list size returns to n0.
        ids.forEach { del(bean(it)) }
        assertEquals(n0, list().findViewById<RecyclerView>(R.id.collectRecycleView).adapter!!.itemCount)
    }

    @Test
    fun collectedItemsShowInTheirCollectionsAndOpenTheirPreview() {
        openMy()
        val img = { id: String, kind: String -> "http://img.stub.local/img/${id}_$kind.png" }
        collection(R.id.dynamicWallpaper, DynamicCollectionActivity::class.java, VideoPreviewActivity::class.java, R.id.videoViewPager2,
            listOf("v58", "v59"), { HomeVideoBean(it, it, img(it, "small"), img(it, "full"),
                "http://video.stub.local/video/$it.m3u8", arrayOf()).toDBDynamicWallpaperItem() },
            DBManager::addDynamicCollect, DBManager::deleteDynamicCollect)
        collection(R.id.staticWallpaper, StaticCollectionActivity::class.java, PicturePreviewActivity::class.java, R.id.previewViewPager2,
            listOf("w198", "w199"), { PicturesPreviewBean(0, img(it, "full"), it, img(it, "thumb")).toDBStaticWallpaperItem() },
            DBManager::addStaticCollect, DBManager::deleteStaticCollect)
        collection(R.id.head, HeadCollectionActivity::class.java, HeadPicturePreviewActivity::class.java, R.id.previewViewPager2,
            listOf("a158", "a159"), { HeadBean(it, img(it, "thumb")).toDBHeadItem() },
            DBManager::addHeadCollect, DBManager::deleteHeadCollect)
    }

    @Test
    fun cacheSizeFollowsDownloadsAndClears() {
        openMy()
        val size = my.findViewById<TextView>(R.id.cacheSize)
        // Clearing is complete only when the size label reads 0B and the recommend directory is
        // empty.
        val clear = {
            my.findViewById<View>(R.id.cleanCache).performClick()
            waitFor("0B") { size.text == "0B" }
            assertEquals(0, M3U8Down.recommendDirFile.listFiles()!!.size)
        }
        clear()
        assertNotNull(M3U8Down.downVideo("http://video.stub.local/video/v57_1.ts") {})
        // The page is paused and resumed so the fragment recomputes the size. The label must then
        // equal the platform-formatted total of the files in the directory.
        home.pause().resume()
        val bytes = M3U8Down.recommendDirFile.listFiles()!!.sumOf { it.length() }
        assertTrue(bytes > 0)
        assertEquals(Formatter.formatFileSize(app, bytes), size.text)
        clear()
        // Leaving the tab while the cache is cleared takes the page's view away first.
        assertNotNull(M3U8Down.downVideo("http://video.stub.local/video/v57_1.ts") {})
        my.findViewById<View>(R.id.cleanCache).performClick()
        ((home.get().findViewById<View>(R.id.absViewPager).parent as ViewGroup).getChildAt(1) as TabLayout).getTabAt(0)!!.view.performClick()
        assertTrue(home.get().supportFragmentManager.fragments.none { it is MyFragment && it.view != null })
        waitFor("cleared") { M3U8Down.recommendDirFile.listFiles()!!.isEmpty() }
        // The short sleep and the final idle let any work posted by the clear run while the
        // fragment has no view.
        Thread.sleep(200)
        idle()
    }

    @Test
    fun agreementAndStatementPagesShowTheirTexts() {
        openMy()
        val label = app.packageManager.getApplicationLabel(app.applicationInfo)
        // Each page opens from its row and must show the given title and body.
        fun page(row: Int, cls: Class<out Activity>, content: Int, title: String, body: String) {
            val a = tap(row, cls)
            assertEquals(title, text(a, R.id.titleText))
            assertEquals(body, text(a, content))
        }
        val agreement = AgreementContentActivity::class.java
        // The expected texts are the format strings filled in with the application label and a
        // developer name.
        page(R.id.user, agreement, R.id.agreementContent, "服务协议", app.getString(R.string.userAgreement, label, "示例开发者"))
        page(R.id.privacy, agreement, R.id.agreementContent, "隐私政策", app.getString(R.string.privacyStatement, label, "示例开发者"))
        page(R.id.yinDao, StatementActivity::class.java, R.id.statementContent, "权利保护引导", app.getString(R.string.app_qlbhyd_content))
        page(R.id.mianZe, StatementActivity::class.java, R.id.statementContent, "免责声明", app.getString(R.string.app_mzsm_content))
    }

    @Test
    fun feedbackOpensTheFeedbackPage() {
        openMy()
        my.findViewById<View>(R.id.feedback).performClick()
        // The feedback page is started from the application context, so its intent is read from
        // the application shadow and not from the home activity.
        val page = open(shadowOf(app).nextStartedActivity, FeedbackActivity::class.java)
        val root = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals("意见反馈", (root.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun aboutShowsNameVersionAndIconAndGoesBack() {
        // The about screen is built directly from an intent and needs no home tab. Pressing back
        // must finish it.
        val about = open(Intent(app, AboutActivity::class.java), AboutActivity::class.java)
        assertEquals("关于我们", text(about, R.id.titleText))
        assertEquals(app.getString(R.string.app_name), text(about, R.id.appName))
        assertEquals("1.0.0", text(about, R.id.version))
        waitFor("icon") { about.findViewById<ImageView>(R.id.iv_icon).drawable != null }
        about.findViewById<View>(R.id.goBack).performClick()
        assertTrue(about.isFinishing)
    }
}
