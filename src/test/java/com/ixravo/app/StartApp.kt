/*
 * Drives the app's first screens in one Robolectric test on a fixed 360x640dp xhdpi configuration
 * with native graphics. Without the property, what gets captured is the splash screen and any
 * dialog it shows. With the property, the test follows the Intent the splash starts and builds
 * that activity instead. After a fixed five-second wait, it walks the decor view and any showing
 * dialog and paints them together onto one white, screen-sized bitmap.
 */
package com.ixravo.app

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixravo.wallpaper.Stub
import com.ixravo.wallpaper.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start (README): launches SplashActivity as the launcher does, with the stand-in server
 * as the HTTP proxy, then prints the screen's name and visible texts and saves target/screen.png.
 * -Dstart.agree=true also taps 同意 and shows the screen that follows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // Reading the lazy property starts the server and sets it as the proxy before the splash
        // sends any request.
        Stub.server
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        if (System.getProperty("start.agree") == "true") {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            val splash = activity
            // Peeking leaves the Intent in place, so nextStartedActivity can take it on the next
            // line.
            waitFor("the next screen") { shadowOf(splash).peekNextStartedActivity() != null }
            val next = shadowOf(activity).nextStartedActivity
            // Builds the started class from its own Intent so that the new screen receives the
            // same extras.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            ShadowDialog.reset()
        }
        val root = activity.window.decorView
        val end = System.currentTimeMillis() + 5000
        // Waits on wall-clock time rather than a condition, while waitFor keeps running the main
        // looper so that network callbacks get delivered.
        waitFor("the screen to load") { System.currentTimeMillis() > end }
        val views = listOfNotNull(root, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
        println("Screen: ${activity.javaClass.name}")
        views.forEach { texts(it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        views.forEach { v ->
            canvas.save()
            // Centres each view on the root's size, so a dialog window smaller than the screen is
            // drawn in the middle, over the activity.
            canvas.translate((root.width - v.width) / 2f, (root.height - v.height) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }

    private fun texts(view: View) {
        // Because of the early return, a view that is not shown (a hidden ancestor counts too) is
        // skipped together with all its children.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  text: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
