/*
 * Stand-in for ChipCloud (not served here): one chip a label in wrapping rows; a tap toggles the
 * chip, swaps its colours and calls the listener with the chip's index.
 */
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Configure gathers colours, transition times, labels and spacing, and build() empties the given
 * cloud, copies gravity and spacing onto it, then adds one padded TextView per label in label
 * order. Each chip's background cross-fades between the deselected and selected colours, forward
 * on select and backward on deselect, and a tap calls the listener only when one has been set.
 */
public class ChipCloud extends FlowLayout {
    public enum Mode {
        MULTI
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class Configure {
        private ChipCloud chipCloud;
        private int selectedColor;
        private int selectedFontColor;
        private int deselectedColor;
        private int deselectedFontColor;
        private int selectTransitionMS;
        private int deselectTransitionMS;
        private String[] labels = new String[0];
        private boolean allCaps;
        private Gravity gravity = Gravity.LEFT;
        private int textSize;
        private int verticalSpacing;
        private int minHorizontalSpacing;
        private ChipListener chipListener;

        public Configure chipCloud(ChipCloud chipCloud) { this.chipCloud = chipCloud; return this; }
        public Configure selectedColor(int color) { this.selectedColor = color; return this; }
        public Configure selectedFontColor(int color) { this.selectedFontColor = color; return this; }
        public Configure deselectedColor(int color) { this.deselectedColor = color; return this; }
        public Configure deselectedFontColor(int color) { this.deselectedFontColor = color; return this; }
        public Configure selectTransitionMS(int ms) { this.selectTransitionMS = ms; return this; }
        public Configure deselectTransitionMS(int ms) { this.deselectTransitionMS = ms; return this; }
        public Configure labels(String[] labels) { this.labels = labels; return this; }
        /** Only multi-select is written: each chip toggles on its own. */
        public Configure mode(Mode mode) { return this; }
        public Configure allCaps(boolean allCaps) { this.allCaps = allCaps; return this; }
        public Configure gravity(Gravity gravity) { this.gravity = gravity; return this; }
        public Configure textSize(int px) { this.textSize = px; return this; }
        public Configure verticalSpacing(int px) { this.verticalSpacing = px; return this; }
        public Configure minHorizontalSpacing(int px) { this.minHorizontalSpacing = px; return this; }
        public Configure chipListener(ChipListener listener) { this.chipListener = listener; return this; }

        public void build() {
            chipCloud.removeAllViews();
            chipCloud.gravity = gravity;
            chipCloud.verticalSpacing = verticalSpacing;
            chipCloud.minHorizontalSpacing = minHorizontalSpacing;
            for (int i = 0; i < labels.length; i++) {
                chipCloud.addView(chip(chipCloud.getContext(), i));
            }
        }

        private TextView chip(Context context, int index) {
            TextView chip = new TextView(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            chip.setPadding(padding, padding / 2, padding, padding / 2);
            chip.setText(labels[index]);
            chip.setAllCaps(allCaps);
            if (textSize > 0) chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            TransitionDrawable background = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(deselectedColor), new ColorDrawable(selectedColor)});
            background.setCrossFadeEnabled(true);
            chip.setBackground(background);
            chip.setTextColor(deselectedFontColor);
            chip.setOnClickListener(v -> {
                chip.setSelected(!chip.isSelected());
                if (chip.isSelected()) {
                    background.startTransition(selectTransitionMS);
                    chip.setTextColor(selectedFontColor);
                    if (chipListener != null) chipListener.chipSelected(index);
                } else {
                    background.reverseTransition(deselectTransitionMS);
                    chip.setTextColor(deselectedFontColor);
                    if (chipListener != null) chipListener.chipDeselected(index);
                }
            });
            return chip;
        }
    }
}
