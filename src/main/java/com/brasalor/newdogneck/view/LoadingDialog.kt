/*
 * A cancelable loading dialog that uses MyDialogStyle; it can be dismissed with the back button,
 * but not by touching outside.
 */
package com.brasalor.newdogneck.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View

import com.brasalor.newdogneck.R

class LoadingDialog : Dialog {
    private lateinit var progressbar: View

    constructor(context: Context) : super(context, R.style.MyDialogStyle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        // The reference is kept but not used anywhere else in this class.
        progressbar = findViewById<View>(R.id.progress)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

}
