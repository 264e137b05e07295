/*
 * Robolectric test of when a loaded Kwai draw holder counts as expired, measured in one-minute
 * steps of the faked main-looper clock with the expiry switch off and on.
 */
package com.kwai.allin.ad.impl.kwai;

import com.kwai.allin.ad.config.ADConfigManagerV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class KwaiHoldersTest {

    /**
     * A holder for slot "5301" with null arguments; setLoadSuccess(true) makes it count as a
     * loaded cached ad, which is the state whose expiry is tested.
     */
    private static HolderDraw loadedHolder() {
        HolderDraw holder = new HolderDraw("5301", null, null);
        holder.setLoadSuccess(true);
        return holder;
    }

    /**
     * Counts faked minutes until isCacheAdExp turns true, capped at 60; a count of 60 means no
     * expiry was seen.
     */
    private static int minutesToExpire() {
        HolderDraw holder = loadedHolder();
        int minutes = 0;
        while (!holder.isCacheAdExp() && minutes < 60) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            minutes++;
        }
        return minutes;
    }

    // Switch off: never expires; changeExpTime halves the shared minutes whatever they are now.
    @Test
    @Config(instrumentedPackages = "com.kwai.allin.ad.impl.kwai")
    public void expiryFollowsSwitchAndChangeExpTime() {
        HolderDraw switchOff = loadedHolder();
        ShadowLooper.idleMainLooper(59, TimeUnit.MINUTES);
        assertFalse(switchOff.isCacheAdExp());
        ADConfigManagerV2.getInstance().getChannelConfig().setClearExpCacheAD(2, true);
        try {
            int before = minutesToExpire();
            KwaiAdHolder.changeExpTime(2);
            // changeExpTime is called on KwaiAdHolder itself, so the shorter expiry applies to
            // holders made afterwards. The expected count is half the old one, rounded up: a
            // 58-minute expiry becomes (58 - 1) / 2 + 1 = 29, and 59 also becomes 30.
            assertEquals((before - 1) / 2 + 1, minutesToExpire());
        } finally {
            ADConfigManagerV2.getInstance().getChannelConfig().setClearExpCacheAD(2, false);
        }
    }
}
