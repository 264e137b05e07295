/*
 * Holds a full-screen video ad used as an interstitial, with its slot and listener, both fixed at
 * construction. It has no listener swap and no load flag of its own, so setLoadSuccess only
 * restamps the base timestamp.
 */
package com.kwai.allin.ad.impl.kwai;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwai.allin.ad.OnADListener;

public class HolderInterstitial extends KwaiAdHolder {
    private final KsFullScreenVideoAd temp;
    private final OnADListener onADListener;

    public HolderInterstitial(String slotId, KsFullScreenVideoAd fullScreenVideoAd, OnADListener listener) {
        this.slotId = slotId;

        this.temp = fullScreenVideoAd;
        this.onADListener = listener;
    }

    public OnADListener getOnADListener() {
        return onADListener;
    }

    public KsFullScreenVideoAd getTemp() {
        return temp;
    }
}
