/*
 * A splash holder keeps its cell and a load timestamp. isCacheAdExp reads the channel's
 * clear-expired switch once and then compares the ad's age with getCacheExpTime minutes.
 * splashStart either starts the container, which first stores this holder in the static slot, or
 * calls next, which empties that slot only while it still points here. Subclasses supply
 * onActivityCreate, which dispatchActivityCreate forwards.
 */
package com.kwai.allin.ad.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADConfigManagerV2;

/**
 * Base of the splash holders: one cell, its load time and expiry, and the hand-off to
 * SplashContainActivity, which shows the static holder.
 */
public abstract class BaseHolderSplash {
    /**
     * Only one splash can be handed off at a time; each start overwrites this slot.
     */
    public static BaseHolderSplash holder;
    protected ADCell mCell;
    /**
     * Until setLoadADSuccess runs, age is counted from construction.
     */
    private long loadTime = System.currentTimeMillis();
    /**
     * Caches the switch as text; once set it is never re-read, so changing the config later does
     * not affect this holder.
     */
    private String adSwitch;

    public BaseHolderSplash(ADCell cell) {
        mCell = cell;
    }

    /**
     * appId is ignored.
     */
    public BaseHolderSplash(ADCell cell, String appId) {
        this(cell);
    }

    public String getSlotId() {
        return mCell.slotId;
    }

    // Channel code of the clear-expired-cache switch; 12 (Mintegral) is the one holder that keeps it.
    public int getChannel() {
        return 12;
    }

    // Minutes a loaded splash stays usable.
    public int getCacheExpTime() {
        return 58;
    }

    public void setLoadADSuccess() {
        loadTime = System.currentTimeMillis();
    }

    public boolean isCacheAdExp() {
        if (TextUtils.isEmpty(adSwitch)) {
            try {
                adSwitch = String.valueOf(ADConfigManagerV2.getInstance().getChannelConfig().isClearExpCacheAD(getChannel()));
            } catch (Throwable e) {
                // A failing config lookup counts as the switch being off.
                adSwitch = "false";
            }
        }
        // Strictly greater: if the switch is on, a load at t is still fresh at t + 58 × 60,000 =
        // 3,480,000 ms and expires one ms later. The 1000L keeps the product in long.
        return "true".equalsIgnoreCase(adSwitch)
                && System.currentTimeMillis() - loadTime > getCacheExpTime() * 60 * 1000L;
    }

    public void onLoadFail() {
        Log.d("xsplash", "load fail " + getSlotId());
    }

    public void next() {
        // A stale holder must not clear a newer one that has taken the slot.
        if (holder == this) {
            holder = null;
        }
    }

    public void show() {
        startContainerActivity();
    }

    public void startContainerActivity() {
        // This is set before startActivity so the container can find the holder when it is
        // created.
        holder = this;
        Activity activity = LifeUtil.getInstance().getMainActivity();
        Context context = activity != null ? activity : LifeUtil.getInstance().getAppContext();
        Intent intent = new Intent(context, SplashContainActivity.class);
        if (activity == null) {
            // An application context can start an activity only with FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void splashStart() {
        if (canStartActivity()) {
            show();
        } else {
            next();
        }
    }

    protected boolean canStartActivity() {
        return LifeUtil.getInstance().getAppContext() != null;
    }

    protected abstract void onActivityCreate(Activity activity);

    // Entry for SplashContainActivity, which cannot call the protected hook from its package.
    public void dispatchActivityCreate(Activity activity) {
        onActivityCreate(activity);
    }

    public void onActivityResume(Activity activity) {
        onResume(activity);
    }

    public void onResume(Activity activity) {
        Log.d("xsplash", "resume " + getSlotId() + " in " + activity);
    }
}
