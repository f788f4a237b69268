/*
 * Shows either the privacy policy or the service agreement, chosen by an extra in the launching
 * Intent, which getIntent() builds from an AgreementType. The selected branch fills the content
 * TextView from a string resource formatted with the app label and COMPANY_NAME. The same when
 * expression also yields the action bar title. The layout is passed to BaseActivity.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView

import com.renlalio.baselibrary.BaseActivity
import com.renlalio.baselibrary.R
import com.renlalio.baselibrary.widget.ActionBar

/**
 * 协议页面
 * */
class AgreementContentActivity : BaseActivity(R.layout.activity_agreement_content_base) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        immersionBar.statusBarDarkFont(true)
        // A missing extra falls back to fuwu. A value that names no AgreementType constant makes
        // valueOf throw IllegalArgumentException.
        val type = when (intent.getStringExtra(TYPE_KEY)) {
            null -> AgreementType.fuwu
            else -> AgreementType.valueOf(intent.getStringExtra(TYPE_KEY)!!)
        }
        findViewById<ActionBar>(R.id.action_bar).centreView.text = when (type) {
            AgreementType.yinsi -> {
                yinSi()
                "隐私政策"
            }
            AgreementType.fuwu -> {
                fuwu()
                "服务协议"
            }
        }
        findViewById<ActionBar>(R.id.action_bar).centreView.setTextColor(Color.BLACK)
        findViewById<ActionBar>(R.id.action_bar).leftView.setImageResource(R.drawable.ic_black_back)
    }

    /**
     * 服务协议
     * */
    private fun fuwu() {
        // getString passes the app label as the first format argument and COMPANY_NAME as the
        // second.
        findViewById<TextView>(R.id.agreementContent).text =
            getString(R.string.userAgreement, packageManager.getApplicationLabel(applicationInfo), COMPANY_NAME)
    }

    /**
     * 隐私政策
     * */
    private fun yinSi() {
        findViewById<TextView>(R.id.agreementContent).text =
            getString(R.string.privacyStatement, packageManager.getApplicationLabel(applicationInfo), COMPANY_NAME)
    }


    companion object {
        private val TYPE_KEY: String = "agreement_flag"
        private val COMPANY_NAME: String = "示例开发者"

        fun getIntent(context: Context?, type: AgreementType): Intent {
            val intent = Intent(context, AgreementContentActivity::class.java)
            // The constant's name is stored and turned back into the enum by valueOf in onCreate,
            // so renaming a constant breaks intents that carry the old name.
            intent.putExtra(TYPE_KEY, type.name)
            return intent
        }
    }
}
