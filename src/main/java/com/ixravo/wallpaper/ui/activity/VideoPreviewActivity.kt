/*
 * Shows a list of videos in a vertically swiping pager that opens at a chosen position, with a
 * toolbar button that turns sound on or off. Callers build the launch Intent with getIntent, which
 * turns the list into a JSON string with Gson. onCreate parses that string back one element at a
 * time into HomeVideoBean objects. The sound state lives in the shared
 * VideoPreviewFragment.voiceLiveData. The button writes to it, and an observer copies the value
 * back onto the button.
 */
package com.ixravo.wallpaper.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.viewpager2.widget.ViewPager2

import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.adapter.VideoPreviewAdapter
import com.ixravo.wallpaper.bean.HomeVideoBean
import com.ixravo.wallpaper.ui.fragment.VideoPreviewFragment
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseActivity

import kotlinx.android.synthetic.main.activity_video_preview.*

import org.json.JSONArray

class VideoPreviewActivity : BaseActivity(R.layout.activity_video_preview) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(TITLE_KEY)
        if (title != null) {
            action_bar.setTitle(title)
        }

        // The observer follows this activity's lifecycle and keeps the button's selected state in
        // step with the shared value, so the click handler below always reads the current state.
        VideoPreviewFragment.voiceLiveData.observe(this, {
            action_bar.rightView.isSelected = it
        })
        action_bar.rightView.run {
            setImageResource(R.drawable.ic_voice)
            setOnClickListener {
                // This writes the inverse of the current state instead of toggling the view. For
                // example, selected false leads to value true, and the observer then sets selected
                // true.
                VideoPreviewFragment.voiceLiveData.value = !it.isSelected

            }
        }
        // The position falls back to 0 when the extra is missing.
        val index = intent.getIntExtra(INDEX_KEY, 0)
        val data = intent.getStringExtra(DATA_KEY)
        val videos = ArrayList<HomeVideoBean>()
        // Without the data extra the list stays empty and the adapter gets no pages.
        if (data != null) {
            val gson = Gson()
            // Each array element is turned back into a string and parsed by Gson separately.
            val jsonArray = JSONArray(data)
            for (i in 0 until jsonArray.length()) {
                videos.add(
                        gson.fromJson(
                                jsonArray.get(i).toString(),
                                HomeVideoBean::class.java
                        )
                )
            }
        }
        videoViewPager2.orientation = ViewPager2.ORIENTATION_VERTICAL
        videoViewPager2.adapter = VideoPreviewAdapter(this, videos)
        // Passing false jumps straight to the page with no smooth-scroll animation.
        videoViewPager2.setCurrentItem(index, false)
    }

    companion object {
        private const val INDEX_KEY = "index_k"
        private const val DATA_KEY = "data_k"
        private const val TITLE_KEY = "title_k"
        /**
         * The title extra is added only when it is non-null, so onCreate's null check leaves the
         * action bar's own title alone.
         */
        fun getIntent(
                context: Context?,
                bean: List<HomeVideoBean>,
                index: Int,
                title: String? = null
        ): Intent {
            return Intent(context, VideoPreviewActivity::class.java).apply {
                title?.let {
                    putExtra(TITLE_KEY, it)
                }
                putExtra(INDEX_KEY, index)
                putExtra(DATA_KEY, Gson().toJson(bean))
            }
        }
    }
}
