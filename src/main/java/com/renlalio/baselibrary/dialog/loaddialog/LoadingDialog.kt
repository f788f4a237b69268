/*
 * Shows a modal loading dialog built from the dialog_loading layout, which holds an LVCircularRing
 * and a message. The setters only record the message and the cancel flag, which show() reads while
 * it builds a fresh Dialog, so changes made later apply on the next show(). show() first dismisses
 * any dialog it still tracks and then starts the ring animation. dismiss() stops the animation,
 * closes the dialog and clears the reference. isShowing changes only through these two calls, not
 * when the user cancels the dialog.
 */
package com.renlalio.baselibrary.dialog.loaddialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renlalio.baselibrary.R

/**
 * 加载对话框
 * */
class LoadingDialog(private val context: Context) {

    private var msg: String = "加载中..."
    private var mLoadingDialog: Dialog? = null
    private var mLoadingView: LVCircularRing? = null
    private var cancelable = true
    var isShowing = false
        private set

    fun setTitleText(msg: String): LoadingDialog {
        this.msg = msg
        return this
    }

    /**
     * The Int is a string resource id, and getString throws Resources.NotFoundException for an id
     * that does not exist.
     */
    fun setTitleText(msg: Int): LoadingDialog {
        this.msg = context.resources.getString(msg)
        return this
    }

    fun setCancelable(cancelable: Boolean): LoadingDialog {
        this.cancelable = cancelable
        return this
    }

    /**
     * Each call inflates a new layout and creates a new Dialog that replaces mLoadingDialog, after
     * closing the one still showing. Set the title and the cancel flag before calling this.
     */
    fun show() {
        dismiss()
        //加载布局
        val v = View.inflate(context, R.layout.dialog_loading, null)
        //加载布局
        val layout = v.findViewById<LinearLayout>(R.id.dialog_view)
        // 加载动画控件
        mLoadingView = v.findViewById<LVCircularRing>(R.id.lvcr_loading)
        //提示文字
        val tipTextView = v.findViewById<TextView>(R.id.loading_text)

        tipTextView.text = msg

        //创建Dialog
        mLoadingDialog = Dialog(context, R.style.loadingDialog)
        //是否允许用户取消对话框
        mLoadingDialog?.setCancelable(cancelable)
        mLoadingDialog?.setCanceledOnTouchOutside(cancelable)

        //设置内容视图
        mLoadingDialog?.setContentView(
            layout, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        //显示Dialog
        mLoadingDialog?.show()
        // 加载动画
        mLoadingView?.startAnim()

        isShowing = true
    }


    fun dismiss() {
        mLoadingDialog?.let {
            // When no dialog is tracked or isShowing is false, nothing happens, so repeated calls
            // are harmless.
            if (isShowing) {
                mLoadingView?.stopAnim()
                it.dismiss()
                mLoadingDialog = null
                isShowing = false
            }
        }
    }
}
