/*
 * Shows an about screen. It sets the title, makes the back icon call finish(), and fills in the
 * app's version name, label and launcher icon.
 */
package com.renlalio.baselibrary.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.renlalio.baselibrary.R

/**
 * 关于我们
 * */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        ImmersionBar.with(this).init()
        val titleText = findViewById<TextView>(R.id.titleText)
        titleText.text = "关于我们"
        findViewById<ImageView>(R.id.goBack).setOnClickListener {
            finish()
        }
        // Queries the app's own package, so the version shown is the versionName of the installed
        // build.
        packageManager.getPackageInfo(
            packageName,
            PackageManager.GET_META_DATA
        ).let {
            findViewById<TextView>(R.id.version).text = it.versionName
            findViewById<TextView>(R.id.appName).text = applicationInfo.loadLabel(packageManager)
            Glide.with(this).load(R.drawable.ic_launcher).into(findViewById<ImageView>(R.id.iv_icon))
        }
    }
}
