/*
 * Robolectric tests of the splash screen's agreement flow. Accepting opens HomeActivity, finishes
 * the splash and is remembered, so a second launch shows no dialog and moves on after a delay.
 * Refusing finishes the splash without starting anything, and the next launch asks again.
 */
package com.ixravo.app

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.ixravo.wallpaper.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private fun agreementDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun agreeingOpensHomeAndIsRemembered() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        agreementDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs pending main-looper tasks so that anything the click posted happens before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)
        assertTrue(first.isFinishing)

        // Clears the recorded dialog so the null check below only sees dialogs shown by the second
        // launch.
        ShadowDialog.reset()
        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(null, ShadowDialog.getLatestDialog())
        // Advances the clock by one second so that a delayed start of HomeActivity can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(HomeActivity::class.java.name, shadowOf(second).nextStartedActivity.component?.className)
    }

    @Test
    fun refusingClosesAndAsksAgain() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        agreementDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(first.isFinishing)
        assertEquals(null, shadowOf(first).nextStartedActivity)

        // Without this reset, the first launch's dialog would still count as the latest one and
        // the check would prove nothing.
        ShadowDialog.reset()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(agreementDialog().isShowing)
    }
}
