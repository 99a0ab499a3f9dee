/* Stand-in for ChipView's Chip (not served here): an item that a chip shows. */
package com.plumillonforge.android.chipview;

public interface Chip {
    String getText();
}
