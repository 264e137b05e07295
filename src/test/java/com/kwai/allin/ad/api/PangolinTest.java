/*
 * Robolectric tests that drive the Pangolin ad channel end to end through the same steps each
 * time. A test starts an instance, loads one ad type with a Recorder listener and runs the main
 * looper with idle(). It then shows the ad through the listener's handler and compares the
 * recorded event strings. A load event reads like "load 3 bytedance p1 0", where the type number
 * follows the load method (0 banner, 1 interstitial, 2 video, 3 reward video, 5 feed, 6 draw) and
 * the last number is 0 on success. Helpers find the shown view in the window's decor view or in
 * Robolectric's latest dialog so it can be clicked. Tests that turn on the channel-config expiry
 * switch turn it off again in finally, because getInstance() hands every test the same config.
 */
package com.kwai.allin.ad.api;

import android.Manifest;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.AdTestBase;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Position;
import com.kwai.allin.ad.config.ADConfigManagerV2;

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
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PangolinTest extends AdTestBase {

    /**
     * Sets the interact size as well as the app id because without it loadInterstitial throws
     * ArithmeticException (see interstitialWithoutSizeThrowsAndLeavesTheSlotFree); the banner size
     * is set here but the banner layout test shows the drawn size comes from the decor view and
     * Position.
     */
    private Pangolin started() {
        Param param = new Param();
        param.setAppId("5001");
        param.bannerWidth = 200;
        param.bannerHeight = 50;
        param.setInteractWidth(600);
        param.setInteractHeight(900);
        Pangolin ad = new Pangolin();
        ad.initParam(param);
        return ad;
    }

    /**
     * Goes through ADControl.createCell so per-load params such as "position" or
     * "request_draw_num" can be attached before the generic loadAd(slotId, type, cell); idling
     * before returning lets the asynchronous load report, so the listener's handler is set when
     * the load succeeded.
     */
    private Recorder loadAd(Pangolin ad, String slotId, int type, Map<String, Object> params) {
        Recorder listener = new Recorder();
        ADCell cell = ADControl.createCell(slotId, type, 0, "bytedance", listener);
        cell.setParams(params);
        ad.loadAd(slotId, type, cell);
        idle();
        return listener;
    }

    /**
     * Banner and feed views are added as the newest child of the decor view, so the last child is
     * the one just shown.
     */
    private View bannerView() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    /**
     * Interstitial and draw ads show in a dialog whose content frame holds the ad view as its
     * first child: the click records "click", the dismiss records "close", and idle() delivers any
     * callbacks posted to the looper.
     */
    private static void clickDialogAdAndDismiss() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        idle();
    }

    /**
     * Reads the private static sWriteExternal of TTAdSdk by reflection, because the test needs the
     * flag that the start passed to the SDK and there is no getter for it.
     */
    private static boolean writeAnswer() throws Exception {
        Field field = TTAdSdk.class.getDeclaredField("sWriteExternal");
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    @Test
    public void startsWithAppIdAndAsksWritePermissionOfMainActivity() throws Exception {
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(write, true);
        Pangolin ad = new Pangolin();
        ad.onAppCreate(RuntimeEnvironment.getApplication());
        Recorder listener = new Recorder();
        // Loading before initParam is answered with 101 at once, which is the first recorded
        // event.
        ad.loadRewardVideo(0, "p1", null, listener);
        Param param = new Param();
        param.setAppId("5001");
        ad.initParam(param);
        // The first start ran while WRITE_EXTERNAL_STORAGE was not granted, so the flag is false
        // and the permission was asked for from the current activity.
        assertFalse(writeAnswer());
        assertEquals(write, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
        ad.loadRewardVideo(0, "p1", null, listener);
        idle();
        // A fresh start after the grant passes true; the second load, made once the permission was
        // granted, succeeds with code 0.
        started();
        assertTrue(writeAnswer());
        assertEquals(Arrays.asList("load 3 bytedance p1 101", "load 3 bytedance p1 0"), listener.events);
    }

    @Test
    public void bannerShowsOnWindowClicksHidesDismissesAndDislikes() {
        Pangolin ad = started();
        Recorder listener = new Recorder();
        ad.loadBanner(0, "b1", null, listener);
        idle();
        listener.handler.showAd(activity, null);
        idle();
        View view = bannerView();
        view.performClick();
        listener.handler.setHidden(true);
        assertTrue(listener.handler.isHidden());
        listener.handler.dismiss();
        assertNull(view.getParent());
        listener.handler.showAd(activity, null);
        idle();
        ((ViewGroup) view).getChildAt(0).performClick();
        assertNull(view.getParent());
        assertFalse(ad.hasCacheSuccess("b1", 0));
        assertEquals(Arrays.asList("load 0 bytedance b1 0", "show 0", "click 0", "close 0", "show 0", "close 0"), listener.events);
    }

    @Test
    public void bannerLayoutFollowsPosition() {
        Pangolin ad = started();
        Position fit = new Position();
        fit.needFit();
        fit.gravity = Gravity.BOTTOM;
        fit.setMargins(10, 0, 10, 5);
        loadAd(ad, "b2", 0, Collections.<String, Object>singletonMap("position", fit)).handler.showAd(activity, null);
        idle();
        View decor = activity.getWindow().getDecorView();
        // Width is the smaller decor side minus the left and right margins (10 + 10), and height
        // is a quarter of it; for a 480 x 800 decor that is 460 x 115. Gravity BOTTOM gets LEFT
        // added, and the left and bottom margins are kept.
        int maxW = Math.min(decor.getWidth(), decor.getHeight()) - 20;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerView().getLayoutParams();
        assertEquals(Arrays.asList(maxW, maxW / 4, Gravity.BOTTOM | Gravity.LEFT, 10, 5),
                Arrays.asList(lp.width, lp.height, lp.gravity, lp.leftMargin, lp.bottomMargin));
        // When Position wraps the caller's own LayoutParams, the banner uses that same object: its
        // 100 x 40 size is kept, but the margins of 9 are overwritten by the Position's 1, 2, 3,
        // 4.
        FrameLayout.LayoutParams own = new FrameLayout.LayoutParams(100, 40, Gravity.TOP);
        own.setMargins(9, 9, 9, 9);
        Position caller = new Position(own);
        caller.setMargins(1, 2, 3, 4);
        loadAd(ad, "b3", 0, Collections.<String, Object>singletonMap("position", caller)).handler.showAd(activity, null);
        idle();
        assertSame(own, bannerView().getLayoutParams());
        assertEquals(Arrays.asList(100, 40, 1, 2, 3, 4), Arrays.asList(own.width, own.height,
                own.leftMargin, own.topMargin, own.rightMargin, own.bottomMargin));
    }

    @Test
    public void interstitialShowsInDialogClicksAndCloses() {
        Pangolin ad = started();
        Recorder listener = new Recorder();
        ad.loadInterstitial(0, "i1", null, listener);
        idle();
        listener.handler.showAd(activity, null);
        idle();
        clickDialogAdAndDismiss();
        assertEquals(Arrays.asList("load 1 bytedance i1 0", "show 1", "click 1", "close 1"), listener.events);
    }

    @Test
    public void videoPlaysToTheEnd() {
        Pangolin ad = started();
        Recorder listener = new Recorder();
        ad.loadVideo(0, "v1", null, listener);
        // A video records no click; playback runs to the end on its own, giving "complete 2 0" and
        // then "close 2".
        idle();
        listener.handler.showAd(activity, null);
        idle();
        assertEquals(Arrays.asList("load 2 bytedance v1 0", "show 2", "complete 2 0", "close 2"), listener.events);
    }

    @Test
    public void rewardVideoPlaysAndRewards() {
        Pangolin ad = started();
        Recorder listener = new Recorder();
        ad.loadRewardVideo(0, "r1", null, listener);
        idle();
        listener.handler.showAd(activity, null);
        idle();
        // The reward event comes after completion and before close.
        assertEquals(Arrays.asList("load 3 bytedance r1 0", "show 3", "complete 3 0", "reward 0", "close 3"), listener.events);
    }

    @Test
    public void feedShowsOnWindowClicksAndDismisses() {
        Recorder listener = loadAd(started(), "f1", 5, null);
        listener.handler.showAd(activity, null);
        idle();
        View view = bannerView();
        view.performClick();
        listener.handler.dismiss();
        assertNull(view.getParent());
        assertEquals(Arrays.asList("load 5 bytedance f1 0", "show 5", "click 5", "close 5"), listener.events);
    }

    @Test
    public void drawAsksForTwoAndShowsFirstInDialog() {
        // Asks for two draw ads through the "request_draw_num" param; only one show and one close
        // follow, with the ad shown in a dialog.
        Recorder listener = loadAd(started(), "d1", 6, Collections.<String, Object>singletonMap("request_draw_num", 2));
        listener.handler.showAd(activity, null);
        idle();
        clickDialogAdAndDismiss();
        assertEquals(Arrays.asList("load 6 bytedance d1 0", "show 6", "click 6", "close 6"), listener.events);
    }

    @Test
    public void mistakesAnswer102And106And101() {
        Pangolin ad = started();
        Recorder listener = new Recorder();
        ad.loadRewardVideo(0, "", null, listener);
        ad.loadBanner(0, "b4", null, listener);
        ad.loadBanner(0, "b4", null, listener);
        ad.loadInterstitial(0, "i4", null, listener);
        ad.loadInterstitial(0, "i4", null, listener);
        new Pangolin().loadVideo(0, "v2", null, listener);
        idle();
        assertEquals(Arrays.asList("load 3 bytedance null 102", "load 0 bytedance b4 106", "load 1 bytedance i4 106",
                "load 2 bytedance v2 101", "load 0 bytedance b4 0", "load 1 bytedance i4 0"), listener.events);
    }

    @Test
    public void interstitialWithoutSizeThrowsAndLeavesTheSlotFree() {
        Param param = new Param();
        param.setAppId("5001");
        Pangolin ad = new Pangolin();
        ad.initParam(param);
        Recorder listener = new Recorder();
        assertThrows(ArithmeticException.class, () -> ad.loadInterstitial(0, "i5", null, listener));
        Map<String, Object> size = new HashMap<>();
        size.put("expectWidth", 600);
        size.put("expectHeight", 900);
        ad.loadInterstitial(0, "i5", size, listener);
        idle();
        assertEquals(Collections.singletonList("load 1 bytedance i5 0"), listener.events);
    }

    @Test
    public void cacheHitKeepsListenerOnlyForCallFrom3() {
        Pangolin ad = started();
        Recorder first = new Recorder();
        Recorder again = new Recorder();
        ad.loadRewardVideo(0, "r2", null, first);
        idle();
        ad.loadRewardVideo(3, "r2", null, again);
        again.handler.showAd(activity, null);
        idle();
        assertEquals(Arrays.asList("load 3 bytedance r2 0", "show 3", "complete 3 0", "reward 0", "close 3"), first.events);
        assertEquals(Collections.singletonList("load 3 bytedance r2 0"), again.events);
        Recorder other = new Recorder();
        ad.loadVideo(0, "v3", null, first);
        idle();
        ad.loadVideo(1, "v3", null, other);
        other.handler.showAd(activity, null);
        idle();
        assertEquals(Arrays.asList("load 2 bytedance v3 0", "show 2", "complete 2 0", "close 2"), other.events);
        assertEquals(6, first.events.size());
    }

    @Test
    @Config(instrumentedPackages = "com.kwai.allin.ad.impl.pangolin")
    public void hasCacheSuccessUntilExpiredWhenSwitchOn() {
        Pangolin ad = started();
        ad.loadRewardVideo(0, "r3", null, new Recorder());
        ad.loadVideo(0, "v4", null, new Recorder());
        idle();
        assertTrue(ad.hasCacheSuccess("r3", 3));
        assertTrue(ad.hasCacheSuccess("", 3));
        assertFalse(ad.hasCacheSuccess("r3", 2));
        ADConfigManagerV2.ChannelConfig config = ADConfigManagerV2.getInstance().getChannelConfig();
        // With the switch on, the video loaded earlier is still cached, and after 59 faked minutes
        // it is reported as gone.
        config.setClearExpCacheAD(3, true);
        try {
            assertTrue(ad.hasCacheSuccess("v4", 2));
            ShadowLooper.idleMainLooper(59, TimeUnit.MINUTES);
            assertFalse(ad.hasCacheSuccess("v4", 2));
        } finally {
            config.setClearExpCacheAD(3, false);
        }
    }

    @Test
    public void convertsSdkCodeMinus2To107() {
        Pangolin ad = new Pangolin();
        assertEquals(107, (int) ad.convertSDKErrorCode(-2, "x").first);
        assertEquals(5, (int) ad.convertSDKErrorCode(5, "x").first);
    }
}
