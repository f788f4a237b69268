/*
 * Shows one of two fixed statements in a shared layout with a black-styled action bar. The caller
 * picks the statement by a string extra that holds an enum constant name, and getIntent is the way
 * to build the launching Intent. The type is read lazily when onCreate first uses it, and falls
 * back to STATEMENT_MiamZe when the extra is missing.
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

class StatementActivity : BaseActivity(R.layout.activity_statement) {

    private val type by lazy {
        // The extra is read here rather than at construction because the Intent is only attached
        // once the activity exists; valueOf throws for any string that is not a constant name.
        val typeName = intent?.getStringExtra(STATEMENT_KEY) ?: StatementType.STATEMENT_MiamZe.name
        StatementType.valueOf(typeName)
    }

    companion object {
        private const val STATEMENT_KEY = "statement_k"
        fun getIntent(context: Context?, type: StatementType) : Intent{
             return Intent(context, StatementActivity::class.java).apply {
                 // Storing the constant's name lets the lazy type property rebuild it with
                 // valueOf.
                 putExtra(STATEMENT_KEY, type.name)
             }
        }
    }

    enum class StatementType{
        STATEMENT_MiamZe,
        STATEMENT_YinDao
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dark status bar icons match the black back icon and title set below.
        immersionBar.statusBarDarkFont(true)
        findViewById<ActionBar>(R.id.action_bar).leftView.setImageResource(R.drawable.ic_black_back)
        findViewById<ActionBar>(R.id.action_bar).centreView.setTextColor(Color.BLACK)
        // Each constant sets both the title and the body text, so a new constant needs its own
        // branch here.
        when(type){
            StatementType.STATEMENT_MiamZe ->{
                findViewById<ActionBar>(R.id.action_bar).centreView.text = "免责声明"
                findViewById<TextView>(R.id.statementContent).setText(R.string.app_mzsm_content)
            }
            StatementType.STATEMENT_YinDao ->{
                findViewById<ActionBar>(R.id.action_bar).centreView.text = "权利保护引导"
                findViewById<TextView>(R.id.statementContent).setText(R.string.app_qlbhyd_content)
            }
        }
    }

}
