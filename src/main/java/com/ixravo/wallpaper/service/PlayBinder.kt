/*
 * Gives bound clients the running PlayService so they can call it directly.
 */
package com.ixravo.wallpaper.service

import android.os.Binder

class PlayBinder(val service: PlayService) : Binder()
