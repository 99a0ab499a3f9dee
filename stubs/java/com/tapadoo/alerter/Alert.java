/* Stand-in for Alerter (not served here): the banner shown over the activity, with an icon and a text. */
package com.tapadoo.alerter;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Icon and text only here; the real Alert also shows a title.
 */
public class Alert extends LinearLayout {
    private final ImageView icon;
    private final TextView text;

    public Alert(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        text = new TextView(context);
        text.setPadding(padding, 0, 0, 0);
        addView(icon);
        addView(text);
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getText() {
        return text;
    }
}
