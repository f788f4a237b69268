/*
 * Shows a three-column grid of category cards from HomeClassViewModel, each card a rounded image
 * with a name under it. The data request starts in onCreate, once per fragment instance. The grid,
 * the card binding and the LiveData observer are set up in onViewCreated, so a newly created view
 * binds again without fetching again. Tapping a card starts HomeSubClassActivity with that card's
 * bean.
 */
package com.ixravo.wallpaper.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.HomeClassBean
import com.ixravo.wallpaper.ui.activity.HomeSubClassActivity
import com.ixravo.wallpaper.viewmodel.HomeClassViewModel
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.renlalio.baselibrary.adapter.MyListAdapter

/**
 * 首页's category grid; a tap opens that category's videos.
 */
class HomeClassFragment : Fragment(R.layout.fragment_home_class) {

    private val adapter = MyListAdapter<HomeClassBean>(R.layout.item_wallpaper_class_, listOf())
    /**
     * Lazy, so ViewModelProvider first runs in onCreate, after the fragment is attached.
     */
    private val viewModel: HomeClassViewModel by lazy { ViewModelProvider(this)[HomeClassViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.requestData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.homeClass).also {
            it.layoutManager = GridLayoutManager(context, 3)
            it.adapter = adapter
        }
        // Converts a 5dp corner radius to pixels (15 px at density 3); the model is built once per
        // view and shared by every card.
        val shapeModel = ShapeAppearanceModel().toBuilder()
            .setAllCornerSizes(5 * resources.displayMetrics.density).build()
        adapter.setBindView { vh, data, position ->
            val bean = data[position]
            val imageView = vh.getView<ShapeableImageView>(R.id.wallpaperClassImage)
            imageView.shapeAppearanceModel = shapeModel
            vh.setImage(imageView, bean.image)
            vh.setText(R.id.wallpaperClassName, bean.name ?: "")
            vh.itemView.setOnClickListener {
                startActivity(HomeSubClassActivity.getIntent(context, bean))
            }
        }
        // Observing with viewLifecycleOwner stops callbacks when the view is destroyed; a new view
        // registers again in its own onViewCreated.
        viewModel.liveData.observe(viewLifecycleOwner) {
            adapter.setData(it)
        }
    }
}
