/*
 * Holds one loaded express banner ad with its slot id, screen position and the listener to notify,
 * so the ad can be kept and shown later. PangolinHolder supplies callFrom and the load time used
 * for cache expiry. setLoadSuccess refreshes that time and the local flag, and updateListener
 * points callbacks at a new caller.
 */
package com.kwai.allin.ad.impl.pangolin;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Position;

/**
 * Class: HolderBanner
 * 标题 bytedance 横幅广告
 */
public class HolderBanner extends PangolinHolder {

    private final String slotId;
    private final Position position;
    private OnADListener onADListener;
    private final TTNativeExpressAd tempBanner;
    private boolean isLoadSuccess;

    public HolderBanner(String slotId, TTNativeExpressAd tempBanner, Position position, OnADListener onADListener) {
        this.slotId = slotId;
        this.tempBanner = tempBanner;
        this.position = position;
        this.onADListener = onADListener;
    }

    public String getSlotId() {
        return slotId;
    }

    public Position getPosition() {
        return position;
    }

    public OnADListener getOnADListener() {
        return onADListener;
    }

    public TTNativeExpressAd getTempBanner() {
        return tempBanner;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    /**
     * The base call runs first so the load time checked by isCacheAdExp restarts; then the flag is
     * kept here.
     */
    @Override
    public void setLoadSuccess(boolean loadSuccess) {
        super.setLoadSuccess(loadSuccess);
        isLoadSuccess = loadSuccess;
    }

    /**
     * callFrom is always replaced, but a null listener keeps the previous one.
     */
    public void updateListener(int callFrom, OnADListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }
}
