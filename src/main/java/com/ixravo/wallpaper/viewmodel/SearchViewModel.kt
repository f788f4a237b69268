/*
 * Fetches a short list of trending search keywords and publishes them through hotData. requestData
 * queues a cached GET on the shared Volley queue, and on success the listener walks the response
 * down to the strings and replaces hotData with them.
 */
package com.ixravo.wallpaper.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.renlalio.baselibrary.BaseConst

class SearchViewModel : ViewModel() {
    companion object {
        private const val url = "http://service.picasso.adesk.com/v1/push/keyword?versionCode=168&channel=ios&first=0&adult=false&limit=10&system=ios"
    }

    /**
     * Replaced whole on each successful response and stays unset until the first one arrives.
     */
    val hotData = MutableLiveData<List<String>>()
    private val volley = BaseConst.volley

    fun requestData() {
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {
            // Only the first entry of the keyword array is read. An empty array or a missing key
            // makes the org.json getters throw instead of yielding an empty list.
            val jsonArray = it.getJSONObject("res")
                .getJSONArray("keyword")
                .getJSONObject(0)
                .getJSONArray("items")
            val list: MutableList<String> = ArrayList()
            for (i in 0 until jsonArray.length()) {
                list.add(jsonArray.getString(i))
            }
            hotData.value = list
        }, Response.ErrorListener {
        })

        request.setShouldCache(true)
        volley.add(request)
    }
}
