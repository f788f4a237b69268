/*
 * Provides a base screen that pairs a ViewPager with a TabLayout. Subclasses supply the pages
 * through getFragments() and one custom tab view per page through getTabView(). onCreate wraps the
 * array in a FragmentPagerAdapter, links the tabs to the pager, and then replaces each tab's view.
 */
package com.renlalio.baselibrary.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.renlalio.baselibrary.R

abstract class AbstractTabActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.abstract_activity_tab)
        // getFragments() is called only here, so the pages are fixed, and the adapter hands back
        // these same instances.
        val fragments = getFragments()
        findViewById<ViewPager>(R.id.absViewPager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int = fragments.size

                override fun getItem(position: Int): Fragment = fragments[position]
            }
        // Linking creates one tab per adapter page, so getTabView receives indexes from 0 to
        // fragments.size - 1, and custom views can only be set after this.
        findViewById<TabLayout>(R.id.abstractTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.absViewPager))
        for (index in 0 until findViewById<TabLayout>(R.id.abstractTabLayout).tabCount) {
            findViewById<TabLayout>(R.id.abstractTabLayout).getTabAt(index)?.let {
                it.customView = getTabView(index, findViewById<TabLayout>(R.id.abstractTabLayout))
            }
        }
    }

    /**
     * 获取viewpager的数据视图
     * */
    abstract fun getFragments(): Array<Fragment>

    /**
     * 获取tab的视图
     * */
    abstract fun getTabView(index: Int, parent: ViewGroup): View
}
