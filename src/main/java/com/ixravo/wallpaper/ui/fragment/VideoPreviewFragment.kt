/*
 * Previews one video in a VideoView and lets the user set it as a live wallpaper, collect it or
 * share its url. On resume it resolves movUrl through M3U8Down. For a playlist it downloads each
 * segment in order on a shared single-thread executor and appends the files to playerListFile,
 * which the completion listener plays in a loop. onPause cancels the run by bumping downRun and
 * cancelling the pending calls. Set-wallpaper stores downCompleteAction, which downingComplete
 * invokes once every segment is on disk. Volume follows the global voiceLiveData, and pause
 * follows isPauseLiveData, which taps on the video toggle.
 */
package com.ixravo.wallpaper.ui.fragment

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.ixravo.wallpaper.R
import com.ixravo.wallpaper.bean.HomeVideoBean
import com.ixravo.wallpaper.db.DBManager
import com.ixravo.wallpaper.path.DynamicWallpaper
import com.ixravo.wallpaper.service.VideoLiveWallpaper
import com.ixravo.wallpaper.utils.M3U8Down
import com.ixravo.wallpaper.utils.M3U8Info
import com.google.gson.Gson
import com.renlalio.baselibrary.dialog.loaddialog.LoadingDialog
import com.renlalio.baselibrary.utils.eLog
import com.renlalio.baselibrary.utils.iLog
import com.renlalio.baselibrary.utils.toast
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.fragment_video_previewr.*
import okhttp3.Call

class VideoPreviewFragment : Fragment(R.layout.fragment_video_previewr) {

    companion object {
        private const val VIDEO_INFO_KEY = "video_info_k"
        /**
         * Held in the companion object, so segment downloads from every preview instance queue one
         * after another on this one thread.
         */
        private val singleThread = Executors.newSingleThreadExecutor()
        /**
         * The bean travels as JSON in the arguments, so it survives fragment recreation.
         */
        fun newInstance(videoBean: HomeVideoBean) = VideoPreviewFragment().apply {
            arguments = Bundle().apply {
                putString(
                    VIDEO_INFO_KEY,
                    Gson().toJson(videoBean)
                )
            }
        }

        //是否需要声音，全局观察。
        val voiceLiveData = MutableLiveData<Boolean>(true)
    }

    /**
     * Non-null from the start of an analysis until cancelDownVideos clears it, even after the
     * analysis succeeds, so onResume only starts a new download after an onPause.
     */
    private var analysisCall: Call? = null
    /**
     * Set from the download thread through M3U8Down.downVideo's callback, so cancelDownVideos can
     * cancel the segment currently in flight.
     */
    private var downCall: Call? = null

    //下载完成回调方法
    private var downCompleteAction: (() -> Unit)? = null

    //是否下载完成
    private var isDowningComplete = false
    /**
     * Cached after the first successful analysis, so later resumes go straight to downloading. A
     * null result leaves it null and downloads nothing.
     */
    private var m3U8Info: M3U8Info? = null
    private var mediaPlayer: MediaPlayer? = null


    /**
     * Null when the arguments are missing or the JSON fails to parse, so every use below goes
     * through ?. or ?.run.
     */
    private val videoBean: HomeVideoBean? by lazy {
        try {
            arguments?.getString(VIDEO_INFO_KEY)
                ?.let { Gson().fromJson(it, HomeVideoBean::class.java) }
        } catch (e: Exception) {
            null
        }
    }
    private val loadingDialog: LoadingDialog by lazy {
        // Created on first use, from a click or from downingComplete; context!! throws if the
        // fragment is detached at that moment.
        LoadingDialog(context!!)
    }

    //当前视频播放队列
    // Written by the download thread and read on the main thread.
    private val playerListFile = CopyOnWriteArrayList<String>()

    // Counts cancelled download runs, so a run that onPause cancelled stops before its next segment.
    @Volatile
    private var downRun = 0

    //当前播放视频的index
    private var currentIndex = -1

