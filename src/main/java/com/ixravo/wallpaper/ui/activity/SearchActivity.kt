/*
 * Shows hot search terms and a saved history of past searches as tappable text chips. Submitting
 * the input, or tapping either kind of chip, opens the results screen and records the term.
 * History is read once from preferences as a JSON array and kept newest first. Each new search
 * moves its term to the front, keeps at most 15 entries and rewrites the whole list with Gson.
 */
package com.ixravo.wallpaper.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.viewmodel.SearchViewModel
import com.ixravo.wallpaper.widget.WarpLinearLayout
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseActivity
import com.renlalio.baselibrary.utils.SPUtil
import com.renlalio.baselibrary.utils.toast
import kotlinx.android.synthetic.main.activity_search.*
import org.json.JSONArray
import java.util.LinkedList

class SearchActivity : BaseActivity(R.layout.activity_search) {
    private val viewModel: SearchViewModel by lazy {
        ViewModelProvider(this).get(SearchViewModel::class.java)
    }
    /**
     * Pixel padding from the screen density: 2dp vertical and 12dp horizontal, so at density 3.0
     * these are 6px and 36px.
     */
    internal val vPadding: Int by lazy {
        (resources.displayMetrics.density * 2).toInt()
    }
    internal val hPadding: Int by lazy {
        (resources.displayMetrics.density * 12).toInt()
    }

    /**
     * Built on first access from the stored string; with nothing stored it starts empty. Index 0
     * holds the most recent term.
     */
    private val searchHistory: LinkedList<String> by lazy {
        val json = SPUtil.instance.getString(SEARCH_HISTORY_KEY)
        LinkedList<String>().apply {
            json?.let {
                val jsonArray = JSONArray(it)
                for (index in 0 until jsonArray.length()) {

                    add(jsonArray.getString(index))
                }
            }
        }
    }

    companion object {
        private const val SEARCH_HISTORY_KEY = "search_history_k"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Each emission clears and rebuilds every hot-term chip, and each click sends that chip's
        // own text.
        viewModel.hotData.observe(this, Observer { list ->
            hotSearch.removeAllViews()
            list.forEach {
                val textView = TextView(this)
                textView.setPadding(hPadding, vPadding, hPadding, vPadding)
                textView.setBackgroundResource(R.drawable.shape_text_search_bg)
                textView.text = it
                textView.setTextColor(Color.WHITE)
                textView.setOnClickListener {
                    selectorText(textView.text.toString())
                }
                hotSearch.addView(textView)
            }
        })
        viewModel.requestData()

        goBack.setOnClickListener { finish() }
        searchBtn.setOnClickListener {
            val inputText = inputEditText.text.toString()
            // Input made only of whitespace counts as blank and shows a toast instead of
            // searching.
            if (inputText.isBlank()) {
                toast("请输入关键字")
            } else {
                selectorText(inputText)
            }
        }
    }

    override fun onResume() {
        super.onResume()


        // Rebuilt on every resume, so a term recorded before opening the results shows up when the
        // user comes back; clearing first stops chips from doubling.
        history.removeAllViews()
        searchHistory.forEach { text ->

            val textView = TextView(this)
            textView.setPadding(hPadding, vPadding, hPadding, vPadding)
            textView.setBackgroundResource(R.drawable.shape_text_search_bg)
            textView.text = text
            textView.setTextColor(Color.WHITE)
            textView.setOnClickListener {
                selectorText(textView.text.toString())
            }
            history.addView(textView)

        }
    }


    /**
     * Opens the results before recording the term; the history chips refresh only in onResume.
     */
    internal fun selectorText(text: String) {
        startActivity(SearchResultActivity.getIntent(this, text))
        addHistory(text)
    }

    private fun addHistory(text: String) {


        // Removing before pushing moves a repeated term to the front instead of listing it twice:
        // [b, a, c] searched with "c" becomes [c, b, a]. A 16th entry drops the oldest.
        searchHistory.remove(text)
        searchHistory.push(text)
        if (searchHistory.size > 15) {
            searchHistory.removeLast()
        }
        saveSearchHistory()
    }

    private fun saveSearchHistory() {
        // Overwrites the entire stored array on each change.
        SPUtil.instance.putString(SEARCH_HISTORY_KEY, Gson().toJson(searchHistory))
    }


}
