/*
 * Extends the Mintegral reward video handler so that its SDK callbacks go to whichever reward
 * listener is currently registered for the proxy's slot id. The listener is not captured at
 * construction: each callback looks up a static map of (callFrom, listener) pairs by slot id when
 * it fires, so updateOnADRewardListener can redirect a live proxy to a new caller. Load results
 * also update the shared holder map, marking the RewardHolder loaded or removing it, and tell
 * ADLoadStrategy that the slot is no longer loading so another load can start.
 */
package com.kwai.allin.ad.mintegral;

import android.content.Context;
import android.util.Pair;

import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoProxy extends MTGRewardVideoHandler {

    /**
     * Static and shared by all proxies, keyed by slot id; two proxies built for the same slot id
     * share one entry, and the later registration replaces the earlier one.
     */
    private static Map<String, Pair<Integer, OnADRewardListener>> listeners = new HashMap<>(1);

    public RewardVideoProxy(Context context,
                            String placementId,
                            String unitId,
                            final IAD iad,
                            final String finalSlotId,
                            final OnADRewardListener listener,
                            final int type,
                            final int callFrom,
                            final ADHandler handler,
                            final Map<String, RewardHolder> holderMap) {
        super(context, placementId, unitId);
        playVideoMute(2);
        setRewardVideoListener(new RewardVideoListener() {

            @Override
            public void onLoadSuccess(String placementId, String unitId) {
                // Only logs; the load is reported to the listener once onVideoLoadSuccess says the
                // video is cached.
                Log.d("RewardVideoProxy", "onLoadSuccess wait for video cache");
            }

            @Override
            public void onVideoLoadSuccess(String placementId, String unitId) {
                Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
                Log.d("RewardVideoProxy", "onVideoLoadSuccess");
                if (listenerPair != null && listenerPair.second != null) {
                    OnADRewardListener finalListener = listenerPair.second;
                    int finalCallFrom = listenerPair.first;
                    // If the slot's holder is still in the map, marking it loaded restarts its
                    // cache expiry clock before the listener hears of the load.
                    if (holderMap.get(finalSlotId) != null) {
                        holderMap.get(finalSlotId).setLoadSuccess(true);
                    }
                    // Result code 0 with the handler signals success; the failure paths below use
                    // code 101 and pass no handler.
                    finalListener.onAdDidLoad(type, finalCallFrom, "mintegral", finalSlotId, 0, "cache success", handler);
                    Statistics.reportResultFromChannelToAllin("mintegral", finalSlotId, type, finalCallFrom,
                            finalListener.getSeq(),
                            finalListener.getPosition(),
                            finalListener.getStartTimestamp(),
                            finalListener.getScene());
                    Statistics.reportResultFromAllinToGame("mintegral", finalSlotId, type, finalCallFrom, false,
                            finalListener.getSeq(),
                            finalListener.getPosition(),
                            finalListener.getStartTimestamp(),
                            finalListener.getScene());
                }
                // Runs even when no listener is registered, so each success callback releases the
                // slot from the loading state.
                ADLoadStrategy.getInstance().removeLoadingSlotId(iad, finalSlotId, 3);
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                Log.d("RewardVideoProxy", "onVideoLoadFail");
                Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
                if (null != listenerPair && null != listenerPair.second) {
                    OnADRewardListener finalListener = listenerPair.second;
                    // Load failures go through onAdDidLoad with code 101 and the SDK error text,
                    // not through a separate failure callback.
                    finalListener.onAdDidLoad(type, listenerPair.first, "mintegral", slotId, 101, errorMsg, null);
                }
                // Removes this slot's holder from the shared map, so it is no longer found there
                // after a failed load.
                holderMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(iad, finalSlotId, 3);
            }

            @Override
            public void onAdShow() {
                Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
                if (listenerPair != null && listenerPair.second != null) {
                    OnADRewardListener finalListener = listenerPair.second;
                    finalListener.onAdDidShow(type, listenerPair.first, "mintegral", finalSlotId);
                }
            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
                if (listenerPair != null && listenerPair.second != null) {
                    OnADRewardListener finalListener = listenerPair.second;
                    // A full view grants the reward, while an early close reports onAdClose
                    // instead; onAdDidClose follows in both cases.
                    if (isCompleteView) {
                        finalListener.onAdDidReward(listenerPair.first, "mintegral", finalSlotId, 0, "success");
                    } else {
                        finalListener.onAdClose("mintegral", finalSlotId);
                    }
                    finalListener.onAdDidClose(type, listenerPair.first, "mintegral", finalSlotId);
                    // Removing the entry after close means later callbacks for this slot find no
                    // listener until one is registered again.
                    listeners.remove(finalSlotId);
                }
            }

            @Override
            public void onShowFail(String errorMsg) {
                Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
                if (listenerPair != null && listenerPair.second != null) {
                    OnADRewardListener finalListener = listenerPair.second;
                    int finalCallFrom = listenerPair.first;
                    // A show failure is reported like a load failure, with code 101 through
                    // onAdDidLoad, and is counted as a channel failure.
                    finalListener.onAdDidLoad(type, finalCallFrom, "mintegral", finalSlotId, 101, errorMsg, null);
                    Statistics.reportFailureFromChannelToAllin("mintegral", finalSlotId, type, finalCallFrom,
                            finalListener.getSeq(),
                            finalListener.getPosition(),
                            finalListener.getStartTimestamp(),
                            finalListener.getScene());
                }
                // As on load failure, the holder is dropped and the slot is released from loading.
                holderMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(iad, finalSlotId, 3);
            }

            @Override
            public void onVideoAdClicked(String placementId, String unitId) {
                Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
                if (listenerPair != null && listenerPair.second != null) {
                    OnADRewardListener finalListener = listenerPair.second;
                    finalListener.onAdDidClick(type, listenerPair.first, "mintegral", finalSlotId);
                }
            }

            @Override
            public void onVideoComplete(String placementId, String unitId) {
                Pair<Integer,OnADRewardListener> listenerPair = listeners.get(finalSlotId);
                if (listenerPair != null && listenerPair.second != null) {
                    OnADRewardListener finalListener = listenerPair.second;
                    finalListener.onAdDidCompletion(finalSlotId, type, listenerPair.first, "mintegral", 0, "success");
                }
            }

            @Override
            public void onEndcardShow(String placementId, String unitId) {

            }
        });
        // Registered after the SDK listener is set, because the callbacks only read the map when
        // they fire; a null listener is stored as is here, and the callbacks skip it.
        listeners.put(finalSlotId, Pair.create(callFrom, listener));
        this.slotId = finalSlotId;
    }

    /**
     * Unlike the constructor, this ignores a null listener; otherwise it replaces the slot's
     * entry, so later callbacks from any proxy with that slot id go to the new listener.
     */
    public void updateOnADRewardListener(String slotId, int callFrom, OnADRewardListener listener) {
        if (listener != null) {
            listeners.put(slotId, Pair.create(callFrom, listener));
        }
    }

    /**
     * Sets no SDK callback listener and leaves slotId null, so getListener looks up the null key.
     */
    public RewardVideoProxy(String placementId, String unitId) {
        super(placementId, unitId);
    }

    private String slotId;

    /**
     * Returns the live entry for this proxy's slot, or null once onAdClose has removed it.
     */
    public Pair<Integer,OnADRewardListener> getListener(){
        return listeners.get(slotId);
    }

}
