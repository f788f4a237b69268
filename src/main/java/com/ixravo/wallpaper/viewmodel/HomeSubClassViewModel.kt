/*
 * Loads the videos of one category, chosen by the caller, from the same list endpoint as the home
 * screen and exposes them in liveData. requestData replaces the list with page 1, and loadMoreData
 * appends a later page of the same category to whatever is already shown. Each reply is parsed
 * from data.list element by element with Gson.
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

class HomeSubClassViewModel : ViewModel() {

    private val volley = BaseConst.volley
    private val gson = Gson()
    val liveData = MutableLiveData<List<HomeVideoBean>>()

    fun requestData(
        categoryId: String,
        failureAction: ((message: String?) -> Unit)? = null
    ) {
        // categoryId goes into typeId without encoding, so it must already be URL-safe; each page
        // asks for 300 items.
        val url =
            "http://wallpaper-api.example/liveWallpaper/list.do?channel=appstore&osType=ios&page=1&pageSize=300&phoneType=7&token=YOUR_TOKEN&typeId=$categoryId&udid=YOUR_UDID&version=1.4.1"
        val request = JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener { response ->
                val videoArray = response.getJSONObject("data").getJSONArray("list")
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
        volley.add(request)
    }

    /**
     * The caller must pass the same categoryId it used in requestData, since the new page is
     * appended to the current list without any check of which category it came from.
     */
    fun loadMoreData(
        categoryId: String,
        page: Int,
        failureAction: ((message: String?) -> Unit)? = null
    ) {
        val url =
            "http://wallpaper-api.example/liveWallpaper/list.do?channel=appstore&osType=ios&page=$page&pageSize=300&phoneType=7&token=YOUR_TOKEN&typeId=$categoryId&udid=YOUR_UDID&version=1.4.1"

        val request = JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener { response ->
                val videoArray = response.getJSONObject("data").getJSONArray("list")
                // An empty or unset list makes the copy start empty, so a first loadMoreData call
                // acts like a plain load of that page.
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
