/*
 * Tracks a reward video proxy for a slot and judges expiry from the proxy's own expire timestamp
 * rather than from a lifetime in minutes.
 */
package com.kwai.allin.ad.impl.gdt;

import android.os.SystemClock;

public class HolderRewardVideo extends GdtHolder {
    private final String slotId;
    private boolean isLoadSuccess;
    private final RewardVideoAdProxy temp;

    public HolderRewardVideo(String slotId, RewardVideoAdProxy temp) {
        this.slotId = slotId;
        this.temp = temp;
    }

    public RewardVideoAdProxy getTemp() {
        return temp;
    }

    public String getSlotId() {
        return slotId;
    }

    // 广告素材加载成功
    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    @Override
    public void setLoadSuccess(boolean success) {
        // Does not call the base, so the base load time keeps its construction value; the
        // isCacheAdExp override below does not read it.
        this.isLoadSuccess = success;
    }

    @Override
    public int getCacheExpTime() {
        return 0;
    }

    @Override
    public boolean isCacheAdExp() {
        if (temp != null) {
            // Expiry starts one second before the proxy's timestamp on the elapsedRealtime clock.
            // For example, a timestamp of 500,000 counts as expired from 499,001 ms.
            return clearCacheADSwitch() && SystemClock.elapsedRealtime() > (temp.getExpireTimestamp() - 1000L);
        }
        // With no proxy the ad counts as expired, even when the switch is off.
        return true;
    }
}
