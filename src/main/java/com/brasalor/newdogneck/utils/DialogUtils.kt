/*
 * Shows a cancelable alert on the given Activity, using the title argument as its message; the
 * single Confirm button only dismisses it, and nothing is reported back to the caller.
 */
package com.brasalor.newdogneck.utils

import android.app.Activity

import androidx.appcompat.app.AlertDialog

/**
 * Dialog
 */
object DialogUtils {
    /**
     * 显示Dialog
     * @title 显示信息
     * @activity 上下文
     */
    fun showDialog(
        title: String,
        activity: Activity
    ) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setMessage(title)
        builder.setCancelable(true)
        builder.setPositiveButton(
            "Confirm"
        ) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }
}
