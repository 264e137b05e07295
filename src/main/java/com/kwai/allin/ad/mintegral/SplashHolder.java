/*
 * Mintegral splash holder that passes its construction straight to BaseHolderSplash, does nothing
 * on activity creation and always reports that it cannot start an activity.
 */
package com.kwai.allin.ad.mintegral;

import android.app.Activity;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.holder.BaseHolderSplash;

public class SplashHolder extends BaseHolderSplash {
    public SplashHolder(ADCell cell) {
        super(cell);
    }

    public SplashHolder(ADCell cell, String appId) {
        super(cell, appId);
    }

    public void onActivityCreate(Activity activity) {

    }

    public boolean canStartActivity() {
        return false;
    }
}
