/*
 * Contract each ad channel meets: setup from the application, parameters and an activity, then
 * per-type load and show calls keyed by slot id. Loads answer through the listener they are given,
 * and show calls return whether an ad was shown. The remaining queries validate slot ids, report
 * cached loads and turn a channel's own error codes into the library's.
 */
package com.kwai.allin.ad.base;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;

import java.util.Map;

/** One ad channel. Ad types: 0 banner, 1 interstitial, 2 video, 3 reward video, 4 splash, 5 feed, 6 draw. */
public interface IAD {
    void onAppCreate(Context context);

    void initParam(Param param);

    void initWithActivity(Activity activity);

    String getSDKVersion();

    String getSDKChannel();

    boolean isInit();

    void loadBanner(int callFrom, String slotId, Map<String, Object> params, OnADListener listener);

    boolean showBannerAd(String slotId, Activity activity);

    void loadInterstitial(int callFrom, String slotId, Map<String, Object> params, OnADListener listener);

    /**
     * Unpacks the cell's call source, slot, params and listener into the four-argument load.
     */
    default void loadInterstitial(ADCell cell) {
        loadInterstitial(cell.callFrom, cell.slotId, cell.params, cell.listener);
    }

    boolean showInterstitialAd(String slotId, Activity activity);

    void loadVideo(int callFrom, String slotId, Map<String, Object> params, OnADVideoListener listener);

    default void loadVideo(ADCell cell) {
        // The cell's listener must implement OnADVideoListener, or this cast throws
        // ClassCastException before any load starts.
        loadVideo(cell.callFrom, cell.slotId, cell.params, (OnADVideoListener) cell.listener);
    }

    boolean showVideoAd(String slotId, Activity activity);

    void loadRewardVideo(int callFrom, String slotId, Map<String, Object> params, OnADRewardListener listener);

    default void loadRewardVideo(ADCell cell) {
        // As above, but the listener must be an OnADRewardListener.
        loadRewardVideo(cell.callFrom, cell.slotId, cell.params, (OnADRewardListener) cell.listener);
    }

    boolean showRewardVideoAd(String slotId, Activity activity);

    /** Loads through a cell; false when this channel does not load that type here. */
    boolean loadAd(String slotId, int type, ADCell cell);

    /**
     * Checks a slot id for one of the ad types listed above.
     */
    boolean checkSlotIdIllegal(String slotId, int type);

    void onNetworkConnect();

    /**
     * Returns the library's code and message for a channel SDK's code and message.
     */
    Pair<Integer, String> convertSDKErrorCode(int code, String msg);

    /**
     * Whether a loaded ad of that type is held for the slot.
     */
    boolean hasCacheSuccess(String slotId, int type);
}
