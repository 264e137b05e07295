/* Stand-in for the Mintegral ad SDK: only the members this library calls. */
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** Loads one reward video for its unit; show() plays it through to the reward and the close. */
public class MTGRewardVideoHandler {
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Context context, String placementId, String unitId) {
        this(placementId, unitId);
    }

    public MTGRewardVideoHandler(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /** The stand-in plays no sound, so there is nothing to mute. */
    public void playVideoMute(int mute) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final String error = !MIntegralSDKFactory.getMIntegralSDK().isInit() ? "sdk not init"
                : TextUtils.isEmpty(unitId) ? "unit id is empty" : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = error == null;
                if (ready) {
                    listener.onLoadSuccess(placementId, unitId);
                    listener.onVideoLoadSuccess(placementId, unitId);
                } else {
                    listener.onVideoLoadFail(error);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** The reward is named by rewardId, one per completed view. */
    public void show(String rewardId, String userId) {
        if (!ready) {
            listener.onShowFail("no ad loaded");
            return;
        }
        ready = false;
        listener.onAdShow();
        listener.onVideoComplete(placementId, unitId);
        listener.onEndcardShow(placementId, unitId);
        listener.onAdClose(true, rewardId, 1f);
    }
}
