/*
 * Shows the saved dynamic wallpapers from the local database as a two-column grid of rounded
 * thumbnails, and tapping one opens the video preview at that position over the whole list.
 */
package com.ixravo.wallpaper.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.db.DBManager
import com.ixravo.wallpaper.db.DynamicWallpaperItem
import com.google.android.material.imageview.ShapeableImageView
import com.renlalio.baselibrary.adapter.BaseViewHolder

class DynamicCollectionActivity : AbstractCollectionActivity<DynamicWallpaperItem>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come after super.onCreate, which creates the adapter and attaches it to the
        // RecyclerView.
        listAdapter.setData(DBManager.queryAllDynamicCollect())
    }

    override fun getItemLayout(): Int = R.layout.item_wallpaper_collection

    override fun getLayoutManager(): GridLayoutManager
        = GridLayoutManager(this, 2)

    override fun onBindView(
        viewHolder: BaseViewHolder,
        data: List<DynamicWallpaperItem>,
        index: Int
    ) {
        val view = viewHolder.getView<ShapeableImageView>(R.id.wallpaperImageView)
            .apply {
                // The corner radius is 5 dp converted to pixels, for example 15 px on a screen
                // with density 3.
                shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                    .setAllCornerSizes(resources.displayMetrics.density * 5f).build()
            }
        viewHolder.setImage(view, data[index].thumb_url)
        viewHolder.itemView.setOnClickListener {
            // The whole list is converted and passed along with the tapped index, so the preview
            // can page to the neighbouring items.
            startActivity(VideoPreviewActivity.getIntent(this,
                data.map { it.toHomeVideoBean() }, index))
        }
    }

    override fun getActionTitle(): String  = "收藏"
}