    //是否暂停
    private val isPauseLiveData = MutableLiveData<Boolean>(false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //声音观察
        voiceLiveData.observe(viewLifecycleOwner, Observer {
            if (it) {
                mediaPlayer?.setVolume(1f, 1f) //设置播放音量
            } else {
                mediaPlayer?.setVolume(0f, 0f)
            }
        })
        //设置初始化视频,如果有缓存直接播放
        if (playerListFile.isNotEmpty()) {
            // The queue lives in the fragment rather than the view, so a recreated view plays the
            // segments already downloaded, starting from the first.
            videoView.setVideoPath(playerListFile.first())
            currentIndex = 0
        }

        //播放结束
        videoView.setOnCompletionListener {
            iLog("播放完了")
            // Past the last queued segment, play wraps to the first. Segments appended meanwhile
            // play on the next pass. A video played straight from its url has no queue and restarts.
            if (currentIndex + 1 < playerListFile.size) {
                // With currentIndex 1 and three files queued, 1 + 1 < 3, so index 2 plays next; at
                // index 2 the check fails and play wraps.
                videoView.setVideoPath(playerListFile[++currentIndex])
            } else if (playerListFile.isEmpty()) {
                videoView.start()
            } else {//等待下载队列
                currentIndex = 0
                videoView.setVideoPath(playerListFile[currentIndex])
            }
        }
        //视频准备好了
        videoView.setOnPreparedListener {
            iLog("准备好了")
            // Kept so the voice observer can change the volume of whichever player prepared last.
            mediaPlayer = it
            //重置视频是否播放声音
            if (voiceLiveData.value == false) {
                it.setVolume(0f, 0f)
            } else {
                it.setVolume(1f, 1f) //设置播放音量
            }

            it.start()
            // The player is always started first and then paused straight away if the user had
            // paused, so switching segments keeps the paused state.
            if (isPauseLiveData.value == true && videoView.canPause()) {
                videoView.pause()
            }
            preView?.visibility = View.GONE
        }

        // The thumbnail stays visible until the first prepare hides it.
        Glide.with(this).load(videoBean?.smallUrl).into(preView)

        initListener()

        //暂停状态观察
        isPauseLiveData.observe(viewLifecycleOwner, Observer {
            // LiveData hands the current value to a new observer once the view is started, so a
            // recreated view reapplies the stored pause state.
            if (it) {
                playButton.visibility = View.VISIBLE
                videoView.pause()
            } else {
                playButton.visibility = View.GONE
                videoView.resume()
            }
        })
    }


