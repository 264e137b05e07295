/*
 * Wraps one loaded feed ad with its slot, placement position, listener and the view rendered for
 * it. A caller can swap the listener and position, and attach the view after loading. Load state
 * is kept both here as a flag and in the base holder as a timestamp.
 */
package com.kwai.allin.ad.impl.kwai;

import android.view.View;

import com.kwad.sdk.api.KsFeedAd;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Position;

public class HolderFeed extends KwaiAdHolder {
    private final KsFeedAd temp;
    private OnADListener onADListener;
    private Position position;
    private boolean loadSuccess;
    private View mAdView;

    public HolderFeed(String slotId, KsFeedAd feedAd, Position position, OnADListener adListener) {
        this.slotId = slotId;
        this.temp = feedAd;
        this.position = position;
        this.onADListener = adListener;
    }

    /**
     * The caller id is always replaced, but the listener only when the new one is non-null.
     */
    public void updateListener(int callFrom, OnADListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }

    /**
     * Keeps the view built for this ad so later code can reach it through getAdView; it stays null
     * until set.
     */
    public void setAdView(View adView) {
        this.mAdView = adView;
    }

    public View getAdView() {
        return mAdView;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public OnADListener getOnADListener() {
        return onADListener;
    }

    public KsFeedAd getTemp() {
        return temp;
    }


    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * The base call restamps the load time, so setting the flag in either direction restarts the
     * cache expiry window.
     */
    public void setLoadSuccess(boolean loadSuccess) {
        super.setLoadSuccess(loadSuccess);
        this.loadSuccess = loadSuccess;
    }
}
