/*
 * One shared set of keys marks loads in flight. Callers check canLoadAD, add the key when a load
 * starts and remove it when the load ends.
 */
package com.kwai.allin.ad.loadstrategy;

import com.kwai.allin.ad.base.IAD;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Tracks the loads in flight per channel, slot and type, so the same load is not started twice. */
public class ADLoadStrategy {
    private static final ADLoadStrategy INSTANCE = new ADLoadStrategy();
    private final Set<String> mLoading = Collections.synchronizedSet(new HashSet<String>());

    public static ADLoadStrategy getInstance() {
        return INSTANCE;
    }

    public boolean canLoadAD(IAD ad, int callFrom, String slotId, int type) {
        return !mLoading.contains(key(ad, slotId, type));
    }

    public void addLoadingSlotId(IAD ad, String slotId, int type) {
        mLoading.add(key(ad, slotId, type));
    }

    public void removeLoadingSlotId(IAD ad, String slotId, int type) {
        mLoading.remove(key(ad, slotId, type));
    }

    private static String key(IAD ad, String slotId, int type) {
        // For example, channel "gdt", slot "g102" and type 1 give "gdt_g102_1". With a null ad,
        // the key starts with "_".
        return (ad == null ? "" : ad.getSDKChannel()) + "_" + slotId + "_" + type;
    }
}
