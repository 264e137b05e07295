/*
 * Wraps one loaded reward video ad with its slot and the reward listener that receives its
 * callbacks. It also keeps a load flag, layered over the base holder's expiry timestamp.
 */
package com.kwai.allin.ad.impl.kwai;

import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwai.allin.ad.OnADRewardListener;

public class HolderRewardVideo extends KwaiAdHolder {
    private final KsRewardVideoAd temp;
    private OnADRewardListener onADListener;
    private boolean loadSuccess;

    public HolderRewardVideo(String slotId, KsRewardVideoAd rewardVideoAd, OnADRewardListener listener) {
        this.slotId = slotId;
        this.temp = rewardVideoAd;
        this.onADListener = listener;
    }

    public OnADRewardListener getOnADListener() {
        return onADListener;
    }

    public KsRewardVideoAd getTemp() {
        return temp;
    }

    /**
     * A null listener leaves the existing one in place, while the caller id is overwritten either
     * way.
     */
    public void updateListener(int callFrom, OnADRewardListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * Calling the base first restarts the expiry window from now, whatever value is passed.
     */
    public void setLoadSuccess(boolean loadSuccess) {
        super.setLoadSuccess(loadSuccess);
        this.loadSuccess = loadSuccess;
    }
}
