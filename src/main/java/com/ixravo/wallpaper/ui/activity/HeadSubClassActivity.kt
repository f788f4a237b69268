/*
 * Shows one category's head images in a three-column grid, with pull-to-refresh and paged
 * load-more. getIntent packs the category name and id; onCreate reads them back, sets the title,
 * sends the first request and starts the refresh animation. Each value from the view model's
 * liveData replaces the adapter's list and closes both the refresh and load-more indicators. The
 * skip field holds the offset of the next page in steps of 36: load-more raises it, a failed
 * load-more lowers it again, and refresh resets it.
 */
package com.ixravo.wallpaper.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.HeadBean
import com.ixravo.wallpaper.bean.HeadClassBean
import com.ixravo.wallpaper.viewmodel.HeadSubClassViewModel
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.renlalio.baselibrary.BaseActivity
import com.renlalio.baselibrary.adapter.MyListAdapter
import kotlinx.android.synthetic.main.activity_head_sub_class.*

class HeadSubClassActivity : BaseActivity(R.layout.activity_head_sub_class) {

    companion object {
        private const val CATEGORY_KEY = "category_k"
        private const val TITLE_KEY = "title_k"
        /**
         * The title and category id are read back under these same keys in onCreate.
         */
        fun getIntent(context: Context?, bean: HeadClassBean): Intent {
            val intent = Intent(context, HeadSubClassActivity::class.java)
            intent.putExtra(TITLE_KEY, bean.name)
            intent.putExtra(CATEGORY_KEY, bean._id)
            return intent
        }
    }

    val viewModel by lazy { ViewModelProvider(this).get(HeadSubClassViewModel::class.java) }

    private val adapter = MyListAdapter<HeadBean>(R.layout.item_head_sub_class, emptyList())

    // Offset passed to loadMoreData; it is not saved, so it restarts at 0 with each new activity
    // instance.
    var skip = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        action_bar.centreView.text = intent.getStringExtra(TITLE_KEY)
        // With no category id, only the title is set and the grid, adapter and listeners are never
        // wired.
        val category = intent.getStringExtra(CATEGORY_KEY) ?: return
        // The lambda is the failure path, so a failed first request ends the refresh animation as
        // unsuccessful.
        viewModel.requestData(category) {
            smartRefresh.finishRefresh(false)
        }
        smartRefresh.autoRefresh()
        headSubClass.layoutManager = GridLayoutManager(this, 3)
        headSubClass.adapter = adapter
        // The corner radius is 5dp turned into pixels, for example 15px at density 3, and one
        // model is shared by every cell.
        val shapeAppearanceModel = ShapeAppearanceModel().toBuilder()
            .setAllCornerSizes(resources.displayMetrics.density * 5).build()
        adapter.setBindView { vh, data, position ->
            val bean = data[position]
            val imageView = vh.getView<ShapeableImageView>(R.id.headSubClassImage)
            imageView.shapeAppearanceModel = shapeAppearanceModel
            vh.setImage(imageView, bean.thumb)
            vh.itemView.setOnClickListener {
                // The preview gets the whole list and the tapped index, not just one bean.
                startActivity(HeadPicturePreviewActivity.getIntent(this, data, position))
            }
        }
        // One observer serves refresh and load-more alike, so it closes both indicators whichever
        // request produced the data.
        viewModel.liveData.observe(this, Observer {
            adapter.setData(it)
            smartRefresh.finishRefresh()
            smartRefresh.finishLoadMore()
        })
        smartRefresh.setOnRefreshListener {
            viewModel.requestData(category) {
                smartRefresh.finishRefresh(false)
            }
            // Load-more adds a page of 36 first, so after a refresh it asks from item 36, then 72.
            skip = 0
        }
        smartRefresh.setOnLoadMoreListener {
            // Starting from 0, the first load-more asks from item 36.
            skip += 36
            viewModel.loadMoreData(category, skip) {
                // A failed batch is asked again next time.
                skip -= 36
                smartRefresh.finishLoadMore(false)
            }
        }
    }
}
