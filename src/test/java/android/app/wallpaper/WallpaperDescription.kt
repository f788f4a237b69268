// Stand-in for the API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its method
// signatures; android-all 15 lacks it, so WallpaperManager could not load without it.
package android.app.wallpaper

class WallpaperDescription
