/*
 * Keeps one loaded express draw ad with its slot id and callback listener for later display. The
 * caller id and the load time used for cache expiry come from PangolinHolder.
 */
package com.kwai.allin.ad.impl.pangolin;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwai.allin.ad.OnADListener;

public class HolderDraw extends PangolinHolder {

    private final String slotId;
    private OnADListener onADListener;
    private final TTNativeExpressAd temp;
    private boolean loadSuccess;

    public HolderDraw(String slotId, TTNativeExpressAd adResult, OnADListener onADListener) {
        this.slotId = slotId;
        this.temp = adResult;
        this.onADListener = onADListener;

    }

    /**
     * Always overwrites callFrom; the listener changes only when the new one is non-null.
     */
    public void updateListener(int callFrom, OnADListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }

    public String getSlotId() {
        return slotId;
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
     * The base call restarts the load time used by isCacheAdExp, then the flag is stored locally.
     */
    @Override
    public void setLoadSuccess(boolean loadSuccess) {
        super.setLoadSuccess(loadSuccess);
        this.loadSuccess = loadSuccess;
    }
}
