/*
 * Robolectric tests for KwaiAd, the channel with code 2 in the channel config. Besides load, show
 * and close flows, they read private holder maps by reflection to reach the SDK ad objects. They
 * then fire those objects' interaction listeners directly to check that completion is reported
 * once whether a play is skipped, ends or fails. Other tests cover unsupported types, loads
 * without a listener, error-code mapping, cache handover by call source and expiry on
 * Robolectric's clock.
 */
package com.kwai.allin.ad.api;

import android.app.Dialog;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd.FullScreenVideoAdInteractionListener;
import com.kwad.sdk.api.KsRewardVideoAd.RewardAdInteractionListener;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.AdTestBase;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.activity.DrawAdDialog;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.impl.kwai.HolderRewardVideo;
import com.kwai.allin.ad.impl.kwai.HolderVideo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class KwaiAdTest extends AdTestBase {

    private KwaiAd startedKwai() {
        Param param = new Param();
        param.setAppId("90001");
        KwaiAd ad = new KwaiAd();
        ad.initParam(param);
        return ad;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField does not search superclasses, so the name must be declared on the
        // object's exact runtime class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Object holder(KwaiAd ad, String map, String slotId) throws Exception {
        // map names a private map field of KwaiAd, and slotId is its key.
        return ((Map<?, ?>) field(ad, map)).get(slotId);
    }

    @Test
    public void startsOnTheAppContext() {
        assertFalse(new KwaiAd().isInit());
        KwaiAd ad = startedKwai();
        ad.initWithActivity(activity);
        assertTrue(ad.isInit());
        // The SDK holds the application context, not the activity passed to initWithActivity.
        assertSame(RuntimeEnvironment.getApplication(), KsAdSDK.getContext());
        assertEquals(KsAdSDK.getSDKVersion(), ad.getSDKVersion());
    }

    @Test
    public void fullScreenVideoShowsWithSceneAndSkip() {
        KwaiAd ad = startedKwai();
        Recorder listener = new Recorder();
        ad.loadVideo(0, "4501", null, listener);
        idle();
        Map<String, String> params = new HashMap<>();
        params.put("scene", "level_end");
        params.put("skip_video", "true");
        // skip_video turns the completion code from 0 into 104. The scene value adds no event.
        listener.handler.showAd(activity, params);
        idle();
        assertEquals(Arrays.asList("load 2 kwai 4501 0", "show 2", "complete 2 104", "close 2"), listener.events);
    }

    @Test
    public void rewardVideoLoadsShowsAndRewards() {
        KwaiAd ad = startedKwai();
        Recorder listener = new Recorder();
        ad.loadRewardVideo(0, "456", null, listener);
        idle();
        listener.handler.showAd(activity, null);
        idle();
        // This channel reports completion before the reward; the Gdt test expects the opposite
        // order.
        assertEquals(Arrays.asList("load 3 kwai 456 0", "show 3", "complete 3 0", "reward 0", "close 3"), listener.events);
    }

    @Test
    public void feedShowsOnTheWindowHidesAndDismisses() {
        KwaiAd ad = startedKwai();
        Recorder listener = new Recorder();
        assertTrue(ad.loadAd("4601", 5, ADControl.createCell("4601", 5, 0, "kwai", listener)));
        idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The count is taken before the show, so the new ad view sits at index before.
        int before = decor.getChildCount();
        listener.handler.showAd(activity, null);
        idle();
        View adView = decor.getChildAt(before);
        adView.performClick();
        listener.handler.setHidden(true);
        assertTrue(listener.handler.isHidden());
        // setHidden(true) leaves the view attached and makes it GONE.
        assertEquals(View.GONE, adView.getVisibility());
        listener.handler.dismiss();
        assertNull(adView.getParent());
        assertEquals(Arrays.asList("load 5 kwai 4601 0", "show 5", "click 5", "close 5"), listener.events);
    }

    @Test
    public void drawShowsInDialogAndClosesOnDismiss() {
        KwaiAd ad = startedKwai();
        Recorder listener = new Recorder();
        ADCell cell = ADControl.createCell("4701", 6, 0, "kwai", listener);
        // The draw request count travels in the cell's params, which loadAd reads.
        cell.setParams(Collections.<String, Object>singletonMap("request_draw_num", 2));
        ad.loadAd("4701", 6, cell);
        idle();
        listener.handler.showAd(activity, null);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DrawAdDialog);
        dialog.dismiss();
        idle();
        // A draw dialog reports close when it is dismissed, with no click needed.
        assertEquals(Arrays.asList("load 6 kwai 4701 0", "show 6", "close 6"), listener.events);
    }

    @Test
    public void bannerAndInterstitialAreUnsupported() {
        Recorder listener = new Recorder();
        KwaiAd ad = startedKwai();
        ad.loadBanner(0, "4801", null, listener);
        ad.loadInterstitial(0, "4802", null, listener);
        // Both unsupported types are answered 103 during the call, and neither answer carries a
        // handler.
        assertEquals(Arrays.asList("load 0 kwai 4801 103", "load 1 kwai 4802 103"), listener.events);
        assertNull(listener.handler);
    }

    @Test
    public void badSlotRepeatLoadAndNotStartedAreAnswered() {
        KwaiAd ad = startedKwai();
        Recorder listener = new Recorder();
        ad.loadVideo(0, "abc", null, listener);
        ad.loadVideo(0, "5001", null, listener);
        ad.loadVideo(0, "5001", null, listener);
        idle();
        new KwaiAd().loadVideo(0, "5002", null, listener);
        startedKwai().loadVideo(0, "5002", null, listener);
        new KwaiAd().loadRewardVideo(0, "5003", null, listener);
        startedKwai().loadRewardVideo(0, "5003", null, listener);
        idle();
        // Immediate answers come in call order: a bad slot, a repeat and a never-started instance.
        // Successful loads arrive only after idle, which is why the 5002 and 5003 successes come
        // last.
        assertEquals(Arrays.asList("load 2 kwai abc 102", "load 2 kwai 5001 106", "load 2 kwai 5001 0",
                "load 2 kwai 5002 101", "load 3 kwai 5003 101", "load 2 kwai 5002 0", "load 3 kwai 5003 0"),
                listener.events);
    }

    // A load without a listener still caches its ad or frees its slot.
    @Test
    public void loadsWithoutListenerCacheOrFreeTheSlot() {
        KwaiAd ad = startedKwai();
        ad.loadVideo(0, "5101", null, null);
        // The slot "0" load fails with nobody to tell. The uninitialised instance's feed load
        // below must also run without a listener.
        ad.loadVideo(0, "0", null, null);
        new KwaiAd().loadAd("5102", 5, ADControl.createCell("5102", 5, 0, "kwai", null));
        idle();
        assertTrue(ad.hasCacheSuccess("5101", 2));
        Recorder listener = new Recorder();
        ad.loadVideo(0, "0", null, listener);
        idle();
        // The later load of "0" gets 101, not 106, which shows the failed listener-less load freed
        // its slot.
        assertEquals(Collections.singletonList("load 2 kwai 0 101"), listener.events);
    }

    @Test
    @Config(instrumentedPackages = "com.kwai.allin.ad.impl.kwai")
    public void hasCacheSuccessDropsExpiredAds() {
        ADConfigManagerV2.getInstance().getChannelConfig().setClearExpCacheAD(2, true);
        try {
            KwaiAd ad = startedKwai();
            ad.loadRewardVideo(0, "4901", null, new Recorder());
            idle();
            assertTrue(ad.hasCacheSuccess("4901", 3));
            // After 59 minutes with the switch on, hasCacheSuccess no longer reports the ad.
            ShadowLooper.idleMainLooper(59, TimeUnit.MINUTES);
            assertFalse(ad.hasCacheSuccess("4901", 3));
        } finally {
            ADConfigManagerV2.getInstance().getChannelConfig().setClearExpCacheAD(2, false);
        }
    }

    @Test
    public void convertSDKErrorCodeMapsOnly101With40001() {
        KwaiAd ad = new KwaiAd();
        // Only code 101 with this message becomes 107 with the library's message. A different code
        // or message passes through unchanged.
        assertEquals(Pair.create(107, ADCode.code2msg(107)), ad.convertSDKErrorCode(101, "40001-x"));
        assertEquals(Pair.create(102, "40001-x"), ad.convertSDKErrorCode(102, "40001-x"));
        assertEquals(Pair.create(101, "50001"), ad.convertSDKErrorCode(101, "50001"));
    }

    @Test
    public void playsReportCompletionOnce() throws Exception {
        KwaiAd ad = startedKwai();
        Recorder skipped = new Recorder();
        Recorder failed = new Recorder();
        Recorder rewardFailed = new Recorder();
        ad.loadVideo(0, "5201", null, skipped);
        ad.loadVideo(0, "5202", null, failed);
        ad.loadRewardVideo(0, "5203", null, rewardFailed);
        idle();
        // getTemp returns the SDK ad object, whose listener field is set once showAd has run.
        Object skippedAd = ((HolderVideo) holder(ad, "mVideoMap", "5201")).getTemp();
        Object failedAd = ((HolderVideo) holder(ad, "mVideoMap", "5202")).getTemp();
        Object rewardAd = ((HolderRewardVideo) holder(ad, "mRewardMap", "5203")).getTemp();
        skipped.handler.showAd(activity, Collections.singletonMap("skip_video", "true"));
        failed.handler.showAd(activity, null);
        rewardFailed.handler.showAd(activity, null);
        ((FullScreenVideoAdInteractionListener) field(failedAd, "listener")).onVideoPlayError(1, 2);
        ((RewardAdInteractionListener) field(rewardAd, "listener")).onVideoPlayError(1, 2);
        idle();
        FullScreenVideoAdInteractionListener afterSkip = (FullScreenVideoAdInteractionListener) field(skippedAd, "listener");
        afterSkip.onVideoPlayEnd();
        // After a skip, a later end or error adds no second completion.
        afterSkip.onVideoPlayError(1, 2);
        assertEquals(Arrays.asList("load 2 kwai 5201 0", "show 2", "complete 2 104", "close 2"), skipped.events);
        assertEquals(Arrays.asList("load 2 kwai 5202 0", "complete 2 101", "show 2", "close 2"), failed.events);
        // A failed reward video still pays the reward when it closes.
        assertEquals(Arrays.asList("load 3 kwai 5203 0", "complete 3 101", "show 3", "reward 0", "close 3"), rewardFailed.events);
    }

    @Test
    public void cacheHitSwapsListenerUnlessCallFrom3() {
        KwaiAd ad = startedKwai();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder third = new Recorder();
        ad.loadVideo(0, "5101", null, first);
        idle();
        ad.loadVideo(1, "5101", null, second);
        ad.loadVideo(3, "5101", null, third);
        // The cache hit with call source 3 is answered without idle.
        assertEquals(Arrays.asList("load 2 kwai 5101 0"), third.events);
        third.handler.showAd(activity, null);
        idle();
        assertEquals(Arrays.asList("load 2 kwai 5101 0"), first.events);
        assertEquals(Arrays.asList("load 2 kwai 5101 0", "show 2", "complete 2 0", "close 2"), second.events);
    }
}
