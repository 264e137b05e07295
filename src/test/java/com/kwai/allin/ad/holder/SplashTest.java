/*
 * Robolectric tests of splash ads (type 4) for the Kwai, Pangolin and Mintegral channels, all
 * loaded through ADControl cells. A cell may carry "just_load" so the ad is only cached. A load
 * that shows a splash starts SplashContainActivity, which the tests build from that started
 * intent. The container reads the loaded ad from the static BaseHolderSplash.holder and clears it
 * when the splash closes. Tests that change the saved orientation preference, the logo flag or the
 * expiry switches restore them in finally.
 */
package com.kwai.allin.ad.holder;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.AdTestBase;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.api.KwaiAd;
import com.kwai.allin.ad.api.Pangolin;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.mintegral.api.MintegralApi;
import com.kwai.allin.ad.view.SplashLogoLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The holders' expiry reads System.currentTimeMillis(), which Robolectric fakes only in instrumented classes.
@Config(instrumentedPackages = "com.kwai.allin.ad.holder.BaseHolderSplash")
public class SplashTest extends AdTestBase {
    /**
     * Shared-preference key; firstStartLoadsNoSplash shows that while its value is empty no splash
     * is loaded, and the test base leaves it non-empty.
     */
    private static final String ORIENTATION = "config_splash_orientation";

    private static Param param() {
        Param param = new Param();
        param.setAppId("90001");
        param.appKey = "key";
        return param;
    }

    private static KwaiAd kwai() {
        KwaiAd ad = new KwaiAd();
        ad.initParam(param());
        return ad;
    }

    private static Pangolin pangolin() {
        Pangolin ad = new Pangolin();
        ad.initParam(param());
        return ad;
    }

    /**
     * The channel string is left empty, yet the recorded events still name the SDK's channel.
     */
    private static ADCell cell(String slotId, Recorder listener, boolean justLoad) {
        ADCell cell = ADControl.createCell(slotId, 4, 0, "", listener);
        if (justLoad) {
            cell.setParams(Collections.<String, Object>singletonMap("just_load", true));
        }
        return cell;
    }

