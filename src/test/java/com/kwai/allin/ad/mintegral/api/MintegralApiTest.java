/*
 * Robolectric tests of MintegralApi, whose slot ids join two parts with ';' (as in "p;b1"). Each
 * test starts an api with an app id and a configured banner id, loads with a Recorder listener,
 * idles the looper and shows through the listener's handler. It then compares the recorded
 * "mintegral" events. Other tests cover start conditions, error codes, cache state from load to
 * show, which listener a cache hit answers, the reward proxies' shared listener map, and expiry
 * under the faked clock with the switch turned on by key 12.
 */
package com.kwai.allin.ad.mintegral.api;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.allin.ad.AdTestBase;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.mintegral.RewardHolder;
import com.kwai.allin.ad.mintegral.RewardVideoProxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MintegralApiTest extends AdTestBase {

    private MintegralApi started() {
        Param param = new Param();
        param.setAppId("118690");
        // Configures banner id "p;b1"; the error test shows that loadBanner loads the slot it is
        // asked for, not this configured one.
        param.setBannerId("p;b1");
        MintegralApi api = new MintegralApi();
        api.initParam(param);
        return api;
    }

    /**
     * Type 1 loads an interstitial, 2 a video, and any other value a reward video.
     */
    private List<String> loadAndShow(int type, String slotId) {
        MintegralApi api = started();
        Recorder r = new Recorder();
        if (type == 1) {
            api.loadInterstitial(0, slotId, null, r);
        } else if (type == 2) {
            api.loadVideo(0, slotId, null, r);
        } else {
            api.loadRewardVideo(0, slotId, null, r);
        }
        idle();
        r.handler.showAd(activity, null);
        idle();
        return r.events;
    }

    @Test
    public void startsOnceParamAndActivityAreKnown() {
        MintegralApi api = new MintegralApi();
        api.initWithActivity(activity);
        assertFalse(api.isInit());
        api.initParam(new Param());
        assertFalse(api.isInit());
        Param param = new Param();
        param.setAppId("118690");
        api.initParam(param);
        assertTrue(api.isInit());
    }

    // A launcher activity that starts the game's activity and finishes, in a device's order: the game's activity takes over.
    @Test
    public void startsWithTheGameActivityAfterTheLauncherFinishes() {
        activity.finish();
        controller.pause();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // The launcher is stopped and destroyed only after the game activity is set up, and
        // controller now points at the game activity; started() still initialises.
        controller.stop().destroy();
        controller = game;
        assertTrue(started().isInit());
    }

    @Test
    public void bannerShowsOnTheWindowClicksHidesAndDismisses() {
        MintegralApi api = started();
        Recorder r = new Recorder();
        api.loadBanner(0, "p;b1", null, r);
        idle();
        r.handler.showAd(activity, null);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View banner = decor.getChildAt(decor.getChildCount() - 1);
        // A click records "click 0" without hiding the banner; only setHidden changes isHidden,
        // and dismiss removes the view and records "close 0".
        banner.performClick();
        assertFalse(r.handler.isHidden());
        r.handler.setHidden(true);
        assertTrue(r.handler.isHidden());
        r.handler.dismiss();
        assertNull(banner.getParent());
        assertEquals(asList("load 0 mintegral p;b1 0", "show 0", "click 0", "close 0"), r.events);
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        assertEquals(asList("load 1 mintegral p;i1 0", "show 1", "close 1"), loadAndShow(1, "p;i1"));
    }

    @Test
    public void interstitialVideoPlaysToCompletion() {
        assertEquals(asList("load 2 mintegral p;v1 0", "show 2", "complete 2 0", "close 2"), loadAndShow(2, "p;v1"));
    }

    @Test
    public void rewardVideoPlaysThroughProxyToRewardAndClose() {
        assertEquals(asList("load 3 mintegral p;r1 0", "show 3", "complete 3 0", "reward 0", "close 3"), loadAndShow(3, "p;r1"));
    }

    @Test
    public void hasCacheSuccessFromLoadUntilShow() {
        MintegralApi api = started();
        Recorder r = new Recorder();
        api.loadInterstitial(0, "p;h1", null, r);
        // While the load is still pending there is no cache; after idle() there is; showing clears
        // it at once, without idle().
        assertFalse(api.hasCacheSuccess("p;h1", 1));
        idle();
        assertTrue(api.hasCacheSuccess("p;h1", 1));
        r.handler.showAd(activity, null);
        assertFalse(api.hasCacheSuccess("p;h1", 1));
    }

    @Test
    public void mistakesAreAnsweredWith102And106And101() {
        Recorder r = new Recorder();
        // An api that was never initialised answers 102 here (Pangolin answers 101 in that case),
        // as does an empty slot. A repeated video load while the first is loading gets 106, and
        // the first load's success arrives after idle(). The asked banner slot "p;" then fails
        // with 101.
        new MintegralApi().loadBanner(0, "p;e1", null, r);
        MintegralApi api = started();
        api.loadRewardVideo(0, "", null, r);
        api.loadVideo(3, "p;e1", null, r);
        api.loadVideo(3, "p;e1", null, r);
        // A banner loads the asked slot, not the configured one.
        api.loadBanner(0, "p;", null, r);
        idle();
        assertEquals(asList("load 0 mintegral p;e1 102", "load 3 mintegral null 102",
                "load 2 mintegral p;e1 106", "load 2 mintegral p;e1 0", "load 0 mintegral p; 101"), r.events);
    }

    @Test
    public void rewardLoadFailureLeavesTheSlotLoadable() {
        MintegralApi api = started();
        Recorder r = new Recorder();
        api.loadRewardVideo(0, "p;", null, r);
        idle();
        api.loadRewardVideo(0, "p;", null, r);
        idle();
        assertEquals(asList("load 3 mintegral p; 101", "load 3 mintegral p; 101"), r.events);
    }

    // The proxies' static map: one listener per slot, set on construction, dropped on close.
    @Test
    public void rewardProxyKeepsOneListenerPerSlotUntilClose() {
        MintegralApi api = started();
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        HashMap<String, RewardHolder> map = new HashMap<>();
        RewardVideoProxy pa = new RewardVideoProxy(activity, "p", "xa", api, "p;xa", a, 3, 0, null, map);
        RewardVideoProxy pb = new RewardVideoProxy(activity, "p", "xb", api, "p;xb", b, 3, 0, null, map);
        // Both proxies load into the same map; after pa is shown, its callbacks run without idle()
        // and pa's listener is gone, while pb still holds b as the second element of its listener
        // pair.
        pa.load();
        pb.load();
        idle();
        pa.show("r", "u");
        assertNull(pa.getListener());
        assertSame(b, pb.getListener().second);
        assertEquals(asList("load 3 mintegral p;xa 0", "show 3", "complete 3 0", "reward 0", "close 3"), a.events);
        assertEquals(asList("load 3 mintegral p;xb 0"), b.events);
    }

    // Cache hits answer at once; callFrom 3 keeps the stored listener, others take over the callbacks.
    @Test
    public void cacheHitsSwapListenerUnlessCallFrom3() {
        MintegralApi api = started();
        Recorder first = new Recorder();
        Recorder preload = new Recorder();
        Recorder game = new Recorder();
        api.loadRewardVideo(0, "p;c1", null, first);
        idle();
        api.loadRewardVideo(1, "p;c1", null, game);
        api.loadRewardVideo(3, "p;c1", null, preload);
        game.handler.showAd(activity, null);
        assertEquals(asList("load 3 mintegral p;c1 0", "show 3", "complete 3 0", "reward 0", "close 3"), game.events);
        assertEquals(asList("load 3 mintegral p;c1 0"), first.events);
        assertEquals(asList("load 3 mintegral p;c1 0"), preload.events);
        Recorder early = new Recorder();
        Recorder late = new Recorder();
        api.loadInterstitial(0, "p;c2", null, early);
        // A second interstitial load made while the first is still loading takes over: the later
        // listener is answered twice and the earlier one gets nothing.
        api.loadInterstitial(1, "p;c2", null, late);
        idle();
        assertEquals(asList("load 1 mintegral p;c2 0", "load 1 mintegral p;c2 0"), late.events);
        assertTrue(early.events.isEmpty());
        // A banner still loading is replaced by the next load, which alone is answered.
        Recorder earlyBanner = new Recorder();
        Recorder lateBanner = new Recorder();
        api.loadBanner(0, "p;c3", null, earlyBanner);
        api.loadBanner(1, "p;c3", null, lateBanner);
        idle();
        assertEquals(asList("load 0 mintegral p;c3 0"), lateBanner.events);
        assertTrue(earlyBanner.events.isEmpty());
    }

    // The holders read System.currentTimeMillis(), which Robolectric fakes only in instrumented packages.
    @Test
    @Config(instrumentedPackages = "com.kwai.allin.ad.mintegral")
    public void cachedAdsExpireOnlyWithTheSwitchOnAndTheClockPastExpiry() {
        MintegralApi api = started();
        Recorder r = new Recorder();
        api.loadRewardVideo(0, "p;x1", null, r);
        api.loadInterstitial(0, "p;x2", null, new Recorder());
        idle();
        // With the switch off, the interstitial is still cached 59 faked minutes after its load.
        ShadowLooper.idleMainLooper(59, TimeUnit.MINUTES);
        assertTrue(api.hasCacheSuccess("p;x2", 1));
        ADConfigManagerV2.ChannelConfig config = ADConfigManagerV2.getInstance().getChannelConfig();
        config.setClearExpCacheAD(12, true);
        try {
            api.loadVideo(0, "p;x3", null, new Recorder());
            idle();
            // With the switch on, the video just loaded is cached, while the reward video loaded
            // 59 minutes earlier is reported expired; showing it adds no event beyond its load.
            assertTrue(api.hasCacheSuccess("p;x3", 2));
            assertFalse(api.hasCacheSuccess("p;x1", 3));
            r.handler.showAd(activity, null);
            assertEquals(1, r.events.size());
        } finally {
            config.setClearExpCacheAD(12, false);
        }
    }
}
