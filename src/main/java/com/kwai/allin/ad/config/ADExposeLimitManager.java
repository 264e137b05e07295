package com.kwai.allin.ad.config;

/** Display settings: whether splash ads carry the app's logo bar (off by default). */
public class ADExposeLimitManager {
    private static final ADExposeLimitManager INSTANCE = new ADExposeLimitManager();
    private volatile boolean mSplashShowLogo;

    public static ADExposeLimitManager getInstance() {
        return INSTANCE;
    }

    public boolean isSplashShowLogo() {
        return mSplashShowLogo;
    }

    public void setSplashShowLogo(boolean show) {
        mSplashShowLogo = show;
    }
}
