/*
 * Shows a vertical pager of head pictures that arrive through the intent. getIntent stores the
 * list as a Gson JSON string together with the start index and an optional title. onCreate
 * rebuilds listData from that string, and the base pager then reads itemCount and asks for one
 * HeadPreviewFragment per position.
 */
package com.ixravo.wallpaper.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.HeadBean
import com.ixravo.wallpaper.ui.fragment.HeadPreviewFragment
import com.google.gson.Gson
import com.renlalio.baselibrary.widget.ActionBar
import org.json.JSONArray

class HeadPicturePreviewActivity : AbstractPreviewActivity<HeadBean>() {

    private val listData = ArrayList<HeadBean>()
    /**
     * Lazy, so it reads the intent only when the base class asks for it; a missing intent or extra
     * gives 0.
     */
    override val currentIndex: Int by lazy { intent?.getIntExtra(CURRENT_INDEX_KEY, 0) ?: 0 }

    override val itemCount: Int
        get() = listData.size

    companion object {
        private const val DATA_KEY = "data_k"
        private const val CURRENT_INDEX_KEY = "curent_index_k"
        private const val TITLE_KEY = "title_k"

        fun getIntent(context: Context?, listData: List<HeadBean>, index: Int, title: String? = null): Intent {
            val intent = Intent(context, HeadPicturePreviewActivity::class.java)
            val gson = Gson()
            title?.let {
                // Only stored when a title is given; otherwise onCreate leaves the action bar
                // title unchanged.
                intent.putExtra(TITLE_KEY, title)
            }
            intent.putExtra(CURRENT_INDEX_KEY, index)
            intent.putExtra(DATA_KEY, gson.toJson(listData))
            return intent
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(TITLE_KEY)?.let {
            findViewById<ActionBar>(R.id.action_bar).setTitle(it)
        }
        // Each array element is decoded as its own HeadBean, which fills listData before the pager
        // jumps to currentIndex on attach. A missing extra leaves the list empty, so the pager has
        // no pages.
        intent.getStringExtra(DATA_KEY)?.let {
            val jsonArray = JSONArray(it)
            val gson = Gson()
            for (i in 0 until jsonArray.length()) {
                listData.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), HeadBean::class.java))
            }
        }
    }

    override fun createFragment(position: Int): HeadPreviewFragment {
        return HeadPreviewFragment.newInstance(listData[position])
    }
}
