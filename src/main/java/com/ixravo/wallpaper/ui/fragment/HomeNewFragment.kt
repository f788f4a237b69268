/*
 * Shows videos as a two-column grid of rounded thumbnails, with pull-to-refresh and load-more from
 * a SmartRefreshLayout. HomeNewViewModel.liveData feeds the grid. Each emission replaces the
 * adapter data and ends both the refresh and the load-more indicators. A refresh asks for fresh
 * data and sets page back to 1. A load-more moves page forward before asking and steps it back if
 * the request fails. onResume makes the first request only once per instance, guarded by
 * isRequest.
 */
package com.ixravo.wallpaper.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.ixravo.wallpaper.bean.HomeVideoBean
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.ui.activity.VideoPreviewActivity
import com.ixravo.wallpaper.viewmodel.HomeNewViewModel
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.renlalio.baselibrary.adapter.MyListAdapter
import kotlinx.android.synthetic.main.fragment_home_new.*

class HomeNewFragment :Fragment(R.layout.fragment_home_new){
    // Set once the first request starts, so later resumes do not fetch again.
    private var isRequest = false;
    private val adapter = MyListAdapter<HomeVideoBean>(R.layout.item_home_new, emptyList())
    private val viewModel:HomeNewViewModel by lazy {
        ViewModelProvider(this).get(HomeNewViewModel::class.java)
    }
    // Last page asked for; load-more asks for page + 1.
    var page =1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRequest = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeNew.layoutManager = GridLayoutManager(context, 2)
        homeNew.adapter = adapter
        // The corner radius is 5 dp converted to pixels, for example 15 px at density 3. One model
        // is built here and shared by every bound item.
        val shapeAppearanceModel = ShapeAppearanceModel().toBuilder()
            .setAllCornerSizes(resources.displayMetrics.density * 5)
            .build()
        // The callback gets the whole list and a position, so a click passes the full list and the
        // tapped index to the preview screen.
        adapter.setBindView { vh, data, i ->
            val imageView = vh.getView<ShapeableImageView>(R.id.imageView)
            imageView.shapeAppearanceModel = shapeAppearanceModel
            vh.setImage(imageView,data[i].smallUrl)
            vh.itemView.setOnClickListener {
                startActivity(VideoPreviewActivity.getIntent(context,data,i))
            }
        }
        // Observing with viewLifecycleOwner stops updates once this view is destroyed.
        viewModel.liveData.observe(viewLifecycleOwner, Observer {
            adapter.setData(it)
            smartRefresh.finishLoadMore()
            smartRefresh.finishRefresh()
        })
        smartRefresh.autoRefresh()

        smartRefresh.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // The prefix increment means that from page 1 the request is for page 2.
                viewModel.loadMoreData(++page){
                    // Error callback; false marks the load as failed, and the page is asked again
                    // next time.
                    page--
                    smartRefresh?.finishLoadMore(false)
                }
            }

        })
        smartRefresh.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                // A failed refresh ends the indicator as a failure. The page is set to 1 right
                // after the request starts, so the next load-more asks for page 2.
                viewModel.requestData{
                    smartRefresh?.finishRefresh(false)
                }
                page = 1
            }

        })
    }

    override fun onResume() {
        super.onResume()
        if (!isRequest){
            isRequest = true
            viewModel.requestData {
                // The safe call skips the callback if the synthetic view is no longer present.
                smartRefresh?.finishRefresh(false)
            }
        }
    }
}
