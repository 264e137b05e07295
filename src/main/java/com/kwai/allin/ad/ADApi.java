package com.kwai.allin.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/** Library-wide state the channels share: context, main activity, ad positions and flags. */
public class ADApi {
    private static final ADApi INSTANCE = new ADApi();
    private final Map<Integer, Position> mPositionMap = new HashMap<>();
    private boolean mDebug;
    private boolean mUseTextureView;

    public static ADApi getApi() {
        return INSTANCE;
    }

    public Context getContext() {
        return LifeUtil.getInstance().getAppContext();
    }

    public Activity getMainActivity() {
        return LifeUtil.getInstance().getMainActivity();
    }

    /** Positions by ad type (0 banner, 5 feed, ...); the game puts its own here. */
    public Map<Integer, Position> getPositionMap() {
        return mPositionMap;
    }

    public boolean getDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public boolean isUseTextureView() {
        return mUseTextureView;
    }

    public void setUseTextureView(boolean useTextureView) {
        mUseTextureView = useTextureView;
    }

    /** Asks the main activity for READ_PHONE_STATE when it is not granted yet (API 23+). */
    public void requestImei() {
        Activity activity = getMainActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity != null
                && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }
}
