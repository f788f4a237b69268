package com.ixravo.wallpaper.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ixravo.wallpaper.R
import com.renlalio.baselibrary.BaseActivity

abstract class AbstractPreviewActivity<T>: BaseActivity(R.layout.activity_preview) {

    abstract val currentIndex: Int
    abstract val itemCount: Int
    abstract fun createFragment(position: Int): Fragment
    private var restored = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restored = savedInstanceState != null
        findViewById<ViewPager2>(R.id.previewViewPager2).orientation = ViewPager2.ORIENTATION_VERTICAL
        // The item count is read from the subclass on each call, so subclasses may fill their data
        // after super.onCreate returns.
        findViewById<ViewPager2>(R.id.previewViewPager2).adapter = object :FragmentStateAdapter(this){
            override fun getItemCount(): Int = this@AbstractPreviewActivity.itemCount
            override fun createFragment(position: Int): Fragment = this@AbstractPreviewActivity.createFragment(position)
        }
    }

    /**
     * The jump is made here, after onCreate has loaded the subclass data. Passing false skips the
     * scroll animation. A recreated activity keeps the page that the pager restored.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!restored) findViewById<ViewPager2>(R.id.previewViewPager2).setCurrentItem(currentIndex, false)
    }


}
