/*
 * Keeps one loaded express interaction ad with its slot id and listener until it is shown. The
 * load time inherited from PangolinHolder decides when the cached ad counts as expired.
 */
package com.kwai.allin.ad.impl.pangolin;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwai.allin.ad.OnADListener;

public class HolderInteraction extends PangolinHolder {
    private final String slotId;
    private OnADListener onADListener;
    private final TTNativeExpressAd temp;
    private boolean isLoadSuccess;

    public HolderInteraction(String slotId, TTNativeExpressAd adResult, OnADListener onADListener) {
        this.slotId = slotId;
        this.temp = adResult;
        this.onADListener = onADListener;
    }

    public OnADListener getOnADListener() {
        return onADListener;
    }

    public TTNativeExpressAd getTemp() {
        return temp;
    }

    public String getSlotId() {
        return slotId;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    /**
     * The base call restarts the load time used for expiry; the flag is then stored here.
     */
    @Override
    public void setLoadSuccess(boolean loadSuccess) {
        super.setLoadSuccess(loadSuccess);
        isLoadSuccess = loadSuccess;
    }

    /**
     * callFrom always takes the new value; the listener is replaced only by a non-null one.
     */
    public void updateListener(int callFrom, OnADListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }
}
