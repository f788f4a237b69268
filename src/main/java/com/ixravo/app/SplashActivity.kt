/*
 * Shows the agreement dialog until it is accepted, then opens the home screen; once accepted,
 * later launches wait one second before opening it.
 */
package com.ixravo.app

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.ixravo.wallpaper.ui.activity.HomeActivity
import com.renlalio.baselibrary.dialog.AgreementDialog

class SplashActivity : AppCompatActivity(R.layout.activity_splash) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!AgreementDialog.isAgree()) {
            AgreementDialog(this)
                .setOnNegativeClick { finish() }
                .setOnPositiveClick {
                    startActivity(Intent(this, HomeActivity::class.java))
                    // The choice is recorded only on the positive button, after HomeActivity is
                    // started; declining just finishes without recording it.
                    AgreementDialog.agree()
                    finish()
                }
                .show()
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                // Skips navigation if the activity finished during the one-second wait.
                if (!isFinishing) {
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                }
            }, 1000)
        }
    }
}
