/*
 * Base state for Pangolin ad holders: who asked for the ad and when it finished loading. The load
 * time decides whether a cached ad has aged past its lifetime.
 */
package com.kwai.allin.ad.impl.pangolin;

import android.text.TextUtils;

import com.kwai.allin.ad.config.ADConfigManagerV2;

public class PangolinHolder {

    protected int callFrom;
    /**
     * Starts at construction, so an ad's age counts from creation until setLoadSuccess is called.
     */
    private long loadSuccessTime = System.currentTimeMillis();
    private static int cacheExpTime = 58;
    private String adSwitch;

    public int getCallFrom() {
        return callFrom;
    }

    public void setCallFrom(int callFrom) {
        this.callFrom = callFrom;
    }

    /**
     * The argument is ignored; any call restarts the age.
     */
    public void setLoadSuccess(boolean isSuccess) {
        loadSuccessTime = System.currentTimeMillis();
    }

    public static void changeExpTime(int scale) {
        cacheExpTime = cacheExpTime / scale;
    }

    /**
     * Expired only when the config switch is on and more than cacheExpTime minutes have passed; 58
     * gives 58*60*1000 = 3,480,000 ms.
     */
    public boolean isCacheAdExp() {
        return clearCacheADSwitch() && (System.currentTimeMillis() - loadSuccessTime > (cacheExpTime * 60 * 1000));
    }


    /**
     * Reads the switch once for channel 3 and caches it as a string. A failed read stores "false",
     * so expiry stays off.
     */
    private boolean clearCacheADSwitch() {
        if (TextUtils.isEmpty(adSwitch)) {
            try {
                adSwitch = String.valueOf(ADConfigManagerV2.getInstance().getChannelConfig().isClearExpCacheAD(3));
            } catch (Throwable e) {
                adSwitch = "false";
                e.printStackTrace();
            }
        }
        return "true".equalsIgnoreCase(adSwitch);
    }
}
