/* Stand-in for the Mintegral ad SDK: only the members this library calls. */
package com.mintegral.msdk.out;

public interface InterstitialListener {
    void onInterstitialLoadSuccess();

    void onInterstitialLoadFail(String errMsg);

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(String errMsg);

    void onInterstitialClosed();

    void onInterstitialAdClick();
}
