/* Stand-in for ChipCloud (not served here): called with a chip's index when it is toggled. */
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
