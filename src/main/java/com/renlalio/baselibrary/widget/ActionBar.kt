/*
 * Builds a top bar by inflating a layout into this FrameLayout, giving a back icon, a title text
 * and a menu icon that is shown only on request. Each accessor looks its view up by id on every
 * read rather than caching it.
 */
package com.renlalio.baselibrary.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renlalio.baselibrary.R

class ActionBar @JvmOverloads constructor(context: Context , attrs: AttributeSet?=null , defSty: Int=0): FrameLayout(context , attrs , defSty)
{
    init
    {
        LayoutInflater.from(context).inflate(R.layout.item_action_bar , this , true)
        // Lets the bar pad itself for system windows such as the status bar.
        setFitsSystemWindows(true)
        // The back icon is wired only when the context is an Activity; otherwise tapping it does
        // nothing.
        if(context is Activity)
        {
            findViewById<ImageView>(R.id.goBack).setOnClickListener {
                context.finish()
            }
        }
    }

    fun setTitle(text:CharSequence)
    {
        findViewById<TextView>(R.id.titleText).text = text
    }

    val leftView: ImageView get()
    {
        return findViewById<ImageView>(R.id.goBack)
    }

    val centreView: TextView get()
    {
        return findViewById<TextView>(R.id.titleText)
    }

    /**
     * Reading this also makes the menu icon visible.
     */
    val rightView: ImageView get()
    {
        findViewById<ImageView>(R.id.actionMenu).visibility = View.VISIBLE
        return findViewById<ImageView>(R.id.actionMenu)
    }
}
