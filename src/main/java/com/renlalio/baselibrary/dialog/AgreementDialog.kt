/*
 * Builds a dialog that cannot be cancelled and has two buttons, each running an action set through
 * the chained setters; both actions default to doing nothing. Acceptance is stored in SPUtil under
 * a single key. isAgree only checks that the key exists, so any stored value counts as agreed.
 */
package com.renlalio.baselibrary.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.renlalio.baselibrary.utils.SPUtil

/**
 * First-launch dialog asking the user to accept the user agreement and privacy policy.
 */
class AgreementDialog(private val context: Context) {
    private var positiveAction: () -> Unit = {}
    private var negativeAction: () -> Unit = {}

    fun setOnPositiveClick(action: () -> Unit) = apply { positiveAction = action }

    fun setOnNegativeClick(action: () -> Unit) = apply { negativeAction = action }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle("用户协议和隐私政策")
            .setMessage("请您阅读并同意《用户协议》和《隐私政策》后再使用本应用。")
            .setCancelable(false)
            .setNegativeButton("不同意") { _, _ -> negativeAction() }
            .setPositiveButton("同意") { _, _ -> positiveAction() }
            .show()
    }

    companion object {
        private const val AGREE_KEY = "agreement_agree_k"

        fun isAgree() = SPUtil.instance.getString(AGREE_KEY) != null

        fun agree() = SPUtil.instance.putString(AGREE_KEY, "1")
    }
}
