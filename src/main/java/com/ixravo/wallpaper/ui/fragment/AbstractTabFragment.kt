/*
 * Base class for a screen with a tab strip over a page pager. Subclasses supply the page fragments
 * and a custom view for each tab. onViewCreated sets up the adapter, links the TabLayout, swaps in
 * each tab's view, and then passes the search button to the loadRightAction hook.
 */
package com.ixravo.wallpaper.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.ixravo.wallpaper.R

import kotlinx.android.synthetic.main.abstract_fragment_tab.view.*

abstract class AbstractTabFragment : Fragment(R.layout.abstract_fragment_tab) {

    abstract fun getFragments(): Array<Fragment>

    abstract fun getTabView(index: Int, parent: ViewGroup): View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter captures this array, so getFragments is called once each time the view is
        // created.
        val fragments = getFragments()
        // With this behaviour only the visible page is resumed, and the other pages stay at most
        // STARTED.
        val adapter = object : FragmentPagerAdapter(
                childFragmentManager,
                BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }
        }
        requireView().abstractViewPager.adapter = adapter
        // setupWithViewPager builds one tab per page, so custom tab views can only be set after
        // this call.
        requireView().abstractTabLayout.setupWithViewPager(requireView().abstractViewPager)
        // The tab count equals the number of fragments, so index i matches both the page and
        // getTabView's index.
        for (i in 0 until requireView().abstractTabLayout.tabCount) {
            val tab = requireView().abstractTabLayout.getTabAt(i)
            if (tab != null) {
                tab.customView = getTabView(i, requireView().abstractTabLayout)
            }
        }
        loadRightAction(requireView().searchBtn)
    }

    // Does nothing by default. Subclasses override it to set up the search button.
    protected open fun loadRightAction(imageView: ImageView) {
    }
}
