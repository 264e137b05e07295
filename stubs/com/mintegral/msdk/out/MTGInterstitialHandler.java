/* Stand-in for the Mintegral ad SDK: only the members this library calls. */
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

/** Loads one interstitial for the "unit_id" of its properties; show() plays it to the close. */
public class MTGInterstitialHandler {
    private final String unitId;
    private InterstitialListener listener;
    private boolean ready;

    public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
        Object id = properties.get("unit_id");
        unitId = id == null ? null : id.toString();
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        final String error = !MIntegralSDKFactory.getMIntegralSDK().isInit() ? "sdk not init"
                : TextUtils.isEmpty(unitId) ? "unit id is empty" : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = error == null;
                if (ready) {
                    listener.onInterstitialLoadSuccess();
                } else {
                    listener.onInterstitialLoadFail(error);
                }
            }
        });
    }

    /**
     * Nothing is drawn in this stub: show success and close fire at once, where the real SDK
     * displays the ad until the user closes it.
     */
    public void show() {
        if (!ready) {
            listener.onInterstitialShowFail("no ad loaded");
            return;
        }
        ready = false;
        listener.onInterstitialShowSuccess();
        listener.onInterstitialClosed();
    }
}
