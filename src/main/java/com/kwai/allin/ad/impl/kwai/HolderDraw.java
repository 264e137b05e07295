/*
 * Wraps one loaded draw ad with the slot it came from and the listener that gets its callbacks,
 * adding its own load flag on top of the base holder's state.
 */
package com.kwai.allin.ad.impl.kwai;

import com.kwad.sdk.api.KsDrawAd;
import com.kwai.allin.ad.OnADListener;

public class HolderDraw extends KwaiAdHolder {
    private final KsDrawAd temp;
    private OnADListener onADListener;
    private boolean loadSuccess;

    public HolderDraw(String slotId, KsDrawAd drawAd, OnADListener adListener) {
        this.slotId = slotId;
        this.temp = drawAd;
        this.onADListener = adListener;
    }

    /**
     * The caller id is always overwritten, but a null listener keeps the current one, so a repeat
     * request without a listener still reports to the earlier one.
     */
    public void updateListener(int callFrom, OnADListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }

    public OnADListener getOnADListener() {
        return onADListener;
    }

    public KsDrawAd getTemp() {
        return temp;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * The base call runs first and restamps the load time that cache expiry is measured from, even
     * when the flag is set to false.
     */
    public void setLoadSuccess(boolean loadSuccess) {
        super.setLoadSuccess(loadSuccess);
        this.loadSuccess = loadSuccess;
    }
}
