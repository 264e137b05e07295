/*
 * Robolectric tests that take GdtAd through each ad type: load, idle the main looper, show through
 * the recorded handler, and compare the exact callback sequence. The expiry tests turn on the
 * channel-4 clear-expired switch and move Robolectric's clock. Each restores the switch in
 * finally, because ADConfigManagerV2 is one instance shared by every test in the process. Error
 * cases check which code each mistake gets and that draw loads are refused.
 */
package com.kwai.allin.ad.api;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.AdTestBase;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.holder.BaseHolderSplash;
import com.kwai.allin.ad.impl.gdt.GdtHolder;
import com.kwai.allin.ad.impl.gdt.HolderBanner;
import com.kwai.allin.ad.impl.gdt.HolderFeed;
import com.kwai.allin.ad.impl.gdt.HolderInteraction;
import com.kwai.allin.ad.impl.gdt.HolderVideo;
import com.qq.e.comm.managers.status.SDKStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Instrumented so the holders' System.currentTimeMillis follows Robolectric's clock.
@Config(instrumentedPackages = "com.kwai.allin.ad.impl.gdt")
public class GdtAdTest extends AdTestBase {

    /**
     * initParam with an app id is enough for isInit to turn true; no activity is needed.
     */
    private static GdtAd started() {
        Param param = new Param();
        param.setAppId("1101152570");
        GdtAd ad = new GdtAd();
        ad.initParam(param);
        return ad;
    }

    private static ADConfigManagerV2.ChannelConfig config() {
        return ADConfigManagerV2.getInstance().getChannelConfig();
    }

    /**
     * Banner and feed views are added to the decor view, so its last child is the newest ad.
     */
    private View lastOnWindow() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    @Test
    public void startsWithTheAppId() {
        assertFalse(new GdtAd().isInit());
        GdtAd ad = started();
        assertTrue(ad.isInit());
        assertEquals(SDKStatus.getSDKVersion(), ad.getSDKVersion());
    }

    @Test
    public void bannerShowsOnWindowClicksHidesClosesAndDismisses() {
        GdtAd ad = started();
        Recorder listener = new Recorder();
        ad.loadBanner(0, "g001", null, listener);
        idle();
        listener.handler.showAd(activity, null);
        ViewGroup view = (ViewGroup) lastOnWindow();
        // A click on the banner itself is reported as click 0.
        view.performClick();
        // Hiding adds no event to the list.
        listener.handler.setHidden(true);
        assertTrue(listener.handler.isHidden());
        // A click on the banner's first child detaches it and reports close 0.
        view.getChildAt(0).performClick();
        assertNull(view.getParent());
        // The same slot loads again once the first banner has closed.
        ad.loadBanner(0, "g001", null, listener);
        idle();
        listener.handler.showAd(activity, null);
        View second = lastOnWindow();
        // dismiss removes the view and reports close without a click.
        listener.handler.dismiss();
        assertNull(second.getParent());
        assertFalse(ad.hasCacheSuccess("g001", 0));
        assertEquals(Arrays.asList("load 0 gdt g001 0", "show 0", "click 0", "close 0",
                "load 0 gdt g001 0", "show 0", "close 0"), listener.events);
    }

