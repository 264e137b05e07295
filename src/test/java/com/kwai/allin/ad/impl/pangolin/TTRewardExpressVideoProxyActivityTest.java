/*
 * Checks that the reward proxy activity keeps its close layout hidden for the first 10 faked
 * seconds and shows it, with the close button visible, by 11 seconds.
 */
package com.kwai.allin.ad.impl.pangolin;

import android.app.Activity;
import android.view.View;

import com.kwai.allin.ad.AdTestBase;
import com.kwai.allin.ad.base.ViewUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class TTRewardExpressVideoProxyActivityTest extends AdTestBase {

    @Test
    public void showsCloseLayoutAfterAboutTenSeconds() {
        Activity screen = Robolectric.buildActivity(TTRewardExpressVideoProxyActivity.class).setup().get();
        // The views are looked up by resource name through ViewUtil.getId.
        View layout = screen.findViewById(ViewUtil.getId(screen, "tt_video_ad_close_layout"));
        View close = screen.findViewById(ViewUtil.getId(screen, "tt_video_ad_close"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.GONE, layout.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(layout.getVisibility(), close.getVisibility()));
    }
}
