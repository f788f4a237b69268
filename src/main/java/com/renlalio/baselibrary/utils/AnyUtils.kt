/*
 * Provides logging helpers that prefix every tag with "myLog," and otherwise default it to the
 * receiver's simple class name, plus short-toast helpers.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.fragment.app.Fragment

fun Any.dLog(text: String, tag: String = this.javaClass.simpleName) { Log.d("myLog," + tag, text) }
fun Any.iLog(text: String, tag: String = this.javaClass.simpleName) { Log.i("myLog," + tag, text) }
fun Any.eLog(text: String, tag: String = this.javaClass.simpleName) { Log.e("myLog," + tag, text) }

fun Any.toast(context: Context, text: String) =
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

fun Context.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
/**
 * Uses the fragment's current context, which exists only while the fragment is attached.
 */
fun Fragment.toast(text: String) =
    Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show()
