/*
 * Shows recommended video previews in a vertical ViewPager2, with pull-to-refresh and load-more
 * backed by RecommendViewModel. The first request goes out in onCreate, before any view exists.
 * Each liveData emission replaces the adapter data and closes both indicators. The lambdas passed
 * to requestData and loadMoreData end the matching indicator with success set to false. page holds
 * the last requested page number: refresh sets it back to 1, and load-more raises it before its
 * request and lowers it again in the lambda.
 */
package com.ixravo.wallpaper.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.adapter.VideoPreviewAdapter
import com.ixravo.wallpaper.viewmodel.RecommendViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class RecommendFragment2 : Fragment(R.layout.fragment_recommend) {

    /**
     * Created lazily, on first use in onCreate, and scoped to this fragment, so it outlives
     * configuration changes.
     */
    private val viewModel: RecommendViewModel by lazy {
        ViewModelProvider(this)[RecommendViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback ends the pull-to-refresh with success set to false; it looks up the view
        // when it runs, and there is nothing to end when the view is not there.
        viewModel.requestData {
            view?.findViewById<SmartRefreshLayout>(R.id.smartRefresh)?.finishRefresh(false)
        }
    }

    /**
     * Last page requested; stays at 1 until a load-more succeeds.
     */
    var page = 1
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts empty and is filled only by liveData emissions.
        val adapter = VideoPreviewAdapter(this, listOf())
        requireView().findViewById<ViewPager2>(R.id.viewPager2).also {
            it.adapter = adapter
        }
        requireView().findViewById<ViewPager2>(R.id.viewPager2).also {
            it.orientation = ViewPager2.ORIENTATION_VERTICAL
        }
        // Ends both refresh and load-more, since the emission does not say which one asked for it.
        viewModel.liveData.observe(viewLifecycleOwner) {
            adapter.setData(it)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).also {
                it.finishLoadMore()
                it.finishRefresh()
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).also {
            it.autoRefresh() //自动刷新
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).also {
            it.setOnRefreshListener {
                viewModel.requestData {
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                        ?.finishRefresh(
                            false
                        )
                }
                // After a refresh, the next load-more asks for page 2.
                page = 1
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).also {
            it.setOnLoadMoreListener {
                // Pre-increment: with page at 1, page 2 is requested. A failed page is asked again.
                viewModel.loadMoreData(++page) {
                    // Trace: page is 2, page 3 is requested and fails, page returns to 2.
                    page--
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                        ?.finishLoadMore(
                            false
                        )
                }
            }
        }
    }
}