    private fun initListener() {
        //设置壁纸
        setWallpaper.setOnClickListener {
            //判断缓存
            if (playerListFile.isEmpty()) {
                // At least one downloaded segment is needed before a wallpaper can be built.
                toast("请稍后再试")
                return@setOnClickListener
            }
            //赋值一个下载完成回调壁纸的理解。
            downCompleteAction = {
                val path = DynamicWallpaper.getPath(videoBean?.movUrl)
                loadingDialog.setTitleText("请稍后...")
                if (path != null) {
                    // If a merged file already exists at path for this queue, the preview opens at
                    // once; otherwise mergeVideo runs on a new thread first.
                    if (DynamicWallpaper.isHaveMergeFile(
                            playerListFile,
                            path
                        )
                    ) {   //判断是否已缓存合并文件
                        iLog("已存在合并的文件")
                        loadingDialog.dismiss()
                        startActivity(
                            VideoLiveWallpaper.getVideoWallpaperPreview(it.context, path)
                        )
                        VideoLiveWallpaper.cleanWallpaper()
                    } else {
                        //开始合并视频，子线程耗时
                        thread {
                            DynamicWallpaper.mergeVideo(playerListFile, path)
                            // The UI work is dropped if the fragment has lost its activity by the
                            // time the merge ends.
                            activity?.runOnUiThread {
                                loadingDialog.dismiss()
                                startActivity(
                                    VideoLiveWallpaper.getVideoWallpaperPreview(it.context, path)
                                )
                                VideoLiveWallpaper.cleanWallpaper()
                            }
                        }
                    }
                } else {
                    loadingDialog.dismiss()
                    toast("合并失败")
                }
            }
            //判断是否下载完成
            if (isDowningComplete.not()) {
                // The action waits here until downingComplete runs it; each tap replaces it, so
                // only the latest one runs.
                loadingDialog.setTitleText("正在下载中...").show()
            } else {
                downCompleteAction?.invoke()
            }
        }
        //收藏
        collect.isSelected = videoBean?.run { DBManager.isDynamicCollect(toDBDynamicWallpaperItem()) }
            ?: false
        collect.setOnClickListener {
            // The selected state mirrors whether the item is in the database, and it flips only
            // after the add or delete call.
            if (it.isSelected) {
                videoBean?.run { DBManager.deleteDynamicCollect(toDBDynamicWallpaperItem()) }
            } else {
                videoBean?.run { DBManager.addDynamicCollect(toDBDynamicWallpaperItem()) }
            }
            it.isSelected = !it.isSelected
        }
        //分享
        share.setOnClickListener {
            startActivity(Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, videoBean?.movUrl)
            })
        }

        //暂停播放
        videoView.setOnClickListener {
            isPauseLiveData.value = isPauseLiveData.value == false
        }
    }

    override fun onResume() {
        super.onResume()
        //重新下载
        if (analysisCall == null && isDowningComplete.not()) {
            videoBean?.run { downVideos(this) }
        }
        if (playerListFile.isNotEmpty()) {
            videoView.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling comes before pausing, so no new segment is queued while the fragment is in
        // the background.
        cancelDownVideos()
        if (playerListFile.isNotEmpty()&&videoView.canPause()) {
            videoView.pause()
        }
    }

    private fun downVideos(bean: HomeVideoBean) {
        if (isDowningComplete) {
            return
        }
        // Any run that resumes starts over from the first segment.
        playerListFile.clear()
        //下载视频队列
        val downAction: (M3U8Info) -> Unit = { info ->
            //不是m3u8直接跳过下载
            if (!info.isM3U8) {
                eLog("不是m3u8")
                // Not a playlist: the url plays directly and the queue stays empty, so
                // set-wallpaper keeps asking the user to retry and isDowningComplete is never set.
                videoView.setVideoPath(bean.movUrl)
            } else {
                // Captures the run number. If onPause raises downRun from 0 to 1, the check 0 != 1
                // stops the task before the next segment or drops the file just fetched.
                val run = downRun
                singleThread.execute {
                    //把所有url组合在一个集合中
                    val urls =
                        info.videoLink.map { "${info.parentPath}/${it.link}" }
                    iLog("各url:$urls")
                    urls.forEachIndexed { index, url ->
                        if (run != downRun) return@execute
                        // Blocks the executor thread and returns the file, or null on failure.
                        val file =
                            M3U8Down.downVideo(url) {
                                downCall = it
                            }
                        if (run != downRun) return@execute
                        // A failed segment is skipped, so the final size check fails and this run
                        // never completes.
                        file?.let {
                            //下载好了就把路径放入播放队列
                            playerListFile.add(it.absolutePath)
                            iLog(it.absolutePath, "下载好了")

                            //第一个下载好就开始播放
                            if (index == 0) {
                                activity?.runOnUiThread {
                                    videoView?.setVideoPath(it.absolutePath)
                                    currentIndex = 0
                                }
                            }
                        }
                        // With 5 urls and one failed segment, the queue holds 4 files, 4 != 5, and
                        // the download is not marked complete.
                        if (index == info.videoLink.size - 1 && playerListFile.size == urls.size) {
                            //全部下载完成
                            activity?.runOnUiThread { downingComplete() }
                        }
                    }
                }
            }
        }
        val info = m3U8Info
        if (info == null) {
            //如果M3U8为空就要先分析在下载
            analysisCall = M3U8Down.asyncAnalysisM3U8(bean.movUrl) {
                m3U8Info = it
                if (it != null) {
                    downAction(it)
                }
            }
        } else {
            downAction(info)
        }
    }

    //取消下载
    private fun cancelDownVideos() {
        // downRun is volatile, so the executor thread sees the new value before the calls are
        // cancelled.
        downRun++
        downCall?.cancel()
        analysisCall?.cancel()
        analysisCall = null
        downCall = null
    }

    //下载完成
    private fun downingComplete() {
        // Set first so that a later onResume no longer starts downloads; then the pending
        // wallpaper action runs.
        isDowningComplete = true
        loadingDialog.dismiss()
        downCompleteAction?.invoke()
    }

}
