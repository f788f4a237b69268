/*
 * Previews one head picture passed in as JSON and offers two actions on it. The download button
 * first asks for storage write permission. Once granted, it writes the bitmap the image view
 * currently shows as a JPEG into headPath. The heart toggle adds the picture to, or removes it
 * from, the collection kept by DBManager, and its selected state mirrors whether the picture is
 * stored there. picture is parsed lazily from the arguments on first use and then reused by every
 * action.
 */
package com.ixravo.wallpaper.ui.fragment

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import com.android.volley.toolbox.ImageRequest
import com.bumptech.glide.Glide
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.HeadBean
import com.ixravo.wallpaper.db.DBManager
import com.google.gson.Gson
import com.yanzhenjie.permission.AndPermission
import com.renlalio.baselibrary.BaseConst
import com.renlalio.baselibrary.utils.toast
import java.io.File
import java.io.FileOutputStream

/**
 * Instances come from newInstance, which always sets the arguments picture reads.
 */
class HeadPreviewFragment : Fragment(R.layout.item_head_picture_preview) {

    private var request: ImageRequest? = null

    /**
     * Parsed once on first access; it is null when no argument string is present.
     */
    private val picture by lazy {
        val data = arguments?.getString(DATA_KEY)
        data?.let { Gson().fromJson(it, HeadBean::class.java) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Glide is bound to this fragment, so the load is dropped with its lifecycle.
        Glide.with(this).load(picture?.thumb).into(requireView().findViewById<ImageView>(R.id.contentImageView))
        requireView().findViewById<TextView>(R.id.downBtn).setOnClickListener {
            AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted {
                val file = File(headPath)
                // mkdirs creates every missing folder along headPath.
                if (!file.exists()) file.mkdirs()
                // An id of "abc" gives "abc.jpg", so saving the same picture again overwrites that
                // file; the timestamp is used only when id is null.
                val fileName = (picture?.id ?: System.currentTimeMillis().toString()) + ".jpg"
                val downFile = File(file, fileName)
                if (!downFile.exists()) downFile.createNewFile()
                val contentImageView = requireView().findViewById<ImageView>(R.id.contentImageView)
                // Saves whatever Glide is showing, the thumb, without downloading again. Nothing is
                // shown yet before the thumb has loaded.
                val bitmap = contentImageView.drawable?.toBitmap() ?: return@onGranted toast("下载失败")
                // FileOutputStream truncates the file, so an earlier save is replaced rather than
                // appended to.
                val fos = FileOutputStream(downFile)
                // Quality 100 is the highest JPEG setting.
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG, 100,
                    fos
                )
                fos.close()
                // The path is shown relative to external storage, e.g. "/DCIM/<app
                // label>/abc.jpg".
                Toast.makeText(
                    context, "下载成功，已存放在${downFile.absolutePath.removePrefix(Environment.getExternalStorageDirectory().absolutePath)}", Toast.LENGTH_LONG
                ).show()
            }.onDenied {
                toast("没有权限存放头像")
            }.start()
        }

        // The initial selected state is read from the database; picture!! relies on newInstance
        // having set the arguments.
        requireView().findViewById<ImageView>(R.id.collect).isSelected = DBManager.isHeadCollect(picture!!.toDBHeadItem())
        requireView().findViewById<ImageView>(R.id.collect).setOnClickListener {
            if (it.isSelected) {
                DBManager.deleteHeadCollect(picture!!.toDBHeadItem())
            } else {
                DBManager.addHeadCollect(picture!!.toDBHeadItem())
            }
            // The toggle flips only after the database call, so the state shown follows what was
            // stored.
            it.isSelected = !it.isSelected
        }

    }

    override fun onPause() {
        super.onPause()
        request?.cancel()
    }

    companion object {

        private const val DATA_KEY = "data_k"

        /**
         * Storing the picture as a JSON string in the arguments lets the framework restore it when
         * the fragment is recreated.
         */
        fun newInstance(picture: HeadBean): HeadPreviewFragment {
            val fragment = HeadPreviewFragment()
            val bundle = Bundle()
            bundle.putString(DATA_KEY, Gson().toJson(picture))
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Built once, when the companion is first used: external storage root, then DCIM, then the
         * app's label as the folder name.
         */
        val headPath: String = StringBuilder().apply {
            append(Environment.getExternalStorageDirectory().absolutePath)
            append(File.separator)
            append(Environment.DIRECTORY_DCIM)
            append(File.separator)
            append(BaseConst.context.applicationInfo.loadLabel(BaseConst.context.packageManager))
        }.toString()
    }
}
