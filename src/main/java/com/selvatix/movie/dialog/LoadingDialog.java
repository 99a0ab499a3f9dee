/*
 * Shows a loading dialog with no title that the user cannot cancel, holding a message in its
 * layout's text view. The message given to the constructor is kept and only written into the view
 * when the dialog is first created.
 */
package com.selvatix.movie.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.selvatix.movie.R;

public class LoadingDialog extends Dialog {
    public Activity context;
    private String message;
    private TextView tvMessage;

    public LoadingDialog(Activity activity, String message) {
        super(activity, R.style.dilog_theme);
        this.context = activity;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Back presses and outside taps do not close it, so the caller must dismiss it.
        setCancelable(false);
        // This must run before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        this.tvMessage = findViewById(R.id.tvMessage);
        this.tvMessage.setText(this.message);
    }
}
