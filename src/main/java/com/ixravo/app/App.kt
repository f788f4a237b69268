package com.ixravo.app

import android.app.Application
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.renlalio.baselibrary.BaseConst

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        BaseConst.context = this
        FeedbackAPI.init(this)
    }
}
