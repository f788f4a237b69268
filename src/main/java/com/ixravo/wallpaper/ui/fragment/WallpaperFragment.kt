/*
 * Hosts two tabs on AbstractTabFragment, pairing each title in tabTitles with the fragment at the
 * same index in fragments. getFragments and getTabView supply those pages and tab views to the
 * base class. onViewCreated pads the action bar down by the status bar height. After layout, it
 * pads the pager by the action bar's measured height, so pages start below the bar.
 */
package com.ixravo.wallpaper.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ixravo.wallpaper.R
import com.gyf.immersionbar.ImmersionBar

class WallpaperFragment : AbstractTabFragment() {

    private val tabTitles = arrayOf(
        "最新",
        "分类"
    )
    /**
     * Created once with this fragment; order must match tabTitles.
     */
    private val fragments = arrayOf<Fragment>(
        WallpaperNewFragment(),
        WallpaperClassFragment()
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.actionBar).also {
            it.setPadding(
                0,
                ImmersionBar.getStatusBarHeight(this),
                0,
                0
            )
        }

        // Deferred until after layout, because the bar's height reads 0 before it is measured.
        // That height already includes the status bar padding set above.
        requireView().findViewById<ViewPager>(R.id.abstractViewPager).post {
            requireView().findViewById<ViewPager>(R.id.abstractViewPager).also {
                it.setPadding(
                    0,
                    requireView().findViewById<FrameLayout>(R.id.actionBar).height,
                    0,
                    0
                )
            }
        }
    }

    override fun getFragments(): Array<Fragment> {
        return fragments
    }

    override fun getTabView(index: Int, parent: ViewGroup): View {
        val tabView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_fragment_tab, parent, false)
        tabView.findViewById<TextView>(R.id.tabTitle).also {
            // index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
            it.text = tabTitles[index]
        }
        return tabView
    }
}
