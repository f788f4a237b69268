/*
 * Fetches the avatar category list and publishes it through liveData. requestData queues a GET on
 * the shared Volley queue from BaseConst. The success listener unwraps res.category, turns each
 * JSON object into a HeadClassBean with Gson and replaces liveData's value with the new list.
 */
package com.ixravo.wallpaper.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.ixravo.wallpaper.bean.HeadClassBean
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConst

class HeadClassViewModel : ViewModel() {

    private val volley = BaseConst.volley
    private val gson = Gson()
    val liveData = MutableLiveData<List<HeadClassBean>>()

    companion object{
        private const val url = "http://service.avatar.adesk.com/v1/avatar/category?appid=YOUR_APP_ID&appver=1.6&appvercode=21&changeTwo=ios&channel=ios&lan=zh-Hans-CN&sys_model=iPhone&sys_name=iOS&sys_ver=12.1.4"
    }

    fun requestData() {
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {
            // A missing res or category key makes org.json throw JSONException, and no list is
            // set.
            val res = it.getJSONObject("res")
            val categoryArr = res.getJSONArray("category")
            val dataList = arrayListOf<HeadClassBean>()
            for (i in 0 until categoryArr.length()) {
                val item = categoryArr.getJSONObject(i)
                gson.fromJson(item.toString(), HeadClassBean::class.java)?.let {
                    dataList.add(it)
                }
            }
            // setValue only accepts calls on the main thread, so this relies on the queue
            // delivering responses there.
            liveData.value = dataList
        }, Response.ErrorListener {})
        request.setShouldCache(true)
        volley.add(request)
    }
}
