/*
 * Runs a keyword search against an external search endpoint and exposes the matching items in
 * liveData as SearchResultBean objects. requestData fetches a single first batch and replaces the
 * list each time, so a new keyword overwrites the previous results.
 */
package com.ixravo.wallpaper.viewmodel

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.ixravo.wallpaper.bean.SearchResultBean
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConst

class SearchResultViewModel : ViewModel() {
    val liveData = MutableLiveData<List<SearchResultBean>>()
    private val volley = BaseConst.volley
    private val gson = Gson()

    fun requestData(keyword: String, failureAction: ((message: String?) -> Unit)? = null) {
        // Uri.encode escapes spaces and non-ASCII characters so any keyword fits in the path; the
        // query asks for 36 results starting at 0.
        val url =
            "http://so.picasso.adesk.com/v1/search/vertical/resource/${Uri.encode(keyword)}?adult=0&appid=YOUR_APP_ID&appver=1.6&appvercode=21&channel=unknow&first=1&height=1334&lan=zh-Hans-CN&limit=36&order=new&skip=0&sys_language=zh-Hans-CN&sys_model=iPhone&sys_name=iOS&sys_ver=12.1.4&width=750"
        val request = JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener { response ->
                val dataArray = response.getJSONObject("res").getJSONArray("vertical")
                liveData.value = mutableListOf<SearchResultBean>().apply {
                    for (n in 0 until dataArray.length()) {
                        val dataObj = dataArray.getJSONObject(n)
                        val dataBean = gson.fromJson(dataObj.toString(), SearchResultBean::class.java)
                        if (dataBean != null) add(dataBean)
                    }
                }
            },
            Response.ErrorListener {
                failureAction?.invoke(it?.message)
            })
        request.setShouldCache(true)
        volley.add(request)
    }
}
