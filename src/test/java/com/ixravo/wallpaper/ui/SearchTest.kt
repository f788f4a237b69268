/*
 * Covers searching from the home screen and the search history. Each step follows the
 * started-activity intent with next, builds that activity and checks it. A search can come from
 * typed input or a hot-word chip, and results are read from SearchResultViewModel to compare the
 * ids of two searches. The same test then measures the hot-word WarpLinearLayout at a narrow width
 * to check how it wraps. A second test checks the order and the limit of the history chips in a
 * freshly built SearchActivity.
 */
package com.ixravo.wallpaper.ui

import android.app.Activity
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.Stub
import com.ixravo.wallpaper.ui.activity.HomeActivity
import com.ixravo.wallpaper.ui.activity.PicturePreviewActivity
import com.ixravo.wallpaper.ui.activity.SearchActivity
import com.ixravo.wallpaper.ui.activity.SearchResultActivity
import com.ixravo.wallpaper.ui.fragment.HomeFragment
import com.ixravo.wallpaper.waitFor
import com.ixravo.wallpaper.widget.WarpLinearLayout
import androidx.lifecycle.ViewModelProvider
import com.ixravo.wallpaper.viewmodel.SearchResultViewModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * This consumes the next started activity of from, asserts its class and builds it with that
     * intent. Each call therefore uses up one intent, and calling it with none queued fails on the
     * null check.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The input is typed before the button is clicked, because the click reads whatever text the
     * field holds at that moment.
     */
    private fun SearchActivity.search(word: String) = apply {
        findViewById<EditText>(R.id.inputEditText).setText(word)
        findViewById<View>(R.id.searchBtn).performClick()
    }

    /**
     * Every child of the given WarpLinearLayout is assumed to be a TextView; any other view type
     * would fail the cast.
     */
    private fun chips(a: Activity, id: Int) = a.findViewById<WarpLinearLayout>(id).let { w -> (0 until w.childCount).map { w.getChildAt(it) as TextView } }

    /**
     * The first result list is waited for until position 1 is bound, so at least two results are
     * shown. The ids are then taken from the result activity's view model.
     */
    private fun results(word: String, from: SearchActivity): Pair<SearchResultActivity, List<String?>> {
        val r = next(from, SearchResultActivity::class.java)
        assertEquals(word, r.findViewById<TextView>(R.id.titleText).text)
        val list = r.findViewById<RecyclerView>(R.id.searchResult)
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        waitFor("results for $word") { list.findViewHolderForAdapterPosition(1) != null }
        return r to ViewModelProvider(r).get(SearchResultViewModel::class.java).liveData.value!!.map { it.id }
    }

    @Test
    fun searchesFromHomeWithHotWordsAndInput() {
        Stub.server
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val homeFragment = home.supportFragmentManager.fragments.first { it is HomeFragment }
        homeFragment.requireView().findViewById<View>(R.id.searchBtn).performClick()
        val search = next(home, SearchActivity::class.java)
        waitFor("hot words") { chips(search, R.id.hotSearch).isNotEmpty() }

        // Blank input must only raise the keyword prompt toast, and no activity may be queued.
        search.search("  ")
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(search).peekNextStartedActivity())

        search.search("风景")
        val scenery = results("风景", search).second
        chips(search, R.id.hotSearch).first { it.text == "动漫" }.performClick()
        val (anime, animeIds) = results("动漫", search)
        // The two keywords must give disjoint id sets, which shows the second search did not reuse
        // the first search's results.
        assertTrue(scenery.none { it in animeIds })

        val list = anime.findViewById<RecyclerView>(R.id.searchResult)
        // Clicking result 1 must open the preview titled with the keyword and positioned on item
        // 1.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val preview = next(anime, PicturePreviewActivity::class.java)
        assertEquals("动漫", preview.findViewById<TextView>(R.id.titleText).text)
        assertEquals(1, preview.findViewById<ViewPager2>(R.id.previewViewPager2).currentItem)

        val hot = search.findViewById<WarpLinearLayout>(R.id.hotSearch)
        // At a forced width of 150 px the hot words must wrap into more than one row, so the
        // line-breaking rules below have something to check.
        val W = 150
        hot.measure(MeasureSpec.makeMeasureSpec(W, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        hot.layout(0, 0, W, hot.measuredHeight)
        // Chips are grouped into rows by their top edge, with the rows sorted from top to bottom.
        val rows = chips(search, R.id.hotSearch).groupBy { it.top }.toSortedMap().values.toList()
        assertTrue(rows.size > 1)
        // The gap between the first two chips is the spacing expected between every pair of
        // neighbours and between rows.
        val gap = rows[0][1].left - rows[0][0].right
        rows.forEachIndexed { i, row ->
            assertEquals(hot.paddingLeft, row.first().left)
            row.zipWithNext { l, r -> assertEquals(gap, r.left - l.right) }
            assertTrue(row.last().right <= W - hot.paddingRight)
            // A chip starts a new row only when it would have overflowed the previous row by the
            // end of that row, plus one gap, plus its own width. The new row must also start at
            // least one gap below the previous row.
            if (i > 0) assertTrue(rows[i - 1].last().right + gap + row.first().width > W - hot.paddingRight &&
                row[0].top >= rows[i - 1][0].bottom + gap)
        }
        // The measured height must end exactly at the last row's bottom plus the bottom padding.
        assertEquals(rows.last().first().bottom + hot.paddingBottom, hot.measuredHeight)
    }

    @Test
    fun historyIsNewestFirstWithoutRepeatsAndKeepsFifteen() {
        Stub.server
        val first = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertTrue(chips(first, R.id.history).isEmpty())
        (1..16).forEach { first.search("w$it") }
        first.search("w5")
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Sixteen searches followed by repeating w5 should leave 15 entries, newest first. W5
        // moves to the front instead of appearing twice, and w1, the oldest, is dropped.
        assertEquals(listOf("w5") + (16 downTo 2).map { "w$it" }.minus("w5"), chips(again, R.id.history).map { it.text.toString() })
    }
}
