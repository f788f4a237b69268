/*
 * Runs the same looping video queue inside a bound Service, whose player is created with the
 * service and released in onDestroy. Clients reach the public methods through the PlayBinder
 * returned by onBind, and they must assign surfaceHolder before adding the first URL. The
 * listeners registered in onCreate start prepared sources, advance or replay on completion, and
 * recover from errors through prepareVideo.
 */
package com.ixravo.wallpaper.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import android.view.SurfaceHolder

import com.renlalio.baselibrary.utils.iLog

class PlayService : Service() {
  private val mediaPlayer: MediaPlayer = MediaPlayer()
  private val playQueue: ArrayList<String> by lazy { arrayListOf() }
  private var currentPlayUrl: String? = null

  lateinit var surfaceHolder: SurfaceHolder

  override fun onCreate() {
    super.onCreate()
    mediaPlayer.setOnCompletionListener {
      iLog("播放完了")
      if (playQueue.size > 1) {
        prepareVideo()
      } else {
        // With one queued video, the finished player restarts it, so a single video loops.
        it?.start()
      }
    }
    mediaPlayer.setOnPreparedListener {
      it.start()
    }
    mediaPlayer.setOnErrorListener { mp: MediaPlayer?, what: Int, extra: Int ->
      mp?.reset()
      // The reset player needs its source again: the next video, or the only one restarted.
      prepareVideo()
      // Returning true marks the error as handled, so the completion listener does not run as
      // well.
      true
    }
  }

  override fun onDestroy() {
    mediaPlayer.release()
    super.onDestroy()
  }

  override fun onBind(intent: Intent?): IBinder? {
    return PlayBinder(this)
  }

  // Switches to the next queued video, wrapping around to the first one
  private fun prepareVideo() {
    var index = playQueue.indexOf(currentPlayUrl)
    if (index == -1) {
      return
    }
    mediaPlayer.reset()
    currentPlayUrl = playQueue[if (index == playQueue.size - 1) 0 else ++index]
    mediaPlayer.setDataSource(currentPlayUrl)
    mediaPlayer.setDisplay(surfaceHolder)
    mediaPlayer.prepareAsync()
  }

  private fun playVideo(url: String) {
    mediaPlayer.reset()
    currentPlayUrl = url
    mediaPlayer.setDataSource(url)
    mediaPlayer.setDisplay(surfaceHolder)
    mediaPlayer.prepareAsync()
  }

  fun addPlayQueue(url: String) {
    if (playQueue.contains(url)) {
      return
    }
    // The first URL added to an empty queue starts playing at once, and it is then stored so that
    // prepareVideo can find it as the current entry.
    if (playQueue.size == 0) {
      stopVideo()
      playVideo(url)
    }
    playQueue.add(url)
  }

  fun pauseVideo() {
    mediaPlayer.pause()
  }

  fun resumeVideo() {
    mediaPlayer.start()
  }

  fun stopVideo() {
    // Emptying the queue makes the next addPlayQueue call start a fresh playback instead of only
    // queueing.
    playQueue.clear()
    mediaPlayer.stop()
  }
}
