/*
 * Loads the avatars of one category, chosen by categoryId, into liveData in pages of 36.
 * requestData fetches skip=0 and replaces the list. loadMoreData fetches from skip and appends to
 * the list it holds, so it must get the same categoryId as the last requestData or two categories
 * end up in one list. On a failed request, the error message, which may be null, goes to
 * failureAction when one is supplied.
 */
package com.ixravo.wallpaper.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.ixravo.wallpaper.bean.HeadBean
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConst

class HeadSubClassViewModel : ViewModel() {

    private val volley = BaseConst.volley
    private val gson = Gson()
    val liveData = MutableLiveData<List<HeadBean>>()

    fun requestData(categoryId: String, failureAction: ((String?) -> Unit)? = null) {
        // categoryId is put into the query string unchanged, so it must already be valid in a URL.
        val url = "http://service.avatar.adesk.com/v1/avatar/avatar?adult=0&appid=YOUR_APP_ID&appver=1.6&appvercode=21&channel=unknow&cid=$categoryId&first=1&lan=zh-Hans-CN&limit=36&order=new&skip=0&sys_model=iPhone&sys_name=iOS&sys_ver=12.1.4"
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {
            val res = it.getJSONObject("res")
            val avatarArr = res.getJSONArray("avatar")
            val dataList = arrayListOf<HeadBean>()
            for (i in 0 until avatarArr.length()) {
                val item = avatarArr.getJSONObject(i)
                gson.fromJson(item.toString(), HeadBean::class.java)?.let {
                    dataList.add(it)
                }
            }
            // Replacing the value drops any earlier pages, so switching category or refreshing
            // starts again from the first page.
            liveData.value = dataList
        }, Response.ErrorListener { failureAction?.invoke(it?.message) })
        request.setShouldCache(true)
        volley.add(request)
    }

    fun loadMoreData(categoryId: String, skip: Int, failureAction: ((String?) -> Unit)? = null) {
        val url = "http://service.avatar.adesk.com/v1/avatar/avatar?adult=0&appid=YOUR_APP_ID&appver=1.6&appvercode=21&channel=unknow&cid=$categoryId&first=1&lan=zh-Hans-CN&limit=36&order=new&skip=$skip&sys_model=iPhone&sys_name=iOS&sys_ver=12.1.4"
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {
            val res = it.getJSONObject("res")
            val avatarArr = res.getJSONArray("avatar")
            val dataList = arrayListOf<HeadBean>()
            // Existing items stay first and the new page follows. For example, with 72 items held,
            // skip=72 and a 10-item reply leave 82.
            dataList.addAll(liveData.value ?: arrayListOf())
            for (i in 0 until avatarArr.length()) {
                val item = avatarArr.getJSONObject(i)
                gson.fromJson(item.toString(), HeadBean::class.java)?.let {
                    dataList.add(it)
                }
            }
            liveData.value = dataList
        }, Response.ErrorListener { failureAction?.invoke(it?.message) })
        // The URL includes both cid and skip, so each category and offset pair is cached on its
        // own.
        request.setShouldCache(true)
        volley.add(request)
    }
}
