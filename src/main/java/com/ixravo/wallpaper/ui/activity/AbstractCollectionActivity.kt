/*
 * Provides a base screen that lists items in a RecyclerView under an action bar, leaving the item
 * layout, layout manager, title and per-row binding to subclasses. onCreate sets the bar title,
 * layout manager and adapter, then routes the adapter's bind callback to onBindView; subclasses
 * load data with setData after calling super.onCreate.
 */
package com.ixravo.wallpaper.ui.activity

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.ixravo.wallpaper.R
import com.renlalio.baselibrary.BaseActivity
import com.renlalio.baselibrary.adapter.BaseViewHolder
import com.renlalio.baselibrary.adapter.MyListAdapter
import com.renlalio.baselibrary.widget.ActionBar

abstract class AbstractCollectionActivity<T> :
    BaseActivity(R.layout.activity_abs_collection) {

    /**
     * Built on first use, in onCreate, with an empty list, so getItemLayout must already be usable
     * at that point.
     */
    protected val listAdapter:
            MyListAdapter<T> by lazy { MyListAdapter(getItemLayout(), emptyList<T>()) }

    @LayoutRes
    abstract fun getItemLayout(): Int
    abstract fun onBindView(viewHolder: BaseViewHolder, data: List<T>, index: Int)
    abstract fun getLayoutManager(): RecyclerView.LayoutManager
    abstract fun getActionTitle(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ActionBar>(R.id.action_bar)
            .centreView.setText(this.getActionTitle())
        findViewById<RecyclerView>(R.id.collectRecycleView).layoutManager = getLayoutManager()
        findViewById<RecyclerView>(R.id.collectRecycleView).adapter = listAdapter

        listAdapter.setBindView { vh, data, i ->
            onBindView(vh, data, i)
        }

    }
}
