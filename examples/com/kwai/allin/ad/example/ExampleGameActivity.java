/*
 * Demo activity that sets up four ad channels, then loads a reward video and a banner from each
 * and shows every ad as soon as it loads. onCreate calls start once per channel, and start hands
 * that channel its Param and this activity before asking for the two loads, with this activity as
 * the listener. Every callback prints one line through print, and onAdDidLoad also shows the ad
 * through its handler. The listener's context methods give the fixed seq "example", an empty
 * position and scene, and the current time as the start timestamp.
 */
package com.kwai.allin.ad.example;

import android.app.Activity;
import android.os.Bundle;

import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.api.GdtAd;
import com.kwai.allin.ad.api.KwaiAd;
import com.kwai.allin.ad.api.Pangolin;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.mintegral.api.MintegralApi;

/** The game's part: sets up each channel, loads a reward video and a banner, shows them and prints every callback. */
public class ExampleGameActivity extends Activity implements OnADRewardListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so LifeUtil sees this activity created and takes it as the main one.
        LifeUtil.getInstance().init(getApplication());
        super.onCreate(savedInstanceState);
        // Each channel gets its own app id and slot ids, and these calls run in order, so each
        // channel is set up and starts loading before the next one.
        start(new KwaiAd(), "90001", "456", "457");
        start(new Pangolin(), "5001", "945001", "945002");
        start(new MintegralApi(), "118690", "1001;2001", "1002;2002");
        start(new GdtAd(), "1101152570", "8020259898964453", "4080052898050840");
    }

    /**
     * Param has to be in place before initWithActivity, because GdtAd, for one, starts its SDK
     * only once it has an app id. The two loads then pass the slot ids explicitly, with callFrom 0
     * and no params.
     */
    private void start(IAD ad, String appId, String rewardId, String bannerId) {
        Param param = new Param();
        param.setAppId(appId);
        param.setRewardVideoId(rewardId);
        param.setBannerId(bannerId);
        // These two are public fields with getters only, so they are set directly; the banner asks
        // for 600 by 90.
        param.bannerWidth = 600;
        param.bannerHeight = 90;
        ad.initParam(param);
        ad.initWithActivity(this);
        ad.loadRewardVideo(0, rewardId, null, this);
        // With null params no "position" entry is passed, so GdtAd places this banner by the
        // position map's entry for key 0, or by a default Position.
        ad.loadBanner(0, bannerId, null, this);
    }

    private static void print(String event, int type, String channel, String slotId, String rest) {
        System.out.println(event + " type=" + type + " channel=" + channel + " slot=" + slotId + rest);
    }

    @Override
    public void onAdDidLoad(int type, int callFrom, String channel, String slotId, int code, String msg, ADHandler handler) {
        print("load", type, channel, slotId, " code=" + code + " msg=" + msg);
        // Failed loads come with a nonzero code, and GdtAd passes a null handler with them, so
        // only code 0 is shown. A cached answer ("has cache") also has code 0 and is shown too.
        if (code == 0 && handler != null) {
            handler.showAd(this, null);
        }
    }

    @Override
    public void onAdDidShow(int type, int callFrom, String channel, String slotId) {
        print("show", type, channel, slotId, "");
    }

    @Override
    public void onAdDidClick(int type, int callFrom, String channel, String slotId) {
        print("click", type, channel, slotId, "");
    }

    @Override
    public void onAdDidClose(int type, int callFrom, String channel, String slotId) {
        print("close", type, channel, slotId, "");
    }

    @Override
    public void onAdDidCompletion(String slotId, int type, int callFrom, String channel, int code, String msg) {
        print("complete", type, channel, slotId, " code=" + code + " msg=" + msg);
    }

    @Override
    public void onAdDidReward(int callFrom, String channel, String slotId, int code, String msg) {
        // onAdDidReward carries no type, so 3, the reward-video type used by loadRewardVideo, is
        // printed in its place.
        print("reward", 3, channel, slotId, " code=" + code + " msg=" + msg);
    }

    @Override
    public void onAdClose(String channel, String slotId) {
        // Same fixed type 3, since this callback also belongs only to reward video.
        print("closeBeforeReward", 3, channel, slotId, "");
    }

    @Override
    public String getSeq() {
        return "example";
    }

    @Override
    public String getPosition() {
        return "";
    }

    @Override
    public long getStartTimestamp() {
        // The value is read again at each report, so every report carries the time of that report,
        // not the time the load began.
        return System.currentTimeMillis();
    }

    @Override
    public String getScene() {
        return "";
    }
}
