package com.renlalio.baselibrary

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity(@LayoutRes layoutId: Int) : AppCompatActivity(layoutId) {

    val immersionBar: ImmersionBar by lazy { ImmersionBar.with(this) }

    /**
     * Applied after the subclass's onCreate, so settings it made on immersionBar there take effect.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        immersionBar.init()
    }
}
