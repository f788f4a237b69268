/*
 * Shows a three-column grid of results for a keyword passed as an intent extra, fed by the view
 * model's LiveData. Tapping a cell turns the whole current list into preview beans and opens the
 * preview at that index, passing the keyword along. With no keyword, the title stays as it is, no
 * request is made and the grid stays empty.
 */
package com.ixravo.wallpaper.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.PicturesPreviewBean
import com.ixravo.wallpaper.bean.SearchResultBean
import com.ixravo.wallpaper.viewmodel.SearchResultViewModel
import com.renlalio.baselibrary.BaseActivity
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.baselibrary.adapter.MyListAdapter
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchResultActivity : BaseActivity(R.layout.activity_search_result) {
    // Starts with an empty list until the observer hands in data through setData.
    private val adapter = MyListAdapter<SearchResultBean>(R.layout.item_wallpaper_new, emptyList())
    private val viewModel: SearchResultViewModel by lazy {
        ViewModelProvider(this).get(SearchResultViewModel::class.java)
    }

    companion object {
        private const val KEYWORD_KEY = "keyword_k"
        /**
         * Other screens build the intent here so the extra key stays private to this class.
         */
        fun getIntent(context: Context?, keyword: String): Intent {
            return Intent(context, SearchResultActivity::class.java).apply {
                putExtra(KEYWORD_KEY, keyword)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val keyword = intent?.getStringExtra(KEYWORD_KEY)
        searchResult.layoutManager = GridLayoutManager(this, 3)
        searchResult.adapter = adapter
        // The bind callback gets the full list, so every click maps the whole list and the preview
        // can page beyond the tapped item.
        adapter.setBindView { viewHolder: BaseViewHolder, list: List<SearchResultBean>, index: Int ->
            viewHolder.setImage(R.id.wallpaperImage, list[index].thumb)
            viewHolder.itemView.setOnClickListener {
                val previewBeans = list.map {
                    PicturesPreviewBean.fromSearchResultBean(it)
                }
                startActivity(
                        PicturePreviewActivity.getIntent(
                                this@SearchResultActivity,
                                previewBeans,
                                index,
                                keyword
                        ))
            }
        }
        viewModel.liveData.observe(this, Observer {
            adapter.setData(it)
        })

        if (keyword != null) {
            action_bar.setTitle(keyword)
            // The callback passed with the keyword ends the refresh indicator in its failed state.
            viewModel.requestData(keyword) {
                smartRefresh.finishRefresh(false)
            }

            // Starts the pull-to-refresh animation after the request has been made.
            smartRefresh.autoRefresh()
        }
    }
}
