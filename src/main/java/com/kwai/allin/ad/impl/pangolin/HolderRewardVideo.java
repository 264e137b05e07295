/*
 * Keeps one loaded rewarded video ad with its slot id and a reward-aware listener until it is
 * played. The load time inherited from PangolinHolder decides when the cached ad counts as
 * expired.
 */
package com.kwai.allin.ad.impl.pangolin;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwai.allin.ad.OnADRewardListener;

public class HolderRewardVideo extends PangolinHolder {
    private final String slotId;
    private OnADRewardListener onADListener;
    private final TTRewardVideoAd temp;
    private boolean isLoadSuccess;

    public HolderRewardVideo(String slotId, TTRewardVideoAd adResult, OnADRewardListener onADListener) {
        this.slotId = slotId;
        this.temp = adResult;
        this.onADListener = onADListener;

    }

    public OnADRewardListener getOnADListener() {
        return onADListener;
    }

    public TTRewardVideoAd getTemp() {
        return temp;
    }

    public String getSlotId() {
        return slotId;
    }

    /**
     * callFrom is always updated; a null listener keeps the one already set.
     */
    public void updateListener(int callFrom, OnADRewardListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    /**
     * Restarts the inherited load time used by isCacheAdExp, then stores the flag.
     */
    @Override
    public void setLoadSuccess(boolean loadSuccess) {
        super.setLoadSuccess(loadSuccess);
        isLoadSuccess = loadSuccess;
    }
}
