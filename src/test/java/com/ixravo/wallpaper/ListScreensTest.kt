/*
 * Robolectric tests that walk HomeActivity's bottom tabs and each list screen against Stub.server,
 * checking the first page, refresh, load more, row taps and the Intents those taps start. A Volley
 * listener on the shared queue counts requests queued and requests still pending. With those
 * counts a wait can prove that a refresh or load more really reached the server and that every
 * answer has arrived. page reaches a list through a bottom tab and a sub-tab, paging runs the
 * refresh and load-more checks, and tap binds and clicks one row without scrolling.
 */
package com.ixravo.wallpaper

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.ixravo.wallpaper.ui.activity.HeadPicturePreviewActivity
import com.ixravo.wallpaper.ui.activity.HeadSubClassActivity
import com.ixravo.wallpaper.ui.activity.HomeActivity
import com.ixravo.wallpaper.ui.activity.HomeSubClassActivity
import com.ixravo.wallpaper.ui.activity.PicturePreviewActivity
import com.ixravo.wallpaper.ui.activity.VideoPreviewActivity
import com.ixravo.wallpaper.ui.fragment.*
import com.ixravo.wallpaper.viewmodel.*
import com.renlalio.baselibrary.BaseConst
import com.android.volley.RequestQueue
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ListScreensTest {
    /**
     * Set by page or by homeTabsSwitchPages; tap then reads the Intents started from it.
     */
    private lateinit var home: HomeActivity

    companion object {
        /** Volley requests queued so far, and those not finished yet. */
        val queued = AtomicInteger()
        val pending = AtomicInteger()
        /**
         * Lazy, so the listener is added once, on first read; tests read it before their first
         * request so that no request goes uncounted. A queued request raises both counters and a
         * finished one lowers only pending, so pending equals the requests still in flight.
         */
        val counting by lazy {
            BaseConst.volley.addRequestEventListener { _, event ->
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) { queued.incrementAndGet(); pending.incrementAndGet() }
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet()
            }
        }
    }

    /** Runs the clock too, so the refresh layout's animations end. */
    private fun settle(what: String, done: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /**
     * Relies on the home layout's second child being its TabLayout; if the children are in a
     * different order, this cast fails.
     */
    private fun tabs(root: ViewGroup) = root.getChildAt(1) as TabLayout

    /** The page [fm] shows in its pager now (ImmersionBar adds a view-less fragment too). */
    private fun shown(fm: FragmentManager) = fm.fragments.singleOrNull { it.isResumed && it.view != null }

    /** Starts HomeActivity, selects tab [tab] and sub-tab [sub], returns the resumed page. */
    private fun page(tab: Int, sub: Int): Fragment {
        // Both lazies are read before HomeActivity exists, so its first requests go to the server
        // and are counted.
        Stub.server
        counting
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Selects the bottom tab, then waits until exactly one resumed fragment with a view is
        // present, since singleOrNull gives null for none or several.
        tabs(home.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getTabAt(tab)!!.select()
        settle("tab") { shown(home.supportFragmentManager) != null }
        val top = shown(home.supportFragmentManager)!!
        // The sub-tab row sits inside the top page, and its pages live in that page's child
        // fragment manager.
        top.requireView().findViewById<TabLayout>(R.id.abstractTabLayout).getTabAt(sub)!!.select()
        settle("sub-tab") { shown(top.childFragmentManager) != null }
        return shown(top.childFragmentManager)!!
    }

    private inline fun <reified V : ViewModel> vm(owner: ViewModelStoreOwner) = ViewModelProvider(owner)[V::class.java]

    /** No refresh or load more running and no request pending. */
    private fun idle(srl: SmartRefreshLayout) = srl.state == RefreshState.None && pending.get() == 0

    /** First page shown; refresh reloads it; load more appends [more] new items. Returns all ids. */
    private fun paging(srl: SmartRefreshLayout, adapter: RecyclerView.Adapter<*>, ids: () -> List<String>?, first: Int, more: Int): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // lets a delayed first autoRefresh start
        // Waits until both the view model and the adapter hold exactly first items and nothing is
        // running.
        settle("first page") { idle(srl) && ids()?.size == first && adapter.itemCount == first }
        val page1 = ids()!!
        var changes = 0
        // Counts onChanged only, which notifyDataSetChanged triggers; item-range notifications go
        // to other callbacks and are not counted.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes++ }
        })
        // Snapshot of the requests queued so far; the wait below needs a newer request to prove
        // the refresh reached the network.
        var asked = queued.get()
        srl.autoRefresh()
        settle("refresh") { queued.get() > asked && changes > 0 && idle(srl) }
        // A refresh must bring back the same first page in the same order.
        assertEquals(page1, ids())
        asked = queued.get()
        val before = changes
        srl.autoLoadMore()
        settle("load more") { queued.get() > asked && changes > before && idle(srl) }
        val all = ids()!!
        assertEquals(first + more, adapter.itemCount)
        // Load more appends: the first items stay where they were, and the set-size check below
        // rules out duplicate ids.
        assertEquals(page1, all.take(first))
        assertEquals(first + more, all.toSet().size)
        return all
    }

    /** Binds item [pos] of [rv] and taps it; returns the Intent it starts. */
    private fun tap(activity: Activity, rv: RecyclerView, pos: Int): Intent {
        // The unchecked cast lets the test call createViewHolder and bindViewHolder on an adapter
        // whose holder type is unknown.
        @Suppress("UNCHECKED_CAST") val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A detached holder is bound directly, so rows far off screen, such as 20 or 40, can be
        // tapped without scrolling.
        val holder = adapter.createViewHolder(rv, 0)
        adapter.bindViewHolder(holder, pos)
        holder.itemView.performClick()
        // nextStartedActivity removes the Intent it returns and gives null if the click started
        // nothing.
        return shadowOf(activity).nextStartedActivity
    }

    private fun <A : FragmentActivity> open(intent: Intent, type: Class<A>): A {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun assertPreview(intent: Intent, type: Class<*>, index: Int, title: String?) {
        assertEquals(type.name, intent.component!!.className)
        // Video previews carry their index under index_k and picture previews under
        // curent_index_k; -1 marks a missing extra.
        assertEquals(index, intent.getIntExtra(if (type == VideoPreviewActivity::class.java) "index_k" else "curent_index_k", -1))
        assertEquals(title, intent.getStringExtra("title_k"))
    }

    @Test
    fun homeTabsSwitchPages() {
        Stub.server
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = tabs(home.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
        val pages = listOf(HomeFragment::class.java, WallpaperFragment::class.java, HeadImageFragment::class.java, MyFragment::class.java)
        // Each tab's custom view must show an icon and one of the four titles, in this order.
        assertEquals(listOf("首页", "壁纸", "头像", "我的"), (0 until tabs.tabCount).map {
            val tab = tabs.getTabAt(it)!!.customView!!
            assertNotNull(tab.findViewById<ImageView>(R.id.homeTabIcon).drawable)
            tab.findViewById<TextView>(R.id.homeTabTitle).text.toString()
        })
        // Visits every tab in mixed order, ending on 0, and each time checks both the shown
        // fragment's class and the pager's current page.
        for (i in listOf(2, 1, 3, 0)) {
            tabs.getTabAt(i)!!.select()
            settle("page $i") { shown(home.supportFragmentManager)?.javaClass == pages[i] }
            assertEquals(i, home.findViewById<ViewPager>(R.id.absViewPager).currentItem)
        }
    }

    @Test
    fun recommendPagesVideos() {
        val f = page(0, 0) as RecommendFragment2
        val pager = f.requireView().findViewById<ViewPager2>(R.id.viewPager2)
        assertEquals(ViewPager2.ORIENTATION_VERTICAL, pager.orientation)
        // The recommend page is a vertical ViewPager2, and each request adds 12 videos.
        paging(f.requireView().findViewById(R.id.smartRefresh), pager.adapter!!, { vm<RecommendViewModel>(f).liveData.value?.map { it.id } }, 12, 12)
        // Clearing the recommend view model leaves the other screens' requests on the shared queue.
        val other = HomeNewViewModel().apply { requestData() }
        // Creates a RecommendViewModel in a throwaway store and clears it at once, so its
        // onCleared runs while the other model's request is still in flight.
        ViewModelStore().also { ViewModelProvider(it, ViewModelProvider.NewInstanceFactory())[RecommendViewModel::class.java] }.clear()
        waitFor("another screen's list") { other.liveData.value != null }
    }

    @Test
    fun homeNewPagesAndOpensPreview() {
        val f = page(0, 1) as HomeNewFragment
        val rv = f.requireView().findViewById<RecyclerView>(R.id.homeNew)
        val srl = f.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
        val ids = { vm<HomeNewViewModel>(f).liveData.value?.map { it.id } }
        paging(srl, rv.adapter!!, ids, 12, 12)
        // Row 20 belongs to the second page of 12; the Intent carries index 20 and no title.
        assertPreview(tap(home, rv, 20), VideoPreviewActivity::class.java, 20, null)
        // A page that failed to load is asked for again by the next load more.
        offline {
            // The wait needs a request newer than this one, so the failed load more really went to
            // the closed port.
            val asked = queued.get()
            srl.autoLoadMore()
            settle("failed load more") { queued.get() > asked && idle(srl) }
        }
        // Back online, one load more must yield 36 ids, v1 to v36 in order; if the failed page had
        // been skipped, v25 to v36 would be missing.
        srl.autoLoadMore()
        settle("load more") { ids()!!.size == 36 && idle(srl) }
        assertEquals(List(36) { "v${it + 1}" }, ids())
    }

    @Test
    fun firstRequestsFailingAfterTheViewIsGoneChangeNothing() {
        Stub.server
        counting
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        offline {
            for (f in listOf(HeadNewFragment(), RecommendFragment2())) {
                val asked = queued.get()
                // Adds and then detaches at once, so the view is destroyed before the offline
                // first request fails.
                fm.beginTransaction().add(android.R.id.content, f).commitNow()
                fm.beginTransaction().detach(f).commitNow()
                // Once pending is back to 0 the failure callback has run, and the fragment must
                // still have no view.
                settle("failed first request") { queued.get() > asked && pending.get() == 0 }
                assertNull(f.view)
            }
        }
    }

    @Test
    fun homeClassOpensCategoryVideos() {
        val f = page(0, 2) as HomeClassFragment
        val rv = f.requireView().findViewById<RecyclerView>(R.id.homeClass)
        // Waits for the 4 categories; row 1 is 星空, which the title check below confirms.
        settle("categories") { rv.adapter!!.itemCount == 4 }
        val sub = open(tap(home, rv, 1), HomeSubClassActivity::class.java)
        val title = sub.findViewById<TextView>(R.id.titleText).text.toString()
        assertEquals("星空", title)
        val list = sub.findViewById<RecyclerView>(R.id.homeSubClass)
        // more is 0 here: the category's 15 videos fit on one page and load more adds none.
        val all = paging(sub.findViewById(R.id.smartRefresh), list.adapter!!, { vm<HomeSubClassViewModel>(sub).liveData.value?.map { it.id } }, 15, 0)
        // Category 1 holds every fourth video starting from v2: v2, v6, and so on up to v58, which
        // is 2 + 14 × 4.
        assertEquals(List(15) { "v${it * 4 + 2}" }, all)
        assertPreview(tap(sub, list, 3), VideoPreviewActivity::class.java, 3, title)
    }

    @Test
    fun wallpaperNewPagesAndOpensPreview() {
        val f = page(1, 0) as WallpaperNewFragment
        val rv = f.requireView().findViewById<RecyclerView>(R.id.wallpaperNew)
        paging(f.requireView().findViewById(R.id.smartRefresh), rv.adapter!!, { vm<WallpaperNewViewModel>(f).liveData.value?.map { it._id!! } }, 36, 36)
        assertPreview(tap(home, rv, 40), PicturePreviewActivity::class.java, 40, null)
    }

    @Test
    fun wallpaperClassOpensCategory() {
        val f = page(1, 1) as WallpaperClassFragment
        val rv = f.requireView().findViewById<RecyclerView>(R.id.homeClass)
        settle("categories") { rv.adapter!!.itemCount == 5 }
        val sub = open(tap(home, rv, 2), WallpaperSubClassActivity::class.java)
        assertEquals("萌宠", sub.findViewById<TextView>(R.id.titleText).text.toString())
        val list = sub.findViewById<RecyclerView>(R.id.wallpaperSubClass)
        // 36 items and then 4 more give 40 ids, every fifth starting from w3: w3, w8, and so on up
        // to w198, which is 3 + 39 × 5.
        val all = paging(sub.findViewById(R.id.smartRefresh), list.adapter!!, { vm<WallpaperSubClassViewModel>(sub).liveData.value?.map { it.id!! } }, 36, 4)
        assertEquals(List(40) { "w${it * 5 + 3}" }, all)
        // Row 38 sits on the second page, and the title 萌宠 is passed along with it.
        assertPreview(tap(sub, list, 38), PicturePreviewActivity::class.java, 38, "萌宠")
    }

    @Test
    fun headNewPagesAndOpensPreview() {
        val f = page(2, 0) as HeadNewFragment
        val rv = f.requireView().findViewById<RecyclerView>(R.id.headNew)
        paging(f.requireView().findViewById(R.id.smartRefresh), rv.adapter!!, { vm<HeadNewViewModel>(f).liveData.value?.map { it.id } }, 36, 36)
        assertPreview(tap(home, rv, 50), HeadPicturePreviewActivity::class.java, 50, null)
    }

    @Test
    fun headClassOpensCategory() {
        val f = page(2, 1) as HeadClassFragment
        val rv = f.requireView().findViewById<RecyclerView>(R.id.headClass)
        settle("categories") { rv.adapter!!.itemCount == 4 }
        val sub = open(tap(home, rv, 3), HeadSubClassActivity::class.java)
        assertEquals("男生", sub.findViewById<TextView>(R.id.titleText).text.toString())
        val list = sub.findViewById<RecyclerView>(R.id.headSubClass)
        val all = paging(sub.findViewById(R.id.smartRefresh), list.adapter!!, { vm<HeadSubClassViewModel>(sub).liveData.value?.map { it.id } }, 36, 4)
        // 40 avatars, every fourth starting from a4: a4, a8, and so on up to a160; unlike the
        // other category screens, this one passes no title.
        assertEquals(List(40) { "a${it * 4 + 4}" }, all)
        assertPreview(tap(sub, list, 37), HeadPicturePreviewActivity::class.java, 37, null)
    }
}
