/*
 * Shows categories from HeadClassViewModel in a three-column grid, and tapping an item opens
 * HeadSubClassActivity for it. The request starts in onCreate, before the view exists. Results
 * arrive through liveData, which is observed with the view's lifecycle and pushed into the
 * adapter. The adapter is a field, so it outlives any re-creation of the view.
 */
package com.ixravo.wallpaper.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.HeadClassBean
import com.ixravo.wallpaper.ui.activity.HeadSubClassActivity
import com.ixravo.wallpaper.viewmodel.HeadClassViewModel
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.ShapeAppearanceModel
import com.renlalio.baselibrary.adapter.MyListAdapter

import kotlinx.android.synthetic.main.fragment_head_class.view.*

class HeadClassFragment : Fragment(R.layout.fragment_head_class) {

    // Starts with an empty list and is filled only through setData from the observer.
    private val adapter = MyListAdapter<HeadClassBean>(
            R.layout.item_head_class,
            listOf()
    )
    // Lazy, so ViewModelProvider is used only after the fragment is running. It is scoped to this
    // fragment, so loaded data survives a rebuilt view.
    private val viewModel: HeadClassViewModel by lazy {
        ViewModelProvider(this).get(HeadClassViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance rather than on each view creation, so a rebuilt view
        // does not request again.
        viewModel.requestData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().headClass.layoutManager = GridLayoutManager(
                context,
                3
        )
        requireView().headClass.adapter = adapter
        // Rounded corners of 5dp for every item image
        val model = ShapeAppearanceModel().toBuilder().setAllCornerSizes(
                resources.displayMetrics.density * 5
        ).build()
        adapter.setBindView { holder, data, position ->
            val item = data[position]
            holder.getView<ShapeableImageView>(R.id.headClassImage).run {
                // The same model is applied on every bind. At a density of 3.0 the corner size is
                // 15 px.
                shapeAppearanceModel = model
            }
            holder.setImage(R.id.headClassImage, item.img)
            // A null name becomes empty text, so a recycled holder does not keep an earlier item's
            // name.
            holder.setText(R.id.headClassName, item.name ?: "")
            holder.itemView.setOnClickListener {
                // The item is captured at bind time, so each cell opens its own category.
                startActivity(HeadSubClassActivity.getIntent(context, item))
            }
        }
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed. A new
        // view gets the latest list as soon as it observes.
        viewModel.liveData.observe(viewLifecycleOwner, {
            adapter.setData(it)
        })
    }
}
