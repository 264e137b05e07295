/* Stand-in for the Kwai ad SDK: only the members this library calls. */
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A reward video: showing plays start, then (unless skipped) end and reward, then dismiss. */
public class KsRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    private RewardAdInteractionListener listener;

    KsRewardVideoAd() {
    }

    public int getECPM() {
        return 0;
    }

    public boolean isAdEnable() {
        return true;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * No player opens in this stub: the activity is ignored and the callbacks fire together in one
     * main-thread post, where the real SDK plays the video full screen.
     */
    public void showRewardVideoAd(Activity activity, final KsVideoPlayConfig config) {
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onVideoPlayStart();
                if (config == null || !config.skipThirtySecond) {
                    l.onVideoPlayEnd();
                    l.onRewardVerify();
                }
                l.onPageDismiss();
            }
        });
    }
}