    /**
     * Checks that the activity started the container and builds it from that same intent, so the
     * container finds the holder the load just set.
     */
    private ActivityController<SplashContainActivity> container() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashContainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashContainActivity.class, intent).setup();
    }

    @Test
    public void kwaiSplashShowsInContainerAndClosesOnSkip() {
        KwaiAd ad = kwai();
        Recorder listener = new Recorder();
        ad.loadAd("7001", 4, cell("7001", listener, false));
        idle();
        listener.handler.showAd(activity, null);
        SplashContainActivity c = container().get();
        ViewGroup adView = (ViewGroup) ((ViewGroup) c.getWindow().getDecorView()).getChildAt(0);
        // Clicking the first child of the Kwai ad view closes the splash; no "show" is recorded in
        // this flow.
        adView.getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList("load 4 kwai 7001 0", "close 4"), listener.events);
        assertTrue(c.isFinishing());
    }

    private void bytedanceSplash(String slotId, boolean logo) {
        Recorder listener = new Recorder();
        pangolin().loadAd(slotId, 4, cell(slotId, listener, false));
        idle();
        // Resumed again, as on a return from the background, the container shows the same ad.
        SplashContainActivity c = container().pause().resume().get();
        assertEquals(1, c.getContentView().getChildCount());
        assertEquals(logo, c.getContentView().getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) c.getContentView().getChildAt(0)).getChildAt(1) instanceof SplashLogoLayout);
        // Five faked seconds let the splash end on its own: "show" and "close" are recorded, the
        // container finishes and the static holder is cleared.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("load 4 bytedance " + slotId + " 0", "show 4", "close 4"), listener.events);
        assertTrue(c.isFinishing());
        assertNull(BaseHolderSplash.holder);
    }

    @Test
    public void bytedanceSplashShowsAtLoadWithAndWithoutLogo() {
        bytedanceSplash("7101", false);
        ADExposeLimitManager.getInstance().setSplashShowLogo(true);
        try {
            bytedanceSplash("7102", true);
        } finally {
            ADExposeLimitManager.getInstance().setSplashShowLogo(false);
        }
    }

    @Test
    public void mintegralSplashStartOpensNoContainer() {
        MintegralApi api = new MintegralApi();
        api.initParam(param());
        Recorder listener = new Recorder();
        assertTrue(api.loadAd("7201;7202", 4, cell("7201;7202", listener, false)));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(listener.events.isEmpty());
    }

    @Test
    public void firstStartLoadsNoSplash() {
        Context app = LifeUtil.getInstance().getAppContext();
        String saved = AppUtil.getSP(app, ORIENTATION);
        assertFalse(saved.isEmpty());
        AppUtil.putSP(app, ORIENTATION, "");
        try {
            Recorder listener = new Recorder();
            KwaiAd kwai = kwai();
            Pangolin pangolin = pangolin();
            kwai.loadAd("7301", 4, cell("7301", listener, false));
            pangolin.loadAd("7301", 4, cell("7301", listener, false));
            idle();
            assertTrue(listener.events.isEmpty());
            assertTrue(kwai.mHolderSplashHashMap.isEmpty() && pangolin.mHolderSplashHashMap.isEmpty());
        } finally {
            AppUtil.putSP(app, ORIENTATION, saved);
        }
    }

    // State -1 drops the holder so the next call loads again; state 1 keeps it for justLoad, else shows at once and drops it.
    private void loadStates(IAD ad, String badSlot, String slotId) {
        Recorder listener = new Recorder();
        ad.loadAd(badSlot, 4, cell(badSlot, listener, false));
        idle();
        ad.loadAd(badSlot, 4, cell(badSlot, listener, false));
        idle();
        String failed = "load 4 " + ad.getSDKChannel() + " " + badSlot + " 101";
        // Both failures read 101 rather than 106, which shows the failed holder was dropped.
        assertEquals(Arrays.asList(failed, failed), listener.events);
        ad.loadAd(slotId, 4, cell(slotId, listener, true));
        idle();
        // The second just_load call runs without idle and, like the first, starts no container
        // while the ad stays cached.
        ad.loadAd(slotId, 4, cell(slotId, listener, true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ad.hasCacheSuccess(slotId, 4));
        // A load without just_load finds the cached ad and shows it at once; container() asserts
        // that the container was started, and the cache is then empty.
        ad.loadAd(slotId, 4, cell(slotId, new Recorder(), false));
        container();
        assertFalse(ad.hasCacheSuccess(slotId, 4));
    }

    @Test
    public void splashLoadStates() {
        // Each channel gets its own failing slot id: "0" for Kwai and an empty id for Pangolin.
        loadStates(kwai(), "0", "7401");
        loadStates(pangolin(), "", "7402");
    }

    @Test
    public void loadedSplashExpiresWithSwitch() {
        // The switch is turned on under two keys, 2 and 3, so that both channels' cached splashes
        // are subject to expiry.
        IAD[] ads = {kwai(), pangolin()};
        ADConfigManagerV2.ChannelConfig config = ADConfigManagerV2.getInstance().getChannelConfig();
        config.setClearExpCacheAD(2, true);
        config.setClearExpCacheAD(3, true);
        try {
            for (IAD ad : ads) {
                ad.loadAd("7501", 4, cell("7501", new Recorder(), true));
            }
            idle();
            for (IAD ad : ads) {
                assertTrue(ad.hasCacheSuccess("7501", 4));
            }
            // Expiry minutes only shrink from 58 (changeExpTime divides), so 59 minutes is always past.
            ShadowLooper.idleMainLooper(59, TimeUnit.MINUTES);
            for (IAD ad : ads) {
                assertFalse(ad.hasCacheSuccess("7501", 4));
            }
        } finally {
            config.setClearExpCacheAD(2, false);
            config.setClearExpCacheAD(3, false);
        }
    }

    @Test
    public void containerWithoutHolderFinishes() {
        BaseHolderSplash.holder = null;
        assertTrue(Robolectric.buildActivity(SplashContainActivity.class).create().get().isFinishing());
    }
}
