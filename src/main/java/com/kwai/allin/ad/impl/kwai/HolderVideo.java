/*
 * Wraps one loaded full-screen video ad with its slot and the video listener that receives its
 * callbacks. It also keeps a load flag on top of the base holder's expiry timestamp.
 */
package com.kwai.allin.ad.impl.kwai;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwai.allin.ad.OnADVideoListener;

public class HolderVideo extends KwaiAdHolder {
    private final KsFullScreenVideoAd temp;
    private OnADVideoListener onADListener;
    private boolean isLoadSuccess;

    public HolderVideo(String slotId, KsFullScreenVideoAd fullScreenVideoAd, OnADVideoListener listener) {
        this.slotId = slotId;
        this.temp = fullScreenVideoAd;
        this.onADListener = listener;
    }

    public OnADVideoListener getOnADListener() {
        return onADListener;
    }

    public KsFullScreenVideoAd getTemp() {
        return temp;
    }


    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    /**
     * The base call runs first and resets the load time, so cache expiry counts from this call.
     */
    public void setLoadSuccess(boolean loadSuccess) {
        super.setLoadSuccess(loadSuccess);
        isLoadSuccess = loadSuccess;
    }

    /**
     * The caller id is always replaced, but the listener only when the new one is non-null, so
     * passing null keeps the earlier listener.
     */
    public void updateListener(int callFrom, OnADVideoListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }
}
