/*
 * Lists the static wallpapers saved in the local database in a two-column grid, filling the base
 * collection screen's adapter once in onCreate. Each cell gets rounded corners and its thumbnail.
 * Tapping a cell opens the preview over the whole collection at that index.
 */
package com.ixravo.wallpaper.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.PicturesPreviewBean
import com.ixravo.wallpaper.db.DBManager
import com.ixravo.wallpaper.db.StaticWallpaperItem
import com.google.android.material.imageview.ShapeableImageView
import com.renlalio.baselibrary.adapter.BaseViewHolder

class StaticCollectionActivity : AbstractCollectionActivity<StaticWallpaperItem>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Queried only once, so items saved or removed elsewhere show up only when the activity is
        // created again.
        listAdapter.setData(DBManager.queryAllStaticCollect())
    }

    override fun getItemLayout() = R.layout.item_wallpaper_collection

    override fun getLayoutManager() = GridLayoutManager(this, 2)

    override fun onBindView(
        viewHolder: BaseViewHolder,
        data: List<StaticWallpaperItem>,
        index: Int
    ) {
        val wallpaperImageView =
            viewHolder.getView<ShapeableImageView>(R.id.wallpaperImageView)
        // Rebuilds the existing shape with a 5dp radius on all four corners, which is 10px at
        // density 2.0.
        wallpaperImageView.shapeAppearanceModel =
            wallpaperImageView.shapeAppearanceModel
                .toBuilder()
                .setAllCornerSizes(5 * wallpaperImageView.resources.displayMetrics.density)
                .build()
        viewHolder.setImage(wallpaperImageView, data[index].thumb_url)
        viewHolder.itemView.setOnClickListener {
            val previewBeans = data.map {
                PicturesPreviewBean.fromStaticWallpaperItem(it)
            }
            // Unlike search results, no keyword is passed to the preview.
            startActivity(PicturePreviewActivity.getIntent(this, previewBeans, index))
        }
    }

    override fun getActionTitle() = "收藏"
}