    @Test
    public void interstitialShowsInDialogClicksAndCloses() {
        GdtAd ad = started();
        Recorder listener = new Recorder();
        ad.loadInterstitial(0, "g101", null, listener);
        idle();
        listener.handler.showAd(activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        // Dialog dismiss listeners run from a posted message, so close 1 appears only after idle.
        idle();
        assertEquals(Arrays.asList("load 1 gdt g101 0", "show 1", "click 1", "close 1"), listener.events);
        // The shown ad is used up, so the slot has nothing left to show.
        assertFalse(ad.showInterstitialAd("g101", activity));
    }

    @Test
    public void videoPlaysToTheEnd() {
        GdtAd ad = started();
        Recorder listener = new Recorder();
        ad.loadVideo(0, "g201", null, listener);
        idle();
        listener.handler.showAd(activity, null);
        // No idle follows showAd, so the whole play sequence is reported during the call.
        assertEquals(Arrays.asList("load 2 gdt g201 0", "show 2", "complete 2 0", "close 2"), listener.events);
    }

    @Test
    public void rewardVideoLoadsShowsAndRewards() {
        GdtAd ad = started();
        Recorder listener = new Recorder();
        ad.loadRewardVideo(0, "g301", null, listener);
        idle();
        listener.handler.showAd(activity, null);
        // This channel reports the reward before completion; the Kwai tests expect the opposite
        // order.
        assertEquals(Arrays.asList("load 3 gdt g301 0", "show 3", "reward 0", "complete 3 0", "close 3"), listener.events);
    }

    @Test
    public void splashFetchesAndShowsInContainer() {
        GdtAd ad = started();
        Recorder listener = new Recorder();
        // true means this channel loads splash ads through a cell.
        assertTrue(ad.loadAd("g401", 4, ADControl.createCell("g401", 4, 0, "gdt", listener)));
        idle();
        assertTrue(ad.hasCacheSuccess("g401", 4));
        listener.handler.showAd(activity, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashContainActivity.class.getName(), intent.getComponent().getClassName());
        // The container is built from the started intent and takes the static holder set by the
        // show.
        SplashContainActivity container = Robolectric.buildActivity(SplashContainActivity.class, intent).setup().get();
        // The looper is advanced 1.5 s so the splash's delayed work runs before its view is read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        ViewGroup splash = (ViewGroup) container.getContentView().getChildAt(0);
        splash.performClick();
        // The splash's first child closes it.
        splash.getChildAt(0).performClick();
        assertEquals(Arrays.asList("load 4 gdt g401 0", "show 4", "click 4", "close 4"), listener.events);
        // Closing empties the splash map, finishes the container and clears the static holder.
        assertTrue(ad.mSplashHashMap.isEmpty());
        assertTrue(container.isFinishing());
        assertNull(BaseHolderSplash.holder);
    }

    @Test
    public void splashWithEmptyPosIdFails() {
        GdtAd ad = started();
        Recorder listener = new Recorder();
        ad.loadAd("", 4, ADControl.createCell("", 4, 0, "gdt", listener));
        idle();
        // The two spaces come from the empty slot id. The splash path answers 101 and stores
        // nothing.
        assertEquals(Collections.singletonList("load 4 gdt  101"), listener.events);
        assertTrue(ad.mSplashHashMap.isEmpty());
    }

    @Test
    public void feedRendersOnWindowClicksHidesAndDismisses() {
        GdtAd ad = started();
        Recorder listener = new Recorder();
        assertTrue(ad.loadAd("g501", 5, ADControl.createCell("g501", 5, 0, "gdt", listener)));
        idle();
        listener.handler.showAd(activity, null);
        idle();
        View view = lastOnWindow();
        view.performClick();
        listener.handler.setHidden(true);
        assertTrue(listener.handler.isHidden());
        listener.handler.dismiss();
        assertNull(view.getParent());
        assertFalse(ad.hasCacheSuccess("g501", 5));
        assertEquals(Arrays.asList("load 5 gdt g501 0", "show 5", "click 5", "close 5"), listener.events);
    }

    @Test
    public void mistakesAnswer102And106And101AndDrawIsNotServed() {
        Recorder listener = new Recorder();
        GdtAd ad = started();
        // An empty slot id is answered 102, and the recorded slot is null rather than "".
        ad.loadRewardVideo(0, "", null, listener);
        ad.loadInterstitial(0, "g102", null, listener);
        // A repeat while the first load is in flight is answered 106 at once, ahead of the first
        // load's success.
        ad.loadInterstitial(0, "g102", null, listener);
        idle();
        // An instance that was never given parameters answers 101 without waiting for the looper.
        new GdtAd().loadVideo(0, "g202", null, listener);
        // Draw (type 6) returns false and produces no callback.
        assertFalse(ad.loadAd("g601", 6, ADControl.createCell("g601", 6, 0, "gdt", listener)));
        assertEquals(Arrays.asList("load 3 gdt null 102", "load 1 gdt g102 106", "load 1 gdt g102 0", "load 2 gdt g202 101"), listener.events);
    }

    @Test
    public void cacheHitSwapsListenerUnlessCallFrom3() {
        GdtAd ad = started();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder third = new Recorder();
        ad.loadVideo(0, "g203", null, first);
        idle();
        // A cache hit with call source 1 is answered at once, and the cached ad's later callbacks
        // go to this listener.
        ad.loadVideo(1, "g203", null, second);
        // Call source 3 also gets an immediate answer and a handler but does not take over the
        // callbacks, so the show started from third's handler reports to second.
        ad.loadVideo(3, "g203", null, third);
        third.handler.showAd(activity, null);
        assertEquals(Arrays.asList("load 2 gdt g203 0"), first.events);
        assertEquals(Arrays.asList("load 2 gdt g203 0", "show 2", "complete 2 0", "close 2"), second.events);
        assertEquals(Arrays.asList("load 2 gdt g203 0"), third.events);
    }

    @Test
    public void hasCacheSuccessFollowsTheHoldersExpiry() {
        // Channel code 4 is the clear-expired switch these holders read.
        config().setClearExpCacheAD(4, true);
        try {
            GdtAd ad = started();
            ad.loadRewardVideo(0, "g302", null, new Recorder());
            ad.loadBanner(0, "g002", null, new Recorder());
            idle();
            assertTrue(ad.hasCacheSuccess("g302", 3) && ad.hasCacheSuccess("g002", 0));
            // The reward video's SDK timestamp ends at 30 minutes; the banner holder keeps 43.
            ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
            assertFalse(ad.hasCacheSuccess("g302", 3));
            assertTrue(ad.hasCacheSuccess("g002", 0));
        } finally {
            config().setClearExpCacheAD(4, false);
        }
    }

    @Test
    public void holdersExpirePastTheirMinutesWithSwitchOn() {
        // This holder reads the switch while it is off.
        GdtHolder off = new HolderFeed("g601", null, null, null, 0);
        assertFalse(off.isCacheAdExp());
        config().setClearExpCacheAD(4, true);
        try {
            GdtHolder[] holders = {new HolderBanner("g602", null, null, null, 0), new HolderFeed("g603", null, null, null, 0),
                    new HolderInteraction("g604", null, 0), new HolderVideo("g605", null, 0)};
            for (GdtHolder holder : holders) {
                holder.setLoadSuccess(true);
                // Exactly the holder's limit is not yet expired because the check is strict. For
                // the 43-minute banner this is 2,580,000 ms.
                ShadowSystemClock.advanceBy(Duration.ofMillis(holder.getCacheExpTime() * 60 * 1000L));
                assertFalse(holder.isCacheAdExp());
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                assertTrue(holder.isCacheAdExp());
            }
            // The holder that answered while the switch was off still answers false after the
            // switch is on and the clock has moved past every limit.
            assertFalse(off.isCacheAdExp());
        } finally {
            config().setClearExpCacheAD(4, false);
        }
    }
}
