/*
 * Shows wallpaper categories as a three-column grid of rounded cover images with names, and opens
 * WallpaperSubClassActivity for the tapped item. The adapter is a field, so it outlives view
 * recreation and is attached to each new RecyclerView in onViewCreated, which also sets its
 * binder. Data arrives through the view model's liveData, observed with the view lifecycle. The
 * request is sent once per fragment instance, in the first onResume, guarded by isRequest.
 */
package com.ixravo.wallpaper.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.WallpaperClassBean
import com.ixravo.wallpaper.viewmodel.WallpaperClassViewModel
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.renlalio.baselibrary.adapter.MyListAdapter

class WallpaperClassFragment : Fragment(R.layout.fragment_home_class) {

    /**
     * Guard that lets onResume request data only once.
     */
    private var isRequest = false
    /**
     * Built with the fragment, so it holds one binder and one list across view recreations.
     */
    private val adapter = MyListAdapter<WallpaperClassBean>(R.layout.item_wallpaper_class_, listOf())
    private val viewModel: WallpaperClassViewModel by lazy { ViewModelProvider(this)[WallpaperClassViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRequest = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.homeClass).also {
            it.layoutManager = GridLayoutManager(context, 3)
        }
        requireView().findViewById<RecyclerView>(R.id.homeClass).also {
            it.adapter = adapter
        }
        // 创建一个自定义形状->圆角
        val mShapeAppearanceModel = ShapeAppearanceModel()
            .toBuilder()
            .setAllCornerSizes(5 * resources.displayMetrics.density)
            .build()
        // Every item shares one corner model; 5 is in dp and is multiplied by density, so on a
        // density of 3.0 each corner is 15 px.
        adapter.setBindView { vh, data, position ->
            val dataItem = data[position]
            val wallpaperClassImage = vh.getView<ShapeableImageView>(R.id.wallpaperClassImage)
            wallpaperClassImage.shapeAppearanceModel = mShapeAppearanceModel
            vh.setImage(
                wallpaperClassImage,
                dataItem.cover
            )
            // A null name shows as empty text.
            vh.setText(R.id.wallpaperClassName, dataItem.name ?: "")
            vh.itemView.setOnClickListener {
                // The bound item itself is handed to the subclass screen.
                startActivity(WallpaperSubClassActivity.getIntent(context, dataItem))
            }
        }
        viewModel.liveData.observe(viewLifecycleOwner) {
            adapter.setData(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to this screen; the flag keeps this to the first call.
        if (!isRequest) {
            isRequest = true
            viewModel.requestData()
        }
    }
}
