/* Stand-in for the gdt ad SDK: only the members this library calls. */
package com.qq.e.ads.interstitial2;

public interface UnifiedInterstitialMediaListener {
    void onVideoComplete();
}
