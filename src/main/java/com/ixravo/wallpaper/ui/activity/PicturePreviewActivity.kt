/*
 * Pages through a list of pictures, one PicturePreviewFragment per item, starting at a chosen
 * index. getIntent serialises the list into the intent as a single JSON string. onCreate parses it
 * back with Gson into listData, which backs itemCount and createFragment for
 * AbstractPreviewActivity.
 */
package com.ixravo.wallpaper.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.PicturesPreviewBean
import com.ixravo.wallpaper.ui.fragment.PicturePreviewFragment
import com.google.gson.Gson
import com.renlalio.baselibrary.widget.ActionBar
import org.json.JSONArray

open class PicturePreviewActivity: AbstractPreviewActivity<PicturesPreviewBean>() {

    /**
     * Follows listData, so it is 0 until onCreate has parsed the data extra.
     */
    override val itemCount get() = listData.size

    private val listData = ArrayList<PicturesPreviewBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = intent.getStringExtra(TITLE_KEY)
        // With no title extra the action bar keeps its default title.
        if (title != null) {
            val actionBar = findViewById<ActionBar>(R.id.action_bar)
            actionBar.setTitle(title)
        }

        val data = intent.getStringExtra(DATA_KEY)
        // Each array element becomes a bean by passing its JSON text through Gson; with no extra
        // the list stays empty.
        if (data != null) {
            val jsonArray = JSONArray(data)
            val gson = Gson()
            for (i in 0 until jsonArray.length()) {
                val bean = gson.fromJson<PicturesPreviewBean>(jsonArray.getJSONObject(i).toString(),
                    PicturesPreviewBean::class.java)

                listData.add(bean)
            }
        }
    }

    override val currentIndex: Int by lazy {
        // Falls back to 0 when the extra or the intent is absent; the value is read once and
        // cached.
        intent?.getIntExtra(CURRENT_INDEX_KEY, 0) ?: 0
    }

    /**
     * position must be less than itemCount, the size of listData.
     */
    override fun createFragment(position: Int) = PicturePreviewFragment.newInstance(listData[position])

    companion object {
        private const val TITLE_KEY = "title_k"
        private const val DATA_KEY = "data_k"
        private const val CURRENT_INDEX_KEY = "curent_index_k"
        // The whole list travels as one JSON string, so a long list makes a large extra; index is
        // the page shown first.
        fun getIntent(context: Context?, listData: List<PicturesPreviewBean>,
            index: Int, title: String? = null): Intent {
            val intent = Intent(context, PicturePreviewActivity::class.java)
            val gson = Gson()

            if (title != null) {
                intent.putExtra(TITLE_KEY, title)
            }

            intent.putExtra(CURRENT_INDEX_KEY, index)
            intent.putExtra(DATA_KEY, gson.toJson(listData))

            return intent
        }
    }
}
