/*
 * Keeps one loaded full-screen video ad with its slot id and video listener until it is played.
 * The load time inherited from PangolinHolder decides when the cached ad counts as expired.
 */
package com.kwai.allin.ad.impl.pangolin;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.kwai.allin.ad.OnADVideoListener;

public class HolderVideo extends PangolinHolder {
    private final String slotId;
    private OnADVideoListener onADListener;
    private final TTFullScreenVideoAd temp;
    private boolean isLoadSuccess;

    public HolderVideo(String slotId, TTFullScreenVideoAd adResult, OnADVideoListener onADListener) {
        this.slotId = slotId;
        this.temp = adResult;
        this.onADListener = onADListener;
    }

    public OnADVideoListener getOnADListener() {
        return onADListener;
    }

    public TTFullScreenVideoAd getTemp() {
        return temp;
    }

    public String getSlotId() {
        return slotId;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    /**
     * Restarts the inherited load time used by isCacheAdExp, then records the flag.
     */
    @Override
    public void setLoadSuccess(boolean loadSuccess) {
        super.setLoadSuccess(loadSuccess);
        isLoadSuccess = loadSuccess;
    }

    /**
     * callFrom is always overwritten; the listener is replaced only by a non-null one.
     */
    public void updateListener(int callFrom, OnADVideoListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }
}
