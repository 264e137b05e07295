package com.kwai.allin.ad.api;

import com.kwai.allin.ad.impl.gdt.HolderSplash;

import java.util.HashMap;

/**
 * The gdt channel as its splash holder sees it: the channel name and the splash holders per slot id.
 */
public class GdtAd {
    public HashMap<String, HolderSplash> mSplashHashMap = new HashMap<>();

    public String getSDKChannel() {
        return "gdt";
    }
}
