/*
 * A non-cancellable dialog that either shows a loading spinner or, when the flag is set before it
 * is shown, a "no video" message with a Close button that dismisses it. A null activity throws at
 * construction because of the non-null assertion.
 */
package com.dalvatix.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.dalvatix.R

/**
 * Shown while a rewarded video loads (show()), or with show(true) to say that no video is
 * available, with a button that closes it.
 */
class RewardedAdsDialog(activity: Activity?) : Dialog(activity!!, R.style.dilog_theme) {

    private var notAvailable = false

    fun show(notAvailable: Boolean) {
        this.notAvailable = notAvailable
        show()
    }

    /**
     * onCreate runs only on the first show(), so notAvailable must be set before then; the
     * layout's default state is the loading view, and only the true branch changes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rewarded)
        setCancelable(false)
        if (notAvailable) {
            findViewById<ProgressBar>(R.id.pbRewarded).visibility = View.GONE
            findViewById<TextView>(R.id.tvRewardedMessage).text = "No video available right now"
            val close = findViewById<Button>(R.id.btnRewardedClose)
            close.visibility = View.VISIBLE
            // This button is the only way out, since setCancelable(false) ignores back presses and
            // outside taps.
            close.setOnClickListener { dismiss() }
        }
    }
}
