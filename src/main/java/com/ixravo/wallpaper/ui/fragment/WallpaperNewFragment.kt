/*
 * Shows a paged three-column grid of new wallpapers and opens a full-screen preview of the whole
 * loaded list when a tile is tapped. The view model's live data is the single path for results,
 * and its observer closes both refresh and load-more. The offset in skip moves forward before each
 * page request and moves back if that request fails.
 */
package com.ixravo.wallpaper.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.PicturesPreviewBean
import com.ixravo.wallpaper.bean.WallpaperNewBean
import com.ixravo.wallpaper.ui.activity.PicturePreviewActivity
import com.ixravo.wallpaper.viewmodel.WallpaperNewViewModel
import com.renlalio.baselibrary.adapter.MyListAdapter
import kotlinx.android.synthetic.main.fragment_wallpaper_new.*

class WallpaperNewFragment : Fragment(R.layout.fragment_wallpaper_new) {
    private var skip = 0
    // Guards the one-time request in onResume, so data is fetched on the first resume only and not
    // on later returns to the screen.
    private var isRequest = false

    // Starts empty; the live-data observer supplies the rows.
    private val adapter = MyListAdapter(R.layout.item_wallpaper_new, emptyList<WallpaperNewBean>())

    private val viewModel by lazy { ViewModelProvider(this).get(WallpaperNewViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new fragment instance starts with no request sent, so its first onResume fetches
        // again.
        isRequest = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        wallpaperNew.layoutManager = GridLayoutManager(context, 3)
        wallpaperNew.adapter = adapter
        adapter.bindView = { vh, data, position ->
            vh.setImage(R.id.wallpaperImage, data[position].thumb)
            vh.itemView.setOnClickListener {
                // Converts every loaded item, so the preview can page through the whole list;
                // position indexes this same list.
                val items = data.map { PicturesPreviewBean.fromWallpaperNewBean(it) }
                startActivity(PicturePreviewActivity.getIntent(context, items, position))
            }
        }

        viewModel.liveData.observe(viewLifecycleOwner) {
            adapter.setData(it)
            // One observer serves both gestures, so both indicators are finished, whichever was
            // running.
            smartRefresh.finishRefresh()
            smartRefresh.finishLoadMore()
        }

        smartRefresh.autoRefresh()

        smartRefresh.setOnLoadMoreListener {
            // Item offset starts at 0 from refresh; each load-more moves it on a page of 36.
            skip += 36
            viewModel.loadMoreData(skip) {
                // A failed page is asked again next time.
                skip -= 36
                // The safe call skips the finish if the view lookup gives null, such as when the
                // view was destroyed before the failure arrived.
                smartRefresh?.finishLoadMore(false)
            }
        }
        smartRefresh.setOnRefreshListener {
            viewModel.requestData { smartRefresh?.finishRefresh(false) }
            // Back at offset 0, so the next load-more asks from item 36.
            skip = 0
        }
    }

    override fun onResume() {
        super.onResume()
        // The check runs on every resume, but the flag turns it off after the first pass.
        if (!isRequest) {
            isRequest = true
            viewModel.requestData()
        }
    }
}
