/*
 * Feeds ViewPager2 one VideoPreviewFragment per video, keeping a copied video list and a parallel
 * array of page ids in step. setData replaces both and redraws every page, while addAllData
 * appends to both and reports only the inserted range. getItemId and containsItem read the id
 * array, which FragmentStateAdapter uses to match saved fragments to pages, so the list and the
 * array must keep the same length and order.
 */
package com.ixravo.wallpaper.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ixravo.wallpaper.bean.HomeVideoBean
import com.ixravo.wallpaper.ui.fragment.VideoPreviewFragment

class VideoPreviewAdapter(
    videos: List<HomeVideoBean>,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    constructor(fragmentActivity: FragmentActivity, videos: List<HomeVideoBean>) : this(
        videos,
        fragmentActivity.supportFragmentManager,
        fragmentActivity.lifecycle
    )

    constructor(fragment: Fragment, videos: List<HomeVideoBean>) : this(
        videos,
        fragment.childFragmentManager,
        fragment.lifecycle
    )

    private var videos = arrayListOf<HomeVideoBean>()
    private var ids = longArrayOf()

    init {
        // Copies the caller's list, so later changes to that list do not alter the pages until
        // setData is called.
        this@VideoPreviewAdapter.videos = arrayListOf(*videos.toTypedArray())
        this@VideoPreviewAdapter.ids = videos.map(::pageId).toLongArray()
    }

    fun setData(videos: List<HomeVideoBean>) {
        this@VideoPreviewAdapter.videos = arrayListOf(*videos.toTypedArray())
        this@VideoPreviewAdapter.ids = videos.map(::pageId).toLongArray()
        this.notifyDataSetChanged()
    }

    fun addAllData(videos: List<HomeVideoBean>) {
        val newIds = videos.map(::pageId).toLongArray()
        this.videos.addAll(videos)
        this.ids += newIds
        // The start index is the old size: appending 3 videos to 5 gives
        // notifyItemRangeInserted(5, 3).
        notifyItemRangeInserted(this.videos.size - videos.size, videos.size)
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun createFragment(position: Int): Fragment {
        return VideoPreviewFragment.newInstance(videos[position])
    }

    override fun getItemId(position: Int): Long {
        return ids[position]
    }

    override fun containsItem(itemId: Long): Boolean {
        return ids.contains(itemId)
    }

    // One id per page from the video's id and url, computed the same way wherever ids are built.
    private fun pageId(video: HomeVideoBean) =
        (video.id.hashCode().toLong() shl 32) or video.movUrl.hashCode().toLong()

}
