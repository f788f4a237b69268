/*
 * Shows a two-column grid of video thumbnails for one category, loaded and paged through the view
 * model and a SmartRefreshLayout. The category and title come from the extras that getIntent
 * writes. The view model's live data fills the adapter and ends both the refresh and load-more
 * indicators, while the failure callbacks end them as failed. Tapping a cell opens
 * VideoPreviewActivity on the whole list at that position.
 */
package com.ixravo.wallpaper.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.HomeClassBean
import com.ixravo.wallpaper.bean.HomeVideoBean
import com.ixravo.wallpaper.viewmodel.HomeSubClassViewModel
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.renlalio.baselibrary.BaseActivity
import com.renlalio.baselibrary.adapter.MyListAdapter
import com.renlalio.baselibrary.widget.ActionBar

class HomeSubClassActivity: BaseActivity(R.layout.activity_home_sub_class) {
    /**
     * Starts empty; rows arrive only through setData in the live data observer.
     */
    private val adapter = MyListAdapter<HomeVideoBean>(R.layout.item_home_sub_class, emptyList())
    private val viewModel by lazy { ViewModelProvider(this).get(HomeSubClassViewModel::class.java) }

    /**
     * Page number last asked for by load-more; 1 is the first page, which refresh reloads.
     */
    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = intent.getStringExtra(TITLE_KEY)
        findViewById<ActionBar>(R.id.action_bar).centreView.text = title

        // Without a category extra the method stops here, so the screen shows only its title, with
        // no grid, observer or requests.
        val category = intent.getStringExtra(CATEGORY_KEY) ?: return

        findViewById<RecyclerView>(R.id.homeSubClass).layoutManager =
            GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.homeSubClass).adapter = adapter

        // The corner radius is 5 dp converted to pixels, for example 15 px at density 3.
        val shapeModel = ShapeAppearanceModel().toBuilder()
            .setAllCornerSizes(resources.displayMetrics.density * 5).build()

        adapter.bindView = { vh, data, index ->
            val imageView = vh.getView<ShapeableImageView>(R.id.subClassImageView)
            imageView.shapeAppearanceModel = shapeModel
            vh.setImage(imageView, data[index].smallUrl)

            vh.itemView.setOnClickListener {
                // Passes the whole current list and the tapped index, so the preview can page
                // through neighbouring items.
                startActivity(VideoPreviewActivity.getIntent(this, data, index, title))
            }
        }

        // One observer serves the first load, refresh and load-more: each delivery replaces the
        // adapter data and ends whichever indicator is running.
        viewModel.liveData.observe(this, Observer {
            adapter.setData(it)
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        })

        findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
        // This callback runs only on failure and ends the refresh as failed; success is reported
        // through the live data observer.
        viewModel.requestData(category) {
            findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                .finishRefresh(false)
        }

        findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnRefreshListener {
                viewModel.requestData(category) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                        .finishRefresh(false)
                }
                // Reset after the request is issued, so the next load-more asks for page 2.
                page = 1
            }

        findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnLoadMoreListener {
                page += 1
                // Example: after a refresh page is 1, so this asks for page 2; if that fails, page
                // goes back to 1.
                viewModel.loadMoreData(category, page) {
                    // A failed page is asked again next time.
                    page -= 1
                    findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore(false)
                }
            }
    }

    companion object {
        private const val TITLE_KEY = "title_k"
        private const val CATEGORY_KEY = "category_k"
        /**
         * Builds the intent this screen reads: the bean's name becomes the bar title and its id
         * becomes the category passed to the view model.
         */
        fun getIntent(context: Context?, bean: HomeClassBean): Intent {
            return Intent(context, HomeSubClassActivity::class.java).apply {
                putExtra(TITLE_KEY, bean.name)
                putExtra(CATEGORY_KEY, bean.id)
            }
        }
    }

}
