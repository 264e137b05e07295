/*
 * Base for the ad holders: records when an ad was last reported loaded and decides whether that
 * cached ad has expired, gated by a channel config switch.
 */
package com.kwai.allin.ad.mintegral;

import android.text.TextUtils;

import com.kwai.allin.ad.config.ADConfigManagerV2;

public class MintegralHolder {

    private long loadSuccessTime = System.currentTimeMillis();
    // cached ads expire after this many minutes (58)
    private static int  cacheExpTime = (int)((3600 - 60 * 2 )/60d);

    private String adSwitch;

    public void setLoadSuccess(boolean isSuccess){
        loadSuccessTime = System.currentTimeMillis();
    }

    public boolean isCacheAdExp(){
        // True only when the switch is on and more than cacheExpTime minutes have passed; 58
        // minutes is 3,480,000 ms.
        return clearCacheADSwitch() && (System.currentTimeMillis() - loadSuccessTime) > cacheExpTime * 60 * 1000;
    }

    /**
     * Integer division on a static shared by all holders: times 2 turns 58 into 29, and again into
     * 14; times 0 throws ArithmeticException.
     */
    public static void changeExpTime(int times){
        cacheExpTime /= times;
    }

    /**
     * Reads the config once and caches it as "true" or "false"; a failure caches "false", so the
     * read is not retried.
     */
    private boolean clearCacheADSwitch(){
        if(TextUtils.isEmpty(adSwitch)) {
            try {
                adSwitch = String.valueOf(ADConfigManagerV2.getInstance().getChannelConfig().isClearExpCacheAD(12));
            } catch (Throwable e) {
                adSwitch = "false";
                e.printStackTrace();
            }
        }
        return "true".equalsIgnoreCase(adSwitch);
    }

}
