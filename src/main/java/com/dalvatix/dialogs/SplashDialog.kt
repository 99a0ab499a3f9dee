/*
 * A fixed-content message dialog whose title, message, button text and click listener are stored
 * by setters and copied into the layout in onCreate. The setters must therefore be called before
 * the first show(); values set afterwards never reach the views.
 */
package com.dalvatix.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dalvatix.R

/**
 * The splash screen's message dialog: a title, a message and one button. It cannot be cancelled;
 * only the button's listener decides what happens.
 */
class SplashDialog(activity: Activity) : Dialog(activity, R.style.dilog_theme) {

    private var title = ""
    private var message = ""
    private var buttonText = ""
    /**
     * Left null, the button does nothing when clicked, and the dialog stays up because it cannot
     * be cancelled.
     */
    private var btnClick: OnDialogButtonClickListener? = null

    interface OnDialogButtonClickListener {
        fun onClick(v: View?)
    }

    fun setDialogTitle(title: String) {
        this.title = title
    }

    fun setDialogMessage(message: String) {
        this.message = message
    }

    fun setDialogButtonText(buttonText: String) {
        this.buttonText = buttonText
    }

    fun setBtnClick(btnClick: OnDialogButtonClickListener) {
        this.btnClick = btnClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_splash)
        // Back presses and outside taps are ignored, so the button's listener alone decides
        // whether the dialog closes or the activity finishes.
        setCancelable(false)
        findViewById<TextView>(R.id.tvDialogTitle).text = title
        findViewById<TextView>(R.id.tvDialogMessage).text = message
        val button = findViewById<Button>(R.id.btnDialog)
        button.text = buttonText
        // The listener is read at click time rather than in onCreate, so a listener set after the
        // dialog is created is still used.
        button.setOnClickListener { v -> btnClick?.onClick(v) }
    }
}
