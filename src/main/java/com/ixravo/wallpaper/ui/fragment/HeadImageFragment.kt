/*
 * Concrete tab screen with two pages, HeadNewFragment and HeadClassFragment. Each tab is labelled
 * from tabTitles by index. It pads the action bar by the status bar height and offsets the pager
 * below the bar.
 */
package com.ixravo.wallpaper.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ixravo.wallpaper.R
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.abstract_fragment_tab.*

class HeadImageFragment : AbstractTabFragment() {
    private val tabTitles = arrayOf("最新", "分类")
    // Created once per instance, and getFragments hands back this same array each time.
    private val fragments: Array<Fragment> = arrayOf<Fragment>(HeadNewFragment(), HeadClassFragment())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top padding equals the status bar height, so the bar's content sits below the status
        // bar.
        actionBar.setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0)
        // Pages start below the action bar once its height is known
        abstractViewPager.post {
            abstractViewPager.setPadding(0, actionBar.height, 0, 0)
        }
    }

    override fun getFragments(): Array<Fragment> {
        return fragments
    }

    // The index follows the order of fragments, so tabTitles must stay the same length and order
    // as that array.
    override fun getTabView(index: Int, parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_fragment_tab, parent, false)
        view.findViewById<TextView>(R.id.tabTitle).text = tabTitles[index]
        return view
    }

}
