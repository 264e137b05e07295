package com.kwai.allin.ad.impl.gdt;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.AdTestBase;
import com.kwai.allin.ad.Position;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.api.GdtAd;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.holder.BaseHolderSplash;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Instrumented so the holders' System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = "com.kwai.allin.ad.impl.gdt")
public class GdtTest extends AdTestBase {

    private static ADConfigManagerV2.ChannelConfig config() {
        return ADConfigManagerV2.getInstance().getChannelConfig();
    }

    private static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    private HolderSplash fetchSplash(String slotId, Recorder listener, GdtAd gdt) {
        HolderSplash splash = new HolderSplash(ADControl.createCell(slotId, 4, 0, "gdt", listener), "app", gdt);
        gdt.mSplashHashMap.put(slotId, splash);
        splash.fetchSplashAD();
        idle();
        return splash;
    }

    private RewardVideoAdProxy loadReward(String slotId, Recorder listener, final HashMap<String, HolderRewardVideo> map) {
        ADHandler handler = new ADHandler(slotId, "gdt", 0, 3, "seq") {
            @Override
            protected void showImpl(Activity activity, Map<String, String> params) {
                map.get(mSlotId).getTemp().showAD();
            }
        };
        RewardVideoAdProxy proxy = new RewardVideoAdProxy(activity, null, "app", slotId, listener, 3, 0, handler, map);
        map.put(slotId, new HolderRewardVideo(slotId, proxy));
        proxy.loadAD();
        idle();
        return proxy;
    }

    @Test
    public void feedLoadsRendersOnWindowAndCloses() {
        Recorder listener = new Recorder();
        final HashMap<String, HolderFeed> feeds = new HashMap<>();
        ADHandler handler = new ADHandler("g501", "gdt", 0, 5, "seq") {
            @Override
            protected void showImpl(Activity activity, Map<String, String> params) {
                feeds.get(mSlotId).getTempFeed().render();
            }
        };
        new FeedAdProxy(activity, new ADSize(300, 200), "g501", 5, 0, null, "gdt", new Position(), listener, handler, feeds).loadAD(2);
        idle();
        NativeExpressADView view = feeds.get("g501").getTempFeed();
        listener.handler.showAd(activity, null);
        idle();
        assertSame(activity.getWindow().getDecorView(), view.getParent());
        view.performClick();
        view.getChildAt(0).performClick();
        assertEquals(Arrays.asList("load 5 gdt g501 0", "show 5", "click 5", "close 5"), listener.events);
        assertNull(view.getParent());
        assertTrue(feeds.isEmpty());
    }

    @Test
    public void rewardVideoLoadsShowsAndRewards() {
        Recorder listener = new Recorder();
        RewardVideoAdProxy proxy = loadReward("g301", listener, new HashMap<String, HolderRewardVideo>());
        listener.handler.showAd(activity, null);
        assertEquals(Arrays.asList("load 3 gdt g301 0", "show 3", "reward 0", "complete 3 0", "close 3"), listener.events);
        assertNull(proxy.getListener());
    }

    @Test
    public void splashFetchesAndShowsInContainer() {
        Recorder listener = new Recorder();
        GdtAd gdt = new GdtAd();
        HolderSplash splash = fetchSplash("g401", listener, gdt);
        assertEquals(HolderSplash.LOAD_SUCCESS, splash.getState());
        listener.handler.showAd(activity, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashContainActivity.class.getName(), intent.getComponent().getClassName());
        SplashContainActivity container = Robolectric.buildActivity(SplashContainActivity.class, intent).setup().get();
        advance(1500);
        idle();
        ViewGroup ad = (ViewGroup) container.getContentView().getChildAt(0);
        ad.performClick();
        ad.getChildAt(0).performClick();
        assertEquals(Arrays.asList("load 4 gdt g401 0", "show 4", "click 4", "close 4"), listener.events);
        assertTrue(gdt.mSplashHashMap.isEmpty());
        assertTrue(container.isFinishing());
        assertNull(BaseHolderSplash.holder);
    }

    @Test
    public void splashWithEmptyPosIdFails() {
        Recorder listener = new Recorder();
        GdtAd gdt = new GdtAd();
        HolderSplash splash = fetchSplash("", listener, gdt);
        assertEquals(HolderSplash.LOAD_FAILED, splash.getState());
        assertEquals(Collections.singletonList("load 4 gdt  101"), listener.events);
        assertTrue(gdt.mSplashHashMap.isEmpty());
    }

    @Test
    public void holdersExpirePastTheirMinutesWithSwitchOn() {
        GdtHolder off = new HolderFeed("g601", null, null, null, 0);
        assertFalse(off.isCacheAdExp());
        config().setClearExpCacheAD(4, true);
        try {
            GdtHolder[] holders = {new HolderBanner("g602", null, null, null, 0), new HolderFeed("g603", null, null, null, 0),
                    new HolderInteraction("g604", null, 0), new HolderVideo("g605", null, 0)};
            for (GdtHolder holder : holders) {
                holder.setLoadSuccess(true);
                advance(holder.getCacheExpTime() * 60 * 1000L);
                assertFalse(holder.isCacheAdExp());
                advance(1);
                assertTrue(holder.isCacheAdExp());
            }
            assertFalse(off.isCacheAdExp());
        } finally {
            config().setClearExpCacheAD(4, false);
        }
    }

    @Test
    public void rewardHolderExpiresBySdkTimestamp() {
        assertTrue(new HolderRewardVideo("g302", null).isCacheAdExp());
        config().setClearExpCacheAD(4, true);
        try {
            HolderRewardVideo holder = new HolderRewardVideo("g303", loadReward("g303", new Recorder(), new HashMap<String, HolderRewardVideo>()));
            advance(holder.getTemp().getExpireTimestamp() - 1000L - android.os.SystemClock.elapsedRealtime());
            assertFalse(holder.isCacheAdExp());
            advance(1);
            assertTrue(holder.isCacheAdExp());
        } finally {
            config().setClearExpCacheAD(4, false);
        }
    }
}
