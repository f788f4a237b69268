/*
 * Home screen with four bottom tabs built on AbstractTabActivity. It hands the base class a fixed
 * array of fragments and builds each tab's view from the title and icon at the same index. Its own
 * onCreate only makes the status bar transparent.
 */
package com.ixravo.wallpaper.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.ui.fragment.HeadImageFragment
import com.ixravo.wallpaper.ui.fragment.HomeFragment
import com.ixravo.wallpaper.ui.fragment.MyFragment
import com.ixravo.wallpaper.ui.fragment.WallpaperFragment
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.ui.AbstractTabActivity

class HomeActivity : AbstractTabActivity() {

    /**
     * The array order sets the tab order, and titles and icons must follow the same order.
     */
    private val fragments = arrayOf<Fragment>(
        HomeFragment(),
        WallpaperFragment(),
        HeadImageFragment(),
        MyFragment()
    )

    /**
     * Must have as many entries as fragments, or getTabView fails on the missing index.
     */
    private val titles = arrayOf("首页", "壁纸", "头像", "我的")

    private val icons = arrayOf(R.drawable.ic_home, R.drawable.ic_wallpaper, R.drawable.ic_head, R.drawable.ic_my)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.transparent)
            .init()
    }

    override fun getFragments(): Array<Fragment> {
        return fragments
    }

    /**
     * Inflated with attachToRoot false, so the parent only supplies layout params and the caller
     * adds the view itself.
     */
    override fun getTabView(index: Int, parent: ViewGroup): View {
        val inflate = LayoutInflater.from(this).inflate(R.layout.item_tab_home, parent, false)
        inflate.findViewById<ImageView>(R.id.homeTabIcon).setImageResource(icons[index])
        inflate.findViewById<TextView>(R.id.homeTabTitle).text = titles[index]
        return inflate
    }
}
