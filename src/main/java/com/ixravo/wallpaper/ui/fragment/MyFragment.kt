/*
 * Builds the profile tab screen. In onViewCreated each tappable row gets a click listener that
 * does one of four things: opens a collection, agreement or statement screen, launches the
 * feedback page, or deletes the files in M3U8Down.recommendDirFile. The cache-size label is filled
 * in onResume from the cacheSize getter, which adds up the sizes of the files directly in that
 * directory. The clean action sets the label to 0B once deletion finishes. The fragment keeps no
 * fields; listener setup and onResume read views through requireView, so they run only while the
 * view exists.
 */
package com.ixravo.wallpaper.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.ui.activity.DynamicCollectionActivity
import com.ixravo.wallpaper.ui.activity.HeadCollectionActivity
import com.ixravo.wallpaper.ui.activity.StaticCollectionActivity
import com.ixravo.wallpaper.utils.M3U8Down
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.ui.AgreementType
import com.renlalio.baselibrary.ui.StatementActivity
import com.renlalio.baselibrary.widget.ActionBar
import kotlin.concurrent.thread

/**
 * The layout is passed to the Fragment constructor, so no onCreateView override is needed to
 * inflate it.
 */
class MyFragment :Fragment(R.layout.fragment_my) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The action bar's left view is hidden and no back action is wired on this screen.
        requireView().findViewById<ActionBar>(R.id.action_bar).apply {
            leftView.visibility=View.GONE
            setTitle("我的")
        }
        // Each of the three collection rows starts its own activity with an explicit intent built
        // from the fragment's context.
        requireView()
            .findViewById<FrameLayout>(R.id.dynamicWallpaper)
            .apply {
                setOnClickListener {
                    startActivity(Intent(this@MyFragment.context, DynamicCollectionActivity::class.java))
                }
            }
        requireView()
            .findViewById<FrameLayout>(R.id.staticWallpaper)
            .apply {
                setOnClickListener {
                    startActivity(Intent(this@MyFragment.context, StaticCollectionActivity::class.java))
                }
            }
        requireView()
            .findViewById<FrameLayout>(R.id.head)
            .apply {
                setOnClickListener {
                    startActivity(Intent(this@MyFragment.context, HeadCollectionActivity::class.java))
                }
            }
        requireView()
            .findViewById<RelativeLayout>(R.id.cleanCache)
            .apply {
                setOnClickListener {
                    // Deletion runs off the main thread. The label update is posted back through
                    // the activity and is skipped if the fragment is detached or its view is gone.
                    thread {
                        // listFiles returns null when the directory is missing or unreadable, and
                        // then nothing is deleted. Only direct children are removed, and
                        // File.delete on a non-empty subdirectory leaves it in place.
                        M3U8Down.recommendDirFile
                            .listFiles()?.forEach {
                                it?.delete()
                            }
                        activity?.runOnUiThread {
                            view?.findViewById<TextView>(R.id.cacheSize)
                                ?.apply {
                                    text="0B"
                                }
                        }
                    }
                }
            }
        requireView()
            .findViewById<FrameLayout>(R.id.feedback)
            .apply {
                setOnClickListener {
                    // Opens the feedback page through FeedbackAPI; no context or extras are passed
                    // from this fragment.
                    FeedbackAPI.openFeedbackActivity()
                }
            }
        requireView()
            .findViewById<FrameLayout>(R.id.user)
            .apply {
                setOnClickListener {
                    // The user and privacy rows open the same AgreementContentActivity and differ
                    // only in the AgreementType passed to getIntent.
                    startActivity(AgreementContentActivity.getIntent(this@MyFragment.context, AgreementType.fuwu))
                }
            }
        requireView()
            .findViewById<FrameLayout>(R.id.privacy)
            .apply {
                setOnClickListener {
                    startActivity(AgreementContentActivity.getIntent(this@MyFragment.context, AgreementType.yinsi))
                }
            }
        requireView()
            .findViewById<FrameLayout>(R.id.yinDao)
            .apply {
                setOnClickListener {
                    // The two statement rows likewise share StatementActivity and are told apart
                    // only by StatementType.
                    startActivity(
                        StatementActivity.getIntent(
                            this@MyFragment.context,
                            StatementActivity.StatementType.STATEMENT_YinDao
                        )
                    )
                }
            }
        requireView()
            .findViewById<FrameLayout>(R.id.mianZe)
            .apply {
                setOnClickListener {
                    startActivity(
                        StatementActivity.getIntent(
                            this@MyFragment.context,
                            StatementActivity.StatementType.STATEMENT_MiamZe
                        )
                    )
                }
            }
    }

    /**
     * The size is recomputed on every resume, so the label reflects files written while the
     * fragment was paused, for example after returning from another screen.
     */
    override fun onResume() {
        super.onResume()
        requireView()
            .findViewById<TextView>(R.id.cacheSize)
            .apply {
                // formatFileSize turns bytes into a readable unit; on platforms using 1000-based
                // units, 2,500,000 bytes shows as 2.5 MB.
                text=Formatter.formatFileSize(this@MyFragment.context,cacheSize)
            }
    }

    /**
     * Recomputed on every read rather than stored. It sums File.length of each direct child, and a
     * null listing or null entry counts as 0. An absent directory therefore gives 0 bytes, and
     * files inside subdirectories are not counted.
     */
    private val cacheSize:Long get() {
        return M3U8Down.recommendDirFile
            .listFiles()?.sumOf {
                it?.length()?:0
            }?:0
    }
}
