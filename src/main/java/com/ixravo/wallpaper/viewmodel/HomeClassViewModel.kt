/*
 * Fetches live-wallpaper categories and publishes them in liveData as HomeClassBean items. The URL
 * is fixed to page=1 with pageSize=21, so only that first page can be loaded. Each requestData
 * call replaces the current value.
 */
package com.ixravo.wallpaper.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.ixravo.wallpaper.bean.HomeClassBean
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConst

class HomeClassViewModel : ViewModel() {

    private val volley = BaseConst.volley
    private val gson = Gson()
    val liveData = MutableLiveData<List<HomeClassBean>>()

    companion object {
        private const val url = "http://ddmh.livehk.wsljf.com/liveWallpaper/type.do?channel=appstore&osType=ios&page=1&pageSize=21&phoneType=8&token=YOUR_TOKEN&version=1.4.1"
    }

    fun requestData() {
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {
            // The list sits under data.list. A missing key throws JSONException, and liveData
            // keeps its previous value.
            val dataArray = it.getJSONObject("data").getJSONArray("list")
            val list = arrayListOf<HomeClassBean>()
            for (i in 0 until dataArray.length()) {
                val item = dataArray.getJSONObject(i)
                // Each element is turned back into a JSON string for Gson. Any result that comes
                // back null is skipped.
                gson.fromJson(item.toString(), HomeClassBean::class.java)?.let {
                    list.add(it)
                }
            }
            liveData.value = list
        }, Response.ErrorListener { })
        request.setShouldCache(true)
        volley.add(request)
    }

}
