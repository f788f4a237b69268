/*
 * Plays a list of video URLs on a SurfaceHolder with one MediaPlayer, going round the list in a
 * loop. addPlayQueue collects distinct URLs and starts the first one through playVideo. After
 * that, the listeners the player registers on itself at construction drive playback: prepared
 * sources start, completion moves to the next URL or replays a single one, and errors reset the
 * player and move on. prepareVideo finds the next URL from currentPlayUrl's position in the queue.
 */
package com.ixravo.wallpaper.service

import android.media.MediaPlayer
import android.view.SurfaceHolder

import com.renlalio.baselibrary.utils.iLog

class MyMediaPlayer : MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
  MediaPlayer.OnErrorListener {
  private val mediaPlayer: MediaPlayer = MediaPlayer()
  private val playQueue: ArrayList<String> by lazy { arrayListOf() }
  private var currentPlayUrl: String? = null

  lateinit var surfaceHolder: SurfaceHolder

  init {
    iLog("mediaPlayer1:$mediaPlayer")
    mediaPlayer.setOnErrorListener(this)
    mediaPlayer.setOnCompletionListener(this)
    mediaPlayer.setOnPreparedListener(this)
  }

  // Switches to the next queued video, wrapping around to the first one
  private fun prepareVideo() {
    var index = playQueue.indexOf(currentPlayUrl)
    if (index == -1) {
      return
    }
    mediaPlayer.reset()
    // The index wraps at the end: with queue [a, b, c], c sits at index 2, which equals size - 1,
    // so a comes next, while a at index 0 gives b.
    currentPlayUrl = playQueue[if (index == playQueue.size - 1) 0 else ++index]
    mediaPlayer.setDataSource(currentPlayUrl)
    mediaPlayer.setDisplay(surfaceHolder)
    mediaPlayer.prepareAsync()
  }

  fun playVideo(url: String, sh: SurfaceHolder) {
    if (currentPlayUrl != null) {
      // MediaPlayer accepts setDataSource only on a reset player, so a player that already has a
      // source is stopped and reset first.
      stopVideo()
      mediaPlayer.reset()
    }
    surfaceHolder = sh
    currentPlayUrl = url
    mediaPlayer.setDataSource(url)
    mediaPlayer.setDisplay(sh)
    mediaPlayer.prepareAsync()
  }

  fun addPlayQueue(url: String) {
    if (playQueue.contains(url)) {
      return
    }
    playQueue.add(url)
    // Only the first distinct URL starts playback, and surfaceHolder must already be assigned by
    // then; later URLs only join the rotation.
    if (playQueue.size == 1) {
      playVideo(url, surfaceHolder)
    }
  }

  fun pauseVideo() {
    mediaPlayer.pause()
  }

  fun resumeVideo() {
    mediaPlayer.start()
  }

  fun stopVideo() {
    mediaPlayer.stop()
  }

  override fun onCompletion(mp: MediaPlayer?) {
    iLog("$mp--播放完毕")
    if (playQueue.size > 1) {
      prepareVideo()
    } else {
      mp?.start()
    }
  }


  override fun onPrepared(mp: MediaPlayer?) {
    iLog("$mp--准备好了")
    mp?.start()
  }

  override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
    iLog("$mp--出错了")
    mp?.reset()
    // The reset player needs its source again: the next video, or the only one restarted.
    prepareVideo()
    // Returning true marks the error as handled, so the completion listener is not also called.
    return true
  }
}
