/*
 * Loads the recommended video list from the wallpaper API, page 1 through requestData and later
 * pages through loadMoreData, and publishes the combined result in liveData. Both requests are
 * tagged with the view model, which lets onCleared cancel any reply still pending once the owning
 * screen is gone. Parsing follows the same path as the other list screens: data.list is read from
 * the reply and each element is mapped with Gson, dropping nulls.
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

class RecommendViewModel : ViewModel() {
    private val volley = BaseConst.volley
    private val gson = Gson()
    val liveData = MutableLiveData<List<HomeVideoBean>>()

    fun requestData(
        failureAction: ((message: String?) -> Unit)? = null
    ) {
        val url =
            "http://wallpaper-api.example/liveWallpaper/list.do?channel=appstore&osType=ios&page=1&pageSize=12&phoneType=8&token=YOUR_TOKEN&typeId=1&udid=YOUR_UDID&version=1.4.1"
        val request = JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener { response ->
                val videoArray = response.getJSONObject("data").getJSONArray("list")
                // A fresh list replaces any pages loaded before, which is how a refresh discards
                // earlier results.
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
        request.setShouldCache(true)
        // Tagging with this is what lets volley.cancelAll(this) in onCleared find the request; a
        // cancelled request delivers to neither listener.
        request.tag = this
        volley.add(request)
    }

    fun loadMoreData(page: Int, failureAction: ((message: String?) -> Unit)? = null) {
        val url =
            "http://wallpaper-api.example/liveWallpaper/list.do?channel=appstore&osType=ios&page=$page&pageSize=12&phoneType=8&token=YOUR_TOKEN&typeId=1&udid=YOUR_UDID&version=1.4.1"
        val request = JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener { response ->
                val videoArray = response.getJSONObject("data").getJSONArray("list")
                // Copying into a new ArrayList gives observers a new list object, and the copy
                // starts empty if nothing was loaded yet.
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
        // Tagged like requestData, so a pending next page is dropped too when the view model is
        // cleared.
        request.tag = this
        volley.add(request)
    }

    /**
     * BaseConst.volley is the same queue the other view models use, so only the requests tagged
     * with this view model are cancelled; the others still run their listeners.
     */
    override fun onCleared() {
        super.onCleared()
        volley.cancelAll(this)
    }
}
