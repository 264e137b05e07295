/*
 * Base class for cached GDT ad holders. It records when an ad loaded and decides expiry from a
 * per-type lifetime in minutes, gated by a channel config switch that is read once and then
 * cached.
 */
package com.kwai.allin.ad.impl.gdt;

import android.text.TextUtils;

import com.kwai.allin.ad.config.ADConfigManagerV2;

/**
 * GdtHolder基类含通用工具方法
 */
public abstract class GdtHolder {
    // 加载成功的时间
    private long loadSuccessTime = System.currentTimeMillis();
    // 单位分钟
    protected static int bannerExpTime = 43;
    protected static int feedExpTime = 43;
    protected static int interactionExpTime = 28;

    private String adSwitch;

    /**
     * The flag is ignored here; any call resets the load time to now.
     */
    public void setLoadSuccess(boolean success) {
        loadSuccessTime = System.currentTimeMillis();
    }

    /**
     * Integer division on shared statics, so every existing banner and interaction holder is
     * affected and repeated calls compound: 43/2 gives 21, and a second call gives 10. feedExpTime
     * is untouched, and a divisor of 0 throws ArithmeticException.
     */
    public static void changeExpTime(int divisor){
        bannerExpTime = bannerExpTime / divisor;
        interactionExpTime = interactionExpTime / divisor;
    }

    // 获取当前缓存广告过期时间 单位 分钟
    public abstract int getCacheExpTime();

    // 当前缓存广告是否过期
    public boolean isCacheAdExp(){
        // The switch is checked first, so when it is off nothing expires. For a feed, 43 minutes
        // means more than 2,580,000 ms after the load time.
        return clearCacheADSwitch() && System.currentTimeMillis() - loadSuccessTime > getCacheExpTime() * 60 * 1000;
    }

    public boolean clearCacheADSwitch() {
        if (TextUtils.isEmpty(adSwitch)) {
            try {
                adSwitch = String.valueOf(ADConfigManagerV2.getInstance().getChannelConfig().isClearExpCacheAD(4));
            } catch (Throwable e) {
                adSwitch = "false";
                e.printStackTrace();
            }
        }
        return "true".equalsIgnoreCase(adSwitch);
    }
}
