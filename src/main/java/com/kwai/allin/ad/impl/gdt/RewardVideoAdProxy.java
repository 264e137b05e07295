/*
 * Wraps a GDT rewarded video ad and turns its SDK callbacks into calls on an OnADRewardListener
 * and into statistics reports. The callback object is built inside the super call, so it reaches
 * the listener through the static listeners map keyed by slot id rather than through instance
 * fields. Each callback looks up that entry when it fires, which lets updateOnADRewardListener
 * redirect later events. Caching marks the slot's HolderRewardVideo in the passed map as loaded,
 * while an error removes it; both cases call ADLoadStrategy.removeLoadingSlotId for the slot.
 */
package com.kwai.allin.ad.impl.gdt;

import android.content.Context;
import android.util.Pair;

import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAdProxy extends RewardVideoAD {
    /**
     * Static and shared by all proxies: a second proxy for the same slot id replaces the first
     * entry, so both proxies' callbacks reach the newest listener. Entries are removed only in
     * onADClose.
     */
    private static Map<String, Pair<Integer, OnADRewardListener>> listeners = new HashMap<>(1);
    private String slotId;

    public RewardVideoAdProxy(Context context, final IAD iad, String appID, final String finalSlotId,
                              OnADRewardListener listener,
                              final int type, final int callFrom, final ADHandler handler,
                              final HashMap<String, HolderRewardVideo> map) {
        // Every callback uses the type, map, iad and handler captured from the constructor, but
        // takes callFrom from the map entry, so an updated call source applies to later events.
        super(context, finalSlotId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Log.d("gdt", "rewardVideoAD:onADLoad");
            }

            @Override
            public void onVideoCached() {
                Log.d("gdt", "rewardVideoAD:onVideoCached");
                // Success is reported only while the slot still has a listener; the holder in map
                // is marked loaded first, so it is already marked when onAdDidLoad runs.
                Pair<Integer, OnADRewardListener> pair = listeners.get(finalSlotId);
                if (pair != null &&
                        pair.second != null) {
                    OnADRewardListener ls = pair.second;
                    int currentCallFrom = pair.first;
                    if(null != map.get(finalSlotId)){
                        map.get(finalSlotId).setLoadSuccess(true);
                    }
                    // The ADHandler given to the constructor is handed out here, with code 0.
                    ls.onAdDidLoad(type, currentCallFrom, "gdt",
                            finalSlotId, 0, "cache success",
                            handler);

                    // Both reports take seq, position, start timestamp and scene from the listener
                    // itself.
                    Statistics.reportResultFromChannelToAllin("gdt",
                            finalSlotId, type, currentCallFrom, ls.getSeq(),
                            ls.getPosition(), ls.getStartTimestamp(),
                            ls.getScene());
                    Statistics.reportResultFromAllinToGame("gdt",
                            finalSlotId, type, currentCallFrom, false, ls.getSeq(),
                            ls.getPosition(), ls.getStartTimestamp(),
                            ls.getScene());
                }
                // Runs even when no listener is registered, so the slot is released from
                // ADLoadStrategy in every cached case.
                ADLoadStrategy.getInstance().removeLoadingSlotId(iad, finalSlotId, 3);
            }

            @Override
            public void onADShow() {
                Log.d("gdt", "rewardVideoAD:onADShow");
            }

            @Override
            public void onADExpose() {
                Log.d("gdt", "rewardVideoAD:onADExpose");
                Pair<Integer, OnADRewardListener> pair = listeners.get(finalSlotId);
                if (pair != null &&
                        pair.second != null) {
                    OnADRewardListener ls = pair.second;
                    ls.onAdDidShow(type, pair.first, "gdt", finalSlotId);
                }
            }

            @Override
            public void onReward(Map<String, Object> extra) {
                Log.d("gdt", "rewardVideoAD:onReward" + extra.get("transId"));
                Pair<Integer, OnADRewardListener> pair = listeners.get(finalSlotId);
                if (pair != null &&
                        pair.second != null) {
                    OnADRewardListener ls = pair.second;
                    ls.onAdDidReward(pair.first, "gdt", finalSlotId, 0, "success");

                }
            }

            @Override
            public void onADClick() {
                Log.d("gdt", "rewardVideoAD:onADClick");
                Pair<Integer, OnADRewardListener> pair = listeners.get(finalSlotId);

                if (pair != null &&
                        pair.second != null) {
                    OnADRewardListener ls = pair.second;
                    ls.onAdDidClick(type, pair.first, "gdt", finalSlotId);
                }
            }

            @Override
            public void onVideoComplete() {
                Log.d("gdt", "rewardVideoAD:onVideoComplete");
                Pair<Integer, OnADRewardListener> pair = listeners.get(finalSlotId);
                if (pair != null &&
                        pair.second != null) {
                    OnADRewardListener ls = pair.second;

                    ls.onAdDidCompletion(finalSlotId, type, pair.first, "gdt", 0, "success");
                }
            }

            @Override
            public void onADClose() {
                Log.d("gdt", "rewardVideoAD:onADClose");
                Pair<Integer, OnADRewardListener> pair = listeners.get(finalSlotId);
                if (pair != null &&
                        pair.second != null) {
                    OnADRewardListener ls = pair.second;
                    ls.onAdDidClose(type, pair.first, "gdt", finalSlotId);
                    // The entry is removed after the close call, so any later callback for this
                    // slot skips its listener calls.
                    listeners.remove(finalSlotId);
                }
            }

            @Override
            public void onError(AdError error) {
                if(error != null) {
                    Log.d("gdt", "rewardVideoAD:onError:" + error.getErrorMsg());
                }
                // msg stays empty when error is null; otherwise it holds the code and message
                // formatted by AppUtil.getErrorMsgAsJSON.
                String msg = "";
                if (error != null) {
                    msg = AppUtil.getErrorMsgAsJSON(error.getErrorCode(), error.getErrorMsg());
                }
                Pair<Integer, OnADRewardListener> pair = listeners.get(finalSlotId);
                if (pair != null &&
                        pair.second != null) {
                    OnADRewardListener ls = pair.second;
                    int currentCallFrom = pair.first;
                    // Failure is reported through onAdDidLoad with code 101 and no handler.
                    ls.onAdDidLoad(type, currentCallFrom, "gdt",
                            finalSlotId, 101, msg, null);
                    Statistics.reportFailureFromChannelToAllin("gdt",
                            finalSlotId, type, currentCallFrom, ls.getSeq(),
                            ls.getPosition(), ls.getStartTimestamp(),
                            ls.getScene());

                }
                // Unlike caching, an error drops the slot's holder from map whether or not a
                // listener exists, then releases the slot in ADLoadStrategy.
                map.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(iad, finalSlotId, 3);
            }
        });
        // Runs after super returns, since no statement may come before the super call; it pairs
        // callFrom with the listener and replaces any existing entry for the slot.
        listeners.put(finalSlotId, Pair.create(callFrom, listener));
        this.slotId = finalSlotId;
    }

    /**
     * Changes the entry only for a non-null listener; the slotId argument need not be this proxy's
     * own slot, in which case another slot's entry is replaced.
     */
    public void updateOnADRewardListener(String slotId, int callFrom, OnADRewardListener listener) {
        if (listener != null)
            listeners.put(slotId, Pair.create(callFrom, listener));
    }

    /**
     * Returns the entry for this proxy's slot, which another proxy sharing the slot may have
     * replaced, and null once onADClose has removed it.
     */
    public Pair<Integer, OnADRewardListener> getListener() {
        return listeners.get(slotId);
    }
}
