/*
 * Shows the saved head pictures from the local database as a three-column grid of rounded images,
 * and tapping one opens the head picture preview at that position over the whole list.
 */
package com.ixravo.wallpaper.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.db.DBManager
import com.ixravo.wallpaper.db.HeadItem
import com.google.android.material.imageview.ShapeableImageView
import com.renlalio.baselibrary.adapter.BaseViewHolder

class HeadCollectionActivity : AbstractCollectionActivity<HeadItem>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come after super.onCreate, which creates the adapter and attaches it to the
        // RecyclerView.
        listAdapter.setData(DBManager.queryAllHeadCollect())
    }

    override fun getItemLayout(): Int = R.layout.item_head_new

    override fun getLayoutManager(): GridLayoutManager = GridLayoutManager(this, 3)

    override fun onBindView(viewHolder: BaseViewHolder, data: List<HeadItem>, index: Int) {
        (viewHolder.getView(R.id.headImage) as ShapeableImageView)
            .apply {
                // The corner radius is 5 dp in pixels, for example 10 px at density 2.
                shapeAppearanceModel = shapeAppearanceModel.toBuilder()
                    .setAllCornerSizes(this@HeadCollectionActivity.resources.displayMetrics.density * 5).build()
            }
        viewHolder.setImage(R.id.headImage, data[index].picture_url)
        viewHolder.itemView.setOnClickListener {
            // No title is passed, so the preview keeps its default action bar title.
            startActivity(HeadPicturePreviewActivity.getIntent(this,
                data.map { it.toHeadBean() }, index))
        }
    }

    override fun getActionTitle(): String  = "收藏"
}
