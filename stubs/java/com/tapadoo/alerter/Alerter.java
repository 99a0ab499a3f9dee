/*
 * Stand-in for Alerter (not served here): shows the text in a banner at the top of the activity
 * for a few seconds.
 */
package com.tapadoo.alerter;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Alerter {
    static final long DURATION_MS = 3000;
    private final Activity activity;
    private final Alert alert;

    private Alerter(Activity activity) {
        this.activity = activity;
        this.alert = new Alert(activity);
    }

    /**
     * Earlier alerts are not cleared here, so they can stack; the real create removes one already
     * showing.
     */
    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setText(CharSequence text) {
        alert.getText().setText(text);
        return this;
    }

    public Alerter setIcon(int iconId) {
        alert.getIcon().setImageResource(iconId);
        return this;
    }

    public Alerter setBackgroundColorRes(int colorResId) {
        alert.setBackgroundColor(activity.getColor(colorResId));
        return this;
    }

    public Alerter setIconColorFilter(int color) {
        alert.getIcon().setColorFilter(color);
        return this;
    }

    public Alert show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(alert, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Appears and vanishes without animation; the real banner slides in and out.
        alert.postDelayed(() -> decor.removeView(alert), DURATION_MS);
        return alert;
    }
}
