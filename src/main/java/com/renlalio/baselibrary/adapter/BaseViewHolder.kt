/*
 * View holder helpers that find views by id inside the item view, load an image URL into an
 * ImageView with Glide, and set text. The setImage that takes an id looks up the view and then
 * forwards to the setImage that takes an ImageView.
 */
package com.renlalio.baselibrary.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun <T : View> getView(@IdRes id: Int): T = itemView.findViewById(id)

    fun setImage(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).into(imageView)
    }

    fun setImage(@IdRes id: Int, url: String?) = setImage(getView<ImageView>(id), url)

    fun setText(@IdRes id: Int, text: CharSequence?) {
        getView<TextView>(id).text = text
    }
}
