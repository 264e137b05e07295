/*
 * Base for the per-format ad holders: it keeps the slot, caller id, scene and skip flag, and
 * decides whether a cached ad is stale. An ad is stale only when a remote config switch is on and
 * its age exceeds cacheExpTime minutes, counted from the last setLoadSuccess call or from
 * construction.
 */
package com.kwai.allin.ad.impl.kwai;

import android.text.TextUtils;

import com.kwai.allin.ad.config.ADConfigManagerV2;

public class KwaiAdHolder {
    protected boolean skipThird;
    protected int callFrom;
    protected String slotId;
    protected String scene; //传递过来的scene

    /**
     * Set at construction, so an ad never marked loaded still ages from creation.
     */
    private long loadSuccessTime = System.currentTimeMillis();
    /**
     * Minutes; static, so it is shared by every holder subclass.
     */
    private static int cacheExpTime = 58;
    private String adSwitch;

    public boolean getSkipThird() {
        return skipThird;
    }

    public void setSikpThird(boolean skipThird) {
        this.skipThird = skipThird;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getScene() {
        return scene;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setCallFrom(int callFrom) {
        this.callFrom = callFrom;
    }

    public int getCallFrom() {
        return callFrom;
    }

    /**
     * The argument is ignored: the load time is restamped even for false.
     */
    public void setLoadSuccess(boolean loadSuccess) {
        loadSuccessTime = System.currentTimeMillis();
    }

    /**
     * Integer division lowers the shared expiry for all holders, and repeated calls keep dividing:
     * 58 / 2 gives 29, then 14. A rate of zero throws ArithmeticException.
     */
    public static void changeExpTime(int changeRate) {
        cacheExpTime = cacheExpTime / changeRate;
    }

    public boolean isCacheAdExp() {
        // With the default 58 minutes the limit is 58 * 60 * 1000 = 3,480,000 ms, and the age must
        // be strictly greater.
        return clearCacheADSwitch() && (System.currentTimeMillis() - loadSuccessTime) > cacheExpTime * 60 * 1000;
    }

    /**
     * The config is read only while the cached string is empty, and the answer is kept as text.
     * Any throwable while reading fixes it to "false", so this holder then never reports expiry.
     */
    private boolean clearCacheADSwitch() {
        if (TextUtils.isEmpty(adSwitch)) {
            try {
                adSwitch = String.valueOf(ADConfigManagerV2.getInstance().getChannelConfig().isClearExpCacheAD(2));
            } catch (Throwable e) {
                adSwitch = "false";
                e.printStackTrace();
            }
        }
        return "true".equalsIgnoreCase(adSwitch);
    }
}
