/*
 * Single shared wrapper that reads and writes strings in one private SharedPreferences file. The
 * sp getter fetches the preferences from BaseConst.context on every use, so that context must be
 * set before any call.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import com.renlalio.baselibrary.BaseConst

class SPUtil private constructor() {

    private val sp get() = BaseConst.context.getSharedPreferences("sp_util", Context.MODE_PRIVATE)

    fun getString(key: String): String? = sp.getString(key, null)

    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    companion object {
        val instance = SPUtil()
    }
}
