package com.kwai.allin.ad;

import android.app.Activity;

import java.util.Map;

/** Handed to the game with a loaded ad; showAd() puts the ad on screen. */
public abstract class ADHandler {
    protected String mSlotId;
    protected String mChannel;
    protected int mCallFrom;
    protected int mType;
    protected String mSeq;
    private boolean mHidden;

    public ADHandler(String slotId, String channel, int callFrom, int type, String seq) {
        mSlotId = slotId;
        mChannel = channel;
        mCallFrom = callFrom;
        mType = type;
        mSeq = seq;
    }

    public ADHandler(ADCell cell) {
        this(cell.slotId, cell.channel, cell.callFrom, cell.type, cell.seq);
    }

    /**
     * Shows the ad on the activity; params may hold e.g. "scene" and "skip_video". Not named show():
     * that would hide the holders' own show() inside their anonymous handlers.
     */
    public void showAd(Activity activity, Map<String, String> params) {
        showImpl(activity, params);
    }

    protected abstract void showImpl(Activity activity, Map<String, String> params);

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    /** Removes a shown ad (banner, feed); nothing to do for the others. */
    public void dismiss() {
    }
}
