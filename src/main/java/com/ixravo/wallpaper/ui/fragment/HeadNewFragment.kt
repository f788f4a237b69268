/*
 * Shows a three-column grid of head thumbnails from HeadNewViewModel and drives it from a
 * SmartRefreshLayout. Pull-to-refresh calls requestData and resets skip to 0, while load-more
 * moves skip forward by 36 and calls loadMoreData with it. One liveData observer serves both
 * paths: it hands each emitted list to the adapter and ends both the refresh and the load-more
 * indicators. The failure callbacks end the matching indicator as failed instead. Tapping a cell
 * opens the preview screen with the whole list and the tapped index.
 */
package com.ixravo.wallpaper.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.HeadBean
import com.ixravo.wallpaper.ui.activity.HeadPicturePreviewActivity
import com.ixravo.wallpaper.viewmodel.HeadNewViewModel
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.renlalio.baselibrary.adapter.MyListAdapter

class HeadNewFragment : Fragment(R.layout.fragment_head_new) {
    /**
     * Item offset sent with load-more, a page of 36 further each time; refresh resets it to 0, so
     * the first load-more after a refresh asks from item 36.
     */
    var skip = 0
    private val adapter = MyListAdapter<HeadBean>(R.layout.item_head_new, emptyList())

    private val viewModel: HeadNewViewModel by lazy { ViewModelProvider(this).get(HeadNewViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first request starts before the view exists. Its callback ends the refresh as
        // failed, if the view is there by then.
        viewModel.requestData { view?.findViewById<SmartRefreshLayout>(R.id.smartRefresh)?.finishRefresh(false) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.headNew).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.headNew).adapter = adapter
        // Five dp turned into pixels, so a density of 3 gives a 15 px radius.
        val corner = (resources.displayMetrics.density * 5)
        // All cells share this one shape model, built once rather than on each bind.
        val model = ShapeAppearanceModel().toBuilder().setAllCornerSizes(corner).build()
        // The shape is set again on every bind because recycled holders may be reused for any
        // position.
        adapter.setBindView { vh, data, position ->
            (vh.getView<ShapeableImageView>(R.id.headImage)).shapeAppearanceModel = model
            vh.setImage(R.id.headImage, data[position].thumb)
            vh.itemView.setOnClickListener {
                // The whole list goes with the index so the preview opens on the tapped item among
                // all the others.
                startActivity(HeadPicturePreviewActivity.getIntent(context, data, position))
            }
        }
        viewModel.liveData.observe(viewLifecycleOwner) {
            adapter.setData(it)
            // Both indicators are ended because the same emission may answer either a refresh or a
            // load-more.
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).finishRefresh()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnLoadMoreListener { refreshLayout ->
            skip += 36
            viewModel.loadMoreData(skip) {
                // A failed batch is asked again next time.
                skip -= 36
                // view may already be gone when the failure arrives, hence the safe calls.
                view?.findViewById<SmartRefreshLayout>(R.id.smartRefresh)?.finishLoadMore(false)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh).setOnRefreshListener {
            viewModel.requestData {
                view?.findViewById<SmartRefreshLayout>(R.id.smartRefresh)?.finishRefresh(false)
            }
            // Any later load-more then counts from 0 again.
            skip = 0
        }
    }

}
