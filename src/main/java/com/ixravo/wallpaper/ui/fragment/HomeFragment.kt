/*
 * Builds the home screen's tabbed pager on top of AbstractTabFragment by handing it three child
 * fragments and a tab view for each index. The action bar gets top padding equal to the status bar
 * height. A page-change listener resets the pager's top padding for each selected page: none for
 * RecommendFragment2, and the action bar's height for the other two. The right action icon opens
 * SearchActivity.
 */
package com.ixravo.wallpaper.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.ui.activity.SearchActivity
import com.gyf.immersionbar.ImmersionBar

class HomeFragment :AbstractTabFragment(){

    private  val tabTitles = arrayOf("推荐","最新","分类")
    /**
     * The order here is the tab order, and indexes must match tabTitles one to one because
     * onPageSelected and getTabView both look up by the same position.
     */
    internal val fragments = arrayOf<Fragment>(RecommendFragment2(), HomeNewFragment(), HomeClassFragment())


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.actionBar).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0)
        //切换页面时根据当前页调整ViewPager的顶部内边距
        requireView().findViewById<ViewPager>(R.id.abstractViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The listener only fires on a page change, so it does not set the padding for the
            // page shown first.
            override fun onPageSelected(position: Int) {
                // The padding change is posted, so the action bar height is read when the runnable
                // runs rather than inside the callback.
                requireView().findViewById<ViewPager>(R.id.abstractViewPager).post {
                    val fragment = fragments[position]
                    when {
                        fragment is RecommendFragment2 -> {
                            requireView().findViewById<ViewPager>(R.id.abstractViewPager).setPadding(0, 0, 0, 0)
                        }
                        // With top padding equal to the action bar's height, these pages start
                        // below the bar instead of under it.
                        fragment is HomeNewFragment -> {
                            requireView().findViewById<ViewPager>(R.id.abstractViewPager)
                                .setPadding(0, requireView().findViewById<FrameLayout>(R.id.actionBar).height, 0, 0)
                        }
                        fragment is HomeClassFragment -> {
                            requireView().findViewById<ViewPager>(R.id.abstractViewPager)
                                .setPadding(0, requireView().findViewById<FrameLayout>(R.id.actionBar).height, 0, 0)
                        }
                    }
                }
            }
        })
    }

    override fun getFragments(): Array<Fragment> {
        return fragments
    }

    /**
     * The index must be 0 to 2, or tabTitles throws. The view is inflated with attachToParent
     * false, so the caller adds it.
     */
    override fun getTabView(index: Int, parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_fragment_tab, parent, false)
        view.findViewById<TextView>(R.id.tabTitle).text = tabTitles[index]

        return view
    }

    override fun loadRightAction(imageView: ImageView) {
        imageView.setImageResource(R.mipmap.ic_search_t)
        imageView.setOnClickListener {
            startActivity(Intent(context, SearchActivity::class.java))
        }
    }
}
