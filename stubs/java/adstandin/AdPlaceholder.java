/*
 * Shared by the ad-network stand-ins (Facebook Audience Network, Google Mobile Ads are not
 * served here): a plain "Ad" placeholder view, a full-screen placeholder with a Close button,
 * and delivery of load results on the main thread's next turn.
 */
package adstandin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdPlaceholder {
    private AdPlaceholder() {
    }

    /** Marks a banner or native ad view as a placeholder. */
    public static void mark(TextView view) {
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinHeight(100);
    }

    /** A load with an ad unit id succeeds, one without fails; either on the main thread's next turn. */
    public static void load(String adUnitId, Runnable onLoaded, Runnable onFailed) {
        boolean ok = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(ok ? onLoaded : onFailed);
    }

    /** Shows a full-screen placeholder; its Close button dismisses it and then runs onClosed. */
    public static Dialog showFullScreen(Activity activity, Runnable onClosed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            onClosed.run();
        });
        layout.addView(text);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
