/* Stand-in for the gdt ad SDK: only the members this library calls. */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** A loaded video stays valid for 30 minutes of elapsedRealtime and plays once. */
public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000L;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!GDTADManager.getInstance().isInitialized() || TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(4001, "sdk not inited or posId is empty"));
                    return;
                }
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        if (!loaded || SystemClock.elapsedRealtime() > expireTimestamp) {
            listener.onError(new AdError(5002, "no valid ad to show"));
            return;
        }
        loaded = false;
        Map<String, Object> extra = new HashMap<>();
        extra.put("transId", UUID.randomUUID().toString());
        // Every callback fires at once on the caller's thread, with no video screen or user
        // action, and onADClick never fires; the real SDK opens a full-screen video and reports
        // these as they happen.
        listener.onADShow();
        listener.onADExpose();
        listener.onReward(extra);
        listener.onVideoComplete();
        listener.onADClose();
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
