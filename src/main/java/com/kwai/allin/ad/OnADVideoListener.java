package com.kwai.allin.ad;

/** Callbacks of a video ad: the play's outcome (0 played through, 104 skipped, 101 failed). */
public interface OnADVideoListener extends OnADListener {
    void onAdDidCompletion(String slotId, int type, int callFrom, String channel, int code, String msg);
}
