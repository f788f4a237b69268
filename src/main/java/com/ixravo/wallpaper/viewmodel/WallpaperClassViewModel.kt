/*
 * Loads the wallpaper category list and exposes it as liveData. requestData sends one cached GET
 * through the shared Volley queue. The success listener reads res.data and converts each element
 * into a WallpaperClassBean with Gson. It then assigns the finished list in one step, so observers
 * get a single update per response.
 */
package com.ixravo.wallpaper.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.ixravo.wallpaper.bean.WallpaperClassBean
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConst

class WallpaperClassViewModel : ViewModel() {
    companion object {
        private const val url = "http://service.store.dandanjiang.tv/v1/wallpaper/category?appid=com.baibaigame.videodesk&appver=1.6&appvercode=21&changeTwo=ios&channel=ios&height=1334&lan=zh-Hans-CN&sys_language=zh-Hans-CN&sys_model=iPhone&sys_name=iOS&sys_ver=12.1.4&width=750"
    }

    /**
     * Holds the latest category list. Each successful call replaces it rather than appending.
     */
    val liveData = MutableLiveData<List<WallpaperClassBean>>()
    private val volley = BaseConst.volley
    private val gson = Gson()

    fun requestData() {
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {
            val jsonArray = it.getJSONObject("res").getJSONArray("data")
            val list = ArrayList<WallpaperClassBean>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                // Each element is turned back into JSON text and parsed by Gson, so only fields
                // that WallpaperClassBean maps survive. Elements that Gson turns into null are
                // dropped.
                val itemData = gson.fromJson(jsonObject.toString(), WallpaperClassBean::class.java)
                if (itemData != null) {
                    list.add(itemData)
                }
            }
            liveData.value = list
        }, Response.ErrorListener {
        })

        // With caching on, Volley may answer a repeated request from its cache.
        request.setShouldCache(true)
        volley.add(request)
    }
}
