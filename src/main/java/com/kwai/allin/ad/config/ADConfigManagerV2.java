package com.kwai.allin.ad.config;

import java.util.HashSet;
import java.util.Set;

/** Library settings; holds the per-channel config. */
public class ADConfigManagerV2 {
    private static final ADConfigManagerV2 INSTANCE = new ADConfigManagerV2();
    private final ChannelConfig mChannelConfig = new ChannelConfig();

    public static ADConfigManagerV2 getInstance() {
        return INSTANCE;
    }

    public ChannelConfig getChannelConfig() {
        return mChannelConfig;
    }

    /** Per-channel switches, keyed by channel code (kwai 2, bytedance 3, gdt 4, mintegral 12). */
    public static class ChannelConfig {
        private final Set<Integer> mClearExpCache = new HashSet<>();

        /** Whether cached ads of the channel expire; off by default. */
        public synchronized boolean isClearExpCacheAD(int channelCode) {
            return mClearExpCache.contains(channelCode);
        }

        public synchronized void setClearExpCacheAD(int channelCode, boolean clear) {
            if (clear) {
                mClearExpCache.add(channelCode);
            } else {
                mClearExpCache.remove(channelCode);
            }
        }
    }
}
