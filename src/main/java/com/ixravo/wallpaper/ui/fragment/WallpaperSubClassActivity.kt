/*
 * Lists the wallpapers of one category in a two-column grid with rounded tiles, titled with the
 * category name, and opens a preview of the loaded list on tap. It reads the title and the
 * category id from the extras set by getIntent, then loads the first page at once. Refresh goes
 * back to offset 0, and load-more moves forward 36 at a time, moving back again if the request
 * fails. The observed live data fills the adapter and stops both refresh indicators.
 */
package com.ixravo.wallpaper.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.PicturesPreviewBean
import com.ixravo.wallpaper.bean.WallpaperClassBean
import com.ixravo.wallpaper.bean.WallpaperSubClassBean
import com.ixravo.wallpaper.ui.activity.PicturePreviewActivity
import com.ixravo.wallpaper.viewmodel.WallpaperSubClassViewModel
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.renlalio.baselibrary.BaseActivity
import com.renlalio.baselibrary.adapter.MyListAdapter
import com.renlalio.baselibrary.widget.ActionBar
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_wallpaper_sub_class.*

class WallpaperSubClassActivity : BaseActivity(R.layout.activity_wallpaper_sub_class) {
    private var skip = 0

    private val adapter =
        MyListAdapter<WallpaperSubClassBean>(R.layout.item_wallpaper_sub_class, emptyList())

    private val viewModel by lazy { ViewModelProvider(this).get(WallpaperSubClassViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // May be null when the extra is absent; the action bar then shows no text.
        val title = intent.getStringExtra(TITLE_KEY)
        findViewById<ActionBar>(R.id.action_bar).centreView.text = title

        // Without a category id the screen keeps only its title: no grid, listeners or request are
        // set up.
        val category = intent.getStringExtra(CATEGORY_KEY) ?: return

        wallpaperSubClass.layoutManager = GridLayoutManager(this, 2)
        wallpaperSubClass.adapter = adapter

        // The 5 dp radius is turned into pixels; at density 3.0 that is 15 px. The model is built
        // once and shared by every tile.
        val shapeAppearanceModel = ShapeAppearanceModel()
            .toBuilder()
            .setAllCornerSizes((5 * resources.displayMetrics.density))
            .build()
        // The shape is set on each bind because recycled views may come from any row.
        adapter.bindView = { vh, data, pos ->
            val imageView = vh.getView<ShapeableImageView>(R.id.subClassImageView)
            imageView.shapeAppearanceModel = shapeAppearanceModel

            vh.setImage(R.id.subClassImageView, data[pos].thumb)
            vh.itemView.setOnClickListener {
                val items = data.map { PicturesPreviewBean.fromWallpaperSubClassBean(it) }
                startActivity(
                    PicturePreviewActivity.getIntent(
                        this@WallpaperSubClassActivity,
                        items,
                        pos,
                        title
                    )
                )
            }
        }

        // The observer is tied to the activity's lifecycle, so updates stop once it is destroyed.
        viewModel.liveData.observe(this) {
            adapter.setData(it)
            smartRefresh.finishRefresh()
            smartRefresh.finishLoadMore()
        }

        // The first page has no failure callback, so a failed first load leaves the list empty
        // until the user refreshes.
        viewModel.requestData(category)

        smartRefresh.setOnRefreshListener {
            viewModel.requestData(category) { smartRefresh.finishRefresh(false) }
            skip = 0
        }
        smartRefresh.setOnLoadMoreListener {
            // Moves on a page of 36 before the call, so after the initial request (offset 0) the
            // first load-more fetches from item 36; refresh resets the offset.
            skip += 36
            viewModel.loadMoreData(category, skip) {
                // A failed batch is asked again next time.
                skip -= 36
                smartRefresh.finishLoadMore(false)
            }
        }
    }

    companion object {
        /**
         * Private keys, so the extras are written only by getIntent and read back in onCreate.
         */
        private const val TITLE_KEY = "title_k"
        private const val CATEGORY_KEY = "category_k"
        fun getIntent(context: Context?, bean: WallpaperClassBean): Intent {
            val intent = Intent(context, WallpaperSubClassActivity::class.java)
            intent.putExtra(TITLE_KEY, bean.name)
            // The class id becomes the category that every request in this screen uses.
            intent.putExtra(CATEGORY_KEY, bean._id)
            return intent
        }
    }
}
