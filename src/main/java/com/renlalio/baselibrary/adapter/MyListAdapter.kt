/*
 * RecyclerView adapter for a single item layout that leaves all binding to a lambda the caller
 * sets. Each bind receives the holder, the whole current list and the position. setData swaps in a
 * new list and redraws every row, and getItemCount follows that list's size.
 */
package com.renlalio.baselibrary.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

class MyListAdapter<T>(@LayoutRes private val layoutId: Int, private var list: List<T>) :
    RecyclerView.Adapter<BaseViewHolder>() {

    // Gets the holder, the whole list and the position of the item being bound.
    var bindView: ((BaseViewHolder, List<T>, Int) -> Unit)? = null

    /**
     * The var bindView already compiles to a JVM setBindView with this same signature, so this
     * function needs a different JVM name.
     */
    @JvmName("setBindViewAction")
    fun setBindView(action: (BaseViewHolder, List<T>, Int) -> Unit) {
        bindView = action
    }

    fun setData(list: List<T>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindView?.invoke(holder, list, position)
    }

    override fun getItemCount() = list.size
}
