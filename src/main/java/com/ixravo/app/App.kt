/*
 * Application entry point that puts the application context into BaseConst before anything else
 * reads it and then initialises FeedbackAPI. It also installs default header and footer creators
 * that apply to every SmartRefreshLayout; each creator wraps a centred TextView label.
 */
package com.ixravo.app

import android.app.Application
import android.view.Gravity
import android.widget.TextView
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.renlalio.baselibrary.BaseConst
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        BaseConst.context = this
        FeedbackAPI.init(this)
        // The refresh layouts hold no header or footer; without them they never refresh or load more.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { c, _ -> RefreshHeaderWrapper(label(c, "刷新中…")) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { c, _ -> RefreshFooterWrapper(label(c, "加载中…")) }
    }

    /**
     * The padding is in raw pixels (40 above and 40 below) and is not scaled by screen density.
     */
    private fun label(c: android.content.Context, text: String) =
        TextView(c).apply { this.text = text; gravity = Gravity.CENTER; setPadding(0, 40, 0, 40) }
}
