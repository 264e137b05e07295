/*
 * Keeps one loaded express feed ad with its slot id, an optional screen position and the listener
 * to notify. PangolinHolder adds the caller id and the load time used for cache expiry. The
 * position can be replaced after construction.
 */
package com.kwai.allin.ad.impl.pangolin;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Position;

/**
 * Class: HolderFeed
 */
public class HolderFeed extends PangolinHolder {

    private final String slotId;
    private OnADListener onADListener;
    private final TTNativeExpressAd temp;
    private boolean loadSuccess;
    private Position position;

    public HolderFeed(String slotId, TTNativeExpressAd adResult, Position position, OnADListener onADListener) {
        this.slotId = slotId;
        this.temp = adResult;
        this.position = position;
        this.onADListener = onADListener;

    }

    /**
     * callFrom is always overwritten; a null listener leaves the current one in place.
     */
    public void updateListener(int callFrom, OnADListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }

    /**
     * Never returns null: with no stored position it returns a fresh Position on each call, so
     * edits to that object are not kept; store one with setPosition.
     */
    public Position getPosition() {
        return position == null ? new Position() : position;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public OnADListener getOnADListener() {
        return onADListener;
    }

    public TTNativeExpressAd getTemp() {
        return temp;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * Restarts the inherited load time before recording the flag.
     */
    @Override
    public void setLoadSuccess(boolean loadSuccess) {
        super.setLoadSuccess(loadSuccess);
        this.loadSuccess = loadSuccess;
    }
}
