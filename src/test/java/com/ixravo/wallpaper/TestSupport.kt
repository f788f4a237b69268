package com.ixravo.wallpaper

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.ixravo.stub.StubServer
import java.net.ServerSocket
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The stand-in server, started once per test JVM and set as the HTTP proxy. */
object Stub {
    val server: StubServer by lazy { StubServer.start().also { it.useAsProxy() } }
}

/** Runs the main looper until [done] holds; network callbacks arrive from other threads. */
fun waitFor(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Runs [block] with the proxy set to a closed port, so every request in it fails. */
fun offline(block: () -> Unit) {
    val port = System.getProperty("http.proxyPort")
    System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
    try { block() } finally { System.setProperty("http.proxyPort", port) }
}

/** Turns a preview screen's pager to page [i] and returns that page's view. */
fun previewPage(a: FragmentActivity, i: Int): View {
    a.findViewById<ViewPager2>(R.id.previewViewPager2).setCurrentItem(i, false)
    waitFor("page $i") { a.supportFragmentManager.findFragmentByTag("f$i")?.view != null }
    return a.supportFragmentManager.findFragmentByTag("f$i")!!.requireView()
}
