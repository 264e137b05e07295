package com.kwai.allin.ad;

/** The game's callbacks for one ad request, and the request's context for reports. */
public interface OnADListener {
    /** code 0 with a handler to show the ad; any other code is a failure (see ADCode). */
    void onAdDidLoad(int type, int callFrom, String channel, String slotId, int code, String msg, ADHandler handler);

    void onAdDidShow(int type, int callFrom, String channel, String slotId);

    void onAdDidClick(int type, int callFrom, String channel, String slotId);

    void onAdDidClose(int type, int callFrom, String channel, String slotId);

    String getSeq();

    String getPosition();

    long getStartTimestamp();

    String getScene();
}
