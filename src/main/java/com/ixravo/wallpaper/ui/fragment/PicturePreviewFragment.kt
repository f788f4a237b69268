/*
 * Shows a single picture and lets the user set it as the wallpaper, add it to or remove it from
 * the static collection, or hide those two buttons. The bean arrives as JSON in the arguments and
 * is parsed lazily into picture; the lazy path then maps its url to a local file. Setting the
 * wallpaper goes through downloading, which decodes that file if it exists. Otherwise it fetches
 * the image with a Volley ImageRequest, writes it to the file as JPEG and passes the bitmap to a
 * callback. The pending request is stored so onDestroyView can cancel it.
 */
package com.ixravo.wallpaper.ui.fragment

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.android.volley.toolbox.ImageRequest
import com.bumptech.glide.Glide
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.PicturesPreviewBean
import com.ixravo.wallpaper.db.DBManager
import com.ixravo.wallpaper.path.StaticWallpaper
import com.google.gson.Gson
import com.renlalio.baselibrary.BaseConst
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.utils.toast
import java.io.File
import java.io.FileOutputStream

/**
 * Instances come from newInstance, so the bean always arrives through arguments, which survive
 * fragment recreation.
 */
class PicturePreviewFragment :
    Fragment(R.layout.item_picture_preview) {

    /**
     * Holds only the latest network request. downloading sets it, and onDestroyView cancels it so
     * Volley does not deliver its callbacks after the view is gone.
     */
    private var request: ImageRequest?=null

    companion object{

        private const val DATA_KEY="data_k"

        /**
         * Gson turns the bean into a string argument, so the bean type needs no Parcelable
         * support; the lazy picture property parses it back.
         */
        fun newInstance(picture: PicturesPreviewBean):PicturePreviewFragment{
            return PicturePreviewFragment()
                .apply {
                    arguments= Bundle()
                        .apply {
                            putString(DATA_KEY,Gson().toJson(picture))
                        }
                }
        }
    }

    /**
     * Parsed once, on first access. It is null if there are no arguments or no entry under
     * DATA_KEY.
     */
    private val picture:PicturesPreviewBean? by lazy {
        arguments?.getString(DATA_KEY)
            ?.let {
                Gson().fromJson(it, PicturesPreviewBean::class.java)
            }
    }

    /**
     * Local file for this picture's url. When null, downloading calls finished with null.
     */
    private val path:String? by lazy {
        StaticWallpaper.getPath(picture?.url)
    }

    /**
     * Obtained lazily, because context only exists once the fragment is attached.
     */
    internal val wallpaperManager by lazy {
        WallpaperManager.getInstance(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView()
            .findViewById<TextView>(R.id.setWallpaper)
            .apply {
                setOnClickListener {
                    // The dialog cannot be cancelled, so it stays up until the callback dismisses
                    // it. Every return path of downloading invokes that callback, on success and
                    // on failure.
                    val dialog= LoadingDialog(it.context)
                    dialog.setTitleText("下载中...")
                    dialog.setCancelable(false)
                    dialog.show()
                    downloading {
                        dialog.dismiss()
                        // A null bitmap means a null path, a Volley error, or a cached file that
                        // BitmapFactory could not decode. On success, clear then setBitmap
                        // replaces the current wallpaper.
                        if (it!=null){
                            wallpaperManager
                                .apply {
                                    clear()
                                    setBitmap(it)
                                    this@PicturePreviewFragment.toast("设置成功")
                                }
                        }else this@PicturePreviewFragment.toast("下载失败")
                    }
                }
            }
        requireView()
            .findViewById<ImageView>(R.id.collect)
            .apply {
                // The selected state mirrors whether the database holds this picture. Each tap
                // adds or removes the record and then flips the state, so the icon and the
                // database stay in step.
                isSelected = DBManager.isStaticCollect(picture!!.toDBStaticWallpaperItem())
                setOnClickListener {
                    if (it.isSelected)DBManager.deleteStaticCollect(picture!!.toDBStaticWallpaperItem())
                    else DBManager.addStaticCollect(picture!!.toDBStaticWallpaperItem())
                    it.isSelected=!it.isSelected
                }
            }
        // The preview loads the smaller thumb url, while setting the wallpaper fetches the full
        // url through downloading.
        Glide.with(this)
            .load(
                picture?.thumb
            )
            .into(requireView().findViewById<ImageView>(R.id.contentImageView))
        requireView()
            .findViewById<ImageView>(R.id.share)
            .apply {
                setOnClickListener {
                    // Alternates between hiding and showing the set and collect buttons. INVISIBLE
                    // keeps their layout space, so the picture does not shift.
                    it.isSelected=!it.isSelected
                    val ui=if (it.isSelected) View.INVISIBLE
                    else View.VISIBLE
                    requireView().findViewById<TextView>(R.id.setWallpaper)
                        .apply {
                            visibility=ui
                        }
                    requireView().findViewById<ImageView>(R.id.collect)
                        .apply {
                            visibility=ui
                        }
                }
            }
    }

    /**
     * The callback runs on the main thread. Volley delivers responses there, and the cached-file
     * branch decodes synchronously on the calling thread, which is the click handler.
     */
    internal fun downloading(finished:(Bitmap?)->Unit){
        path?.apply {
            val file=File(this)
            // An existing file is treated as a complete earlier download and decoded instead of
            // fetched again.
            if (!file.exists()){
                // Volley scales the response to the screen's width and height with CENTER_CROP.
                // The bitmap is saved at JPEG quality 100 before the callback runs, so the next
                // call finds it on disk.
                request= ImageRequest(picture?.url,{
                    file.apply {
                        createNewFile()
                        FileOutputStream(this).use { fos ->
                            it.compress(Bitmap.CompressFormat.JPEG,100, fos)
                        }
                        finished.invoke(it)
                    }
                },
                    resources.displayMetrics.widthPixels,
                    resources.displayMetrics.heightPixels,
                    ImageView.ScaleType.CENTER_CROP,
                    Bitmap.Config.ARGB_8888,{
                        finished.invoke(null)
                    })
                request?.apply {
                    // Volley's own HTTP cache can also serve repeat requests, separate from the
                    // file written above.
                    setShouldCache(true)
                    BaseConst.volley.add(this)
                }
            }else BitmapFactory.decodeFile(file.absolutePath).apply {
                finished.invoke(this)
            }
        } ?: finished.invoke(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any fetch still pending; request stays null if no fetch was started.
        request?.cancel()
    }
}
