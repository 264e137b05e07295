/*
 * Holds the listener, call source and load state for an interstitial slot. The
 * UnifiedInterstitialAD is attached later through setAD, so getTemp returns null until then.
 * Expiry uses interactionExpTime, which is 28 minutes unless changeExpTime has divided it.
 */
package com.kwai.allin.ad.impl.gdt;

import com.kwai.allin.ad.OnADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * InteractionAd管理类
 */
public class HolderInteraction extends GdtHolder {
    private final String slotId;
    private OnADListener onADListener;
    private UnifiedInterstitialAD temp;
    private boolean isLoadSuccess;
    private int callFrom;

    public HolderInteraction(String slotId, OnADListener onADListener, int callFrom) {
        this.slotId = slotId;
        this.onADListener = onADListener;
        this.callFrom = callFrom;
    }

    public void setAD(UnifiedInterstitialAD temp) {
        this.temp = temp;
    }

    public OnADListener getOnADListener() {
        return onADListener;
    }

    public UnifiedInterstitialAD getTemp() {
        return temp;
    }

    public String getSlotId() {
        return slotId;
    }

    // 广告素材加载成功
    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public int getCallFrom() {
        return callFrom;
    }

    @Override
    public void setLoadSuccess(boolean success) {
        // Calls the base first, so the load time is stamped along with the flag.
        super.setLoadSuccess(success);
        this.isLoadSuccess = success;
    }

    @Override
    public int getCacheExpTime() {
        return interactionExpTime;
    }

    /**
     * callFrom is always replaced, but the listener only when non-null, so passing null keeps the
     * previous one.
     */
    public void updateListener(int callFrom, OnADListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }
}
