/*
 * Pages through the newest wallpapers and gathers them in liveData. requestData fetches the first
 * page at offset 0 and replaces the list. loadMoreData fetches the page starting at skip and
 * appends it to what is already held. The usual order is therefore one requestData followed by
 * loadMoreData calls with growing offsets. Both methods parse res.data the same way, and both pass
 * the error message of a failed request, which may be null, to the optional failureAction.
 */
package com.ixravo.wallpaper.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.ixravo.wallpaper.bean.WallpaperNewBean
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConst

class WallpaperNewViewModel : ViewModel() {
    /**
     * Each assignment is a new list, so observers can treat every value as a snapshot.
     */
    val liveData = MutableLiveData<List<WallpaperNewBean>>()
    private val volley = BaseConst.volley
    private val gson = Gson()

    /**
     * When failureAction is omitted, a failed request produces no callback.
     */
    fun requestData(failureAction: ((String?) -> Unit)? = null) {
        val url =
            "http://service.store.dandanjiang.tv/v1/wallpaper/resource?appid=com.baibaigame.videodesk&appver=1.6&appvercode=21&channel=unknow&height=1334&lan=zh-Hans-CN&limit=36&order=new&skip=0&sys_language=zh-Hans-CN&sys_model=iPhone&sys_name=iOS&sys_ver=12.1.4&width=750"
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {
            val jsonArray = it.getJSONObject("res").getJSONArray("data")
            val list = ArrayList<WallpaperNewBean>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val itemData = gson.fromJson(jsonObject.toString(), WallpaperNewBean::class.java)
                if (itemData != null) {
                    list.add(itemData)
                }
            }
            liveData.value = list
        }, Response.ErrorListener { failureAction?.invoke(it?.message) })

        request.setShouldCache(true)
        volley.add(request)
    }

    /**
     * skip is the offset of the first item wanted. With the page size of 36 in the query, the
     * second page needs skip 36 and the third needs 72.
     */
    fun loadMoreData(skip: Int, failureAction: ((String?) -> Unit)? = null) {
        val url =
            "http://service.store.dandanjiang.tv/v1/wallpaper/resource?appid=com.baibaigame.videodesk&appver=1.6&appvercode=21&channel=unknow&height=1334&lan=zh-Hans-CN&limit=36&order=new&skip=${skip}&sys_language=zh-Hans-CN&sys_model=iPhone&sys_name=iOS&sys_ver=12.1.4&width=750"
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {
            val jsonArray = it.getJSONObject("res").getJSONArray("data")
            // Copying the current list keeps earlier pages and hands observers a new instance. If
            // nothing was loaded yet, orEmpty starts from an empty list.
            val list = ArrayList(liveData.value.orEmpty())
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val itemData = gson.fromJson(jsonObject.toString(), WallpaperNewBean::class.java)
                if (itemData != null) {
                    list.add(itemData)
                }
            }
            // For example, 36 items held plus a 36-item page gives 72. An empty page reassigns the
            // same items, which still notifies observers.
            liveData.value = list
        }, Response.ErrorListener { failureAction?.invoke(it?.message) })

        request.setShouldCache(true)
        volley.add(request)
    }
}
