package com.kwai.allin.ad.api;

import com.kwai.allin.ad.AdTestBase;
import com.kwai.allin.ad.Param;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class KwaiAdTest extends AdTestBase {

    private KwaiAd startedKwai() {
        Param param = new Param();
        param.setAppId("90001");
        KwaiAd ad = new KwaiAd();
        ad.initParam(param);
        return ad;
    }

    @Test
    public void rewardVideoLoadsShowsAndRewards() {
        KwaiAd ad = startedKwai();
        Recorder listener = new Recorder();
        ad.loadRewardVideo(0, "456", null, listener);
        idle();
        listener.handler.showAd(activity, null);
        idle();
        assertEquals(Arrays.asList("load 3 kwai 456 0", "show 3", "complete 3 0", "reward 0", "close 3"), listener.events);
    }
}
