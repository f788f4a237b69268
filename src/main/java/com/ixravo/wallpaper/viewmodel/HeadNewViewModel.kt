/*
 * Loads the newest avatars into liveData in pages of 36, the limit fixed in both URLs. requestData
 * asks for skip=0 and replaces the list. loadMoreData asks for the given offset and appends that
 * page to whatever liveData holds, so it should come after requestData. On a failed request,
 * either method passes the error's message, which may be null, to failureAction if one was given.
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

class HeadNewViewModel : ViewModel() {

    private val volley = BaseConst.volley
    private val gson = Gson()
    val liveData = MutableLiveData<List<HeadBean>>()

    fun requestData(failureAction: ((String?) -> Unit)? = null) {
        val url = "http://service.avatar.adesk.com/v1/avatar/avatar?adult=0&appid=YOUR_APP_ID&appver=1.6&appvercode=21&channel=unknow&first=1&lan=zh-Hans-CN&limit=36&order=new&skip=0&sys_model=iPhone&sys_name=iOS&sys_ver=12.1.4"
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
            liveData.value = dataList
        }, Response.ErrorListener { failureAction?.invoke(it?.message) })
        request.setShouldCache(true)
        volley.add(request)
    }

    /**
     * skip goes into the query as given, so the caller tracks the offset. For example, with 36
     * items shown it passes skip=36, and a 36-item reply grows the list to 72.
     */
    fun loadMoreData(skip: Int, failureAction: ((String?) -> Unit)? = null) {
        val url = "http://service.avatar.adesk.com/v1/avatar/avatar?adult=0&appid=YOUR_APP_ID&appver=1.6&appvercode=21&channel=unknow&first=1&lan=zh-Hans-CN&limit=36&order=new&skip=$skip&sys_model=iPhone&sys_name=iOS&sys_ver=12.1.4"
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {
            val res = it.getJSONObject("res")
            val avatarArr = res.getJSONArray("avatar")
            val dataList = arrayListOf<HeadBean>()
            // Copying into a fresh list leaves the previous list object untouched and hands
            // observers a new instance. If nothing has loaded yet, the page is appended to an
            // empty list.
            dataList.addAll(liveData.value ?: arrayListOf())
            for (i in 0 until avatarArr.length()) {
                val item = avatarArr.getJSONObject(i)
                gson.fromJson(item.toString(), HeadBean::class.java)?.let {
                    dataList.add(it)
                }
            }
            liveData.value = dataList
        }, Response.ErrorListener { failureAction?.invoke(it?.message) })
        // By default Volley keys its cache on the URL, so each skip value gets its own cache
        // entry.
        request.setShouldCache(true)
        volley.add(request)
    }
}
