/*
 * Loads one fixed video category from the wallpaper API through the shared Volley queue and
 * exposes it as a list of HomeVideoBean in liveData. requestData fetches page 1 and replaces the
 * list, while loadMoreData fetches a given page and appends to it, so callers start with
 * requestData and then pass later page numbers. Errors reach only the optional callback, with a
 * message that may be null.
 */
package com.ixravo.wallpaper.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.ixravo.wallpaper.bean.HomeVideoBean
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConst

class HomeNewViewModel : ViewModel() {

    private val volley = BaseConst.volley
    private val gson = Gson()
    val liveData = MutableLiveData<List<HomeVideoBean>>()

    fun requestData(
        failureAction: ((message: String?) -> Unit)? = null
    ) {
        val url =
            "http://wallpaper-api.example/liveWallpaper/list.do?channel=appstore&osType=ios&page=1&pageSize=12&phoneType=8&token=YOUR_TOKEN&typeId=2&udid=YOUR_UDID&version=1.4.1"
        val request = JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener { response ->
                val videoArray = response.getJSONObject("data").getJSONArray("list")
                // Setting value directly needs the listener to run on the main thread; elements
                // that Gson maps to null are skipped.
                liveData.value = mutableListOf<HomeVideoBean>().apply {
                    for (n in 0 until videoArray.length()) {
                        val videoObj = videoArray.getJSONObject(n)
                        val videoBean = gson.fromJson(videoObj.toString(), HomeVideoBean::class.java)
                        if (videoBean != null) add(videoBean)
                    }
                }
            },
            Response.ErrorListener {
                failureAction?.invoke(it?.message)
            })
        // Lets the queue answer a repeated URL from its cache.
        request.setShouldCache(true)
        volley.add(request)
    }

    fun loadMoreData(page: Int, failureAction: ((message: String?) -> Unit)? = null) {
        val url = "http://wallpaper-api.example/liveWallpaper/list.do?channel=appstore&osType=ios&page=$page&pageSize=12&phoneType=8&token=YOUR_TOKEN&typeId=2&udid=YOUR_UDID&version=1.4.1"
        val request = JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener { response ->
                val videoArray = response.getJSONObject("data").getJSONArray("list")
                // The base list is read when the reply arrives, so 12 shown items plus a page of
                // 12 give 24, and pages that are in flight together are appended in the order
                // their replies arrive.
                val newList = ArrayList(liveData.value ?: emptyList()).apply {
                    for (n in 0 until videoArray.length()) {
                        val videoObj = videoArray.getJSONObject(n)
                        val videoBean = gson.fromJson(videoObj.toString(), HomeVideoBean::class.java)
                        if (videoBean != null) add(videoBean)
                    }
                }
                liveData.value = newList
            },
            Response.ErrorListener {
                failureAction?.invoke(it?.message)
            })
        request.setShouldCache(true)
        volley.add(request)
    }
}
