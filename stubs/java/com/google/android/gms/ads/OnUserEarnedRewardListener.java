/* Stand-in for Google Mobile Ads (not served here): called when the user earns a reward. */
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
    /**
     * Takes no argument; the real callback receives the earned RewardItem.
     */
    void onUserEarnedReward();
}
