/*
 * Loads the wallpapers of one category, selected by categoryId in the request path, and gathers
 * them in liveData. requestData starts at offset 0 and replaces the list. loadMoreData fetches
 * from the given skip and appends to what is held. Both read items from res.vertical, convert them
 * with Gson into WallpaperSubClassBean, and skip null results. A failed request passes its error
 * message, possibly null, to the optional failureAction.
 */
package com.ixravo.wallpaper.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.ixravo.wallpaper.bean.WallpaperSubClassBean
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConst

class WallpaperSubClassViewModel : ViewModel() {
    /**
     * Holds items for whichever category was last requested. Nothing in the list records which
     * category that was.
     */
    val liveData = MutableLiveData<List<WallpaperSubClassBean>>()
    private val volley = BaseConst.volley
    private val gson = Gson()

    /**
     * Always fetches from offset 0 and discards any list loaded earlier, including one from
     * another category.
     */
    fun requestData(categoryId: String, failureAction: ((String?) -> Unit)? = null) {
        val url =
            "http://service.picasso.adesk.com/v1/vertical/category/$categoryId/vertical?adult=0&appid=com.baibaigame.videodesk&appver=1.6&appvercode=21&channel=unknow&first=1&height=1334&lan=zh-Hans-CN&limit=36&order=new&skip=0&sys_language=zh-Hans-CN&sys_model=iPhone&sys_name=iOS&sys_ver=12.1.4&width=750"
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {
            // This endpoint nests its items under res.vertical rather than res.data.
            val jsonArray = it.getJSONObject("res").getJSONArray("vertical")
            val list = ArrayList<WallpaperSubClassBean>()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val itemData = gson.fromJson(jsonObject.toString(), WallpaperSubClassBean::class.java)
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
     * Pass the same categoryId used for requestData. skip counts the items already loaded, for
     * example 36 after one full page of 36.
     */
    fun loadMoreData(categoryId: String, skip: Int, failureAction: ((String?) -> Unit)? = null) {
        val url =
            "http://service.picasso.adesk.com/v1/vertical/category/$categoryId/vertical?adult=0&appid=com.baibaigame.videodesk&appver=1.6&appvercode=21&channel=unknow&first=1&height=1334&lan=zh-Hans-CN&limit=36&order=new&skip=$skip&sys_language=zh-Hans-CN&sys_model=iPhone&sys_name=iOS&sys_ver=12.1.4&width=750"
        val request = JsonObjectRequest(Request.Method.GET, url, null, Response.Listener {
            val jsonArray = it.getJSONObject("res").getJSONArray("vertical")
            // Appends to the held list whatever category produced it, so after switching category,
            // requestData has to run before loadMoreData.
            val list = ArrayList(liveData.value.orEmpty())
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val itemData = gson.fromJson(jsonObject.toString(), WallpaperSubClassBean::class.java)
                if (itemData != null) {
                    list.add(itemData)
                }
            }
            // A 36-item page added to 36 held gives 72, and observers receive the combined list.
            liveData.value = list
        }, Response.ErrorListener { failureAction?.invoke(it?.message) })


        // Caching lets Volley serve a repeated page from its cache.
        request.setShouldCache(true)
        volley.add(request)
    }
}
