/*
 * Tracks the app context and the game's main activity through the activity lifecycle, for the ad
 * channels to read. The first created or resumed activity whose class lies outside the NOT_MAIN
 * prefixes becomes the main one. It keeps that role until it is finishing or destroyed. When an
 * activity becomes main at creation, its orientation and screen size are also stored. init has to
 * run before the intended main activity is created, or that creation is missed and only a later
 * resume can pick the activity.
 */
package com.kwai.allin.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.ViewUtil;

/**
 * Learns the app context and the game's main activity from the activity lifecycle, once the
 * game's Application calls init(this).
 */
public class LifeUtil implements Application.ActivityLifecycleCallbacks {
    private static final LifeUtil INSTANCE = new LifeUtil();
    /** Activities of this library and of the ad SDKs, never the main activity. */
    private static final String[] NOT_MAIN = {"com.kwai.allin.ad.activity.", "com.kwai.allin.ad.impl.",
            "com.kwad.", "com.bytedance.", "com.qq.e.", "com.mintegral."};
    private Context mAppContext;
    private Activity mMainActivity;

    public static LifeUtil getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mAppContext = application.getApplicationContext();
        // Unregistering first means that calling init again leaves this callback registered once,
        // not twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public Activity getMainActivity() {
        return mMainActivity;
    }

    /**
     * Matches by class-name prefix: com.kwai.allin.ad.activity.SplashContainActivity is never
     * taken as main, while the game's own activity is.
     */
    private static boolean isMainCandidate(Activity activity) {
        String name = activity.getClass().getName();
        for (String prefix : NOT_MAIN) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (mAppContext == null) {
            mAppContext = activity.getApplicationContext();
        }
        // A live main activity is not replaced, so ad and SDK activities opened on top of it never
        // take its place. One that is finishing can be replaced by the next candidate.
        if ((mMainActivity == null || mMainActivity.isFinishing()) && isMainCandidate(activity)) {
            mMainActivity = activity;
            // Splash loads size their slot from this ("orientation,width,height").
            AppUtil.putSP(mAppContext, "config_splash_orientation",
                    activity.getResources().getConfiguration().orientation + ","
                            + ViewUtil.getScreenWidth(activity) + "," + ViewUtil.getScreenHeight(activity));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Same choice as on creation, so a candidate whose creation this callback missed can still
        // become main here. No screen size is stored on this path.
        if ((mMainActivity == null || mMainActivity.isFinishing()) && isMainCandidate(activity)) {
            mMainActivity = activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clearing the field lets the next qualifying activity become main. Destroying any other
        // activity changes nothing.
        if (activity == mMainActivity) {
            mMainActivity = null;
        }
    }
}
