package com.kwai.allin.ad;

/** Callbacks of a reward video ad. */
public interface OnADRewardListener extends OnADVideoListener {
    void onAdDidReward(int callFrom, String channel, String slotId, int code, String msg);

    /** Closed before the reward was earned. */
    void onAdClose(String channel, String slotId);
}
