/*
 * Loads and shows a splash ad. The SDK load listener records the result in mLoadState, adds this
 * holder to the KwaiAd slot map or removes it, and tells the game listener, handing it an
 * ADHandler whose show starts the container activity. When that activity resumes, the ad view
 * replaces the whole window content, and its callbacks pass clicks, errors, skips and completion
 * to the cell and finish the activity. The load result must come before show and resume, since
 * both do nothing while splashAd is null.
 */
package com.kwai.allin.ad.impl.kwai;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.api.KwaiAd;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.holder.BaseHolderSplash;

import java.util.HashMap;
import java.util.Map;

public class HolderSplash extends BaseHolderSplash {
    public static final String CHANNEL = "kwai";
    //begin 闪屏广告
    public static final int LOADING = 0;
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAILED = -1;
    /**
     * Minutes; static, so every splash holder shares it and changeExpTime divides it for all of
     * them.
     */
    private static int cacheExpTime = 58;
    private ADHandler mAdHandler;
    /**
     * Starts as LOADING, and the load callbacks move it to LOAD_SUCCESS or LOAD_FAILED.
     */
    private int mLoadState = LOADING;
    /**
     * The successful load callback assigns it; show and onActivityResume both check it for null.
     */
    public KsSplashScreenAd splashAd;
    private KwaiAd kwaiAd;
    private ADCell mADCell;


    public HolderSplash(ADCell cell, KwaiAd kwaiAd) {
        super(cell);
        mADCell = cell;
        this.kwaiAd = kwaiAd;
    }


    public int getChannel() {
        return 2;
    }


    /**
     * Only the container activity gets the ad view, and other activities' resumes are ignored.
     * Each qualifying resume builds a fresh view with new callbacks.
     */
    public void onActivityResume(Activity activity) {
        if (activity instanceof SplashContainActivity) {

            if (splashAd != null) {
                addView(activity, splashAd);
            }
        }
    }


    public void show() {

        // Also refuses an ad the SDK reports as not enabled, with the same log message as for
        // null.
        if (splashAd == null || !splashAd.isAdEnable()) {
            Log.d(CHANNEL, "splashAd is null");
            return;
        }
        startContainerActivity();

    }

    /**
     * Builds the ad view with its interaction callbacks and puts it in place of everything in the
     * window's decor view, sized to fill it.
     */
    private void addView(final Activity activity, KsSplashScreenAd splashScreenAd) {

        View kwaiSplashView = splashScreenAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {

                Log.d(CHANNEL, "开屏广告被点击");
                // The click is forwarded only when the cell has a listener.
                if (mCell.listener != null) {
                    mCell.listener.onAdDidClick(4, mCell.callFrom, CHANNEL, mCell.slotId);
                }
            }

            @Override
            public void onAdShowError(int code, String extra) {
                // The SDK error code and text go out through onAdDidLoad, and then the activity is
                // closed unless it is already finishing.
                Log.d(CHANNEL, "开屏显示错误" + extra);
                if (mCell.listener != null) {
                    mCell.listener.onAdDidLoad(4, mCell.callFrom, CHANNEL, mCell.slotId, code, extra, null);
                }
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            public void onAdShowEnd() {
                Log.d(CHANNEL, "开屏显示结束");
                if (activity != null) {
                    activity.finish();
                }
                // The completion report is built and sent before mCell.onClose runs.
                Map<String, String> map = new HashMap<>();
                map.put("ad_product", mCell.channel);
                map.put("ad_source", "" + mCell.callFrom);
                map.put("ad_slot", mCell.slotId);
                map.put("ad_type", mCell.type + "");
                map.put("seq", mCell.seq);
                Log.report("allin_sdk_ad_show_complete", map);
                mCell.onClose();
            }

            @Override
            public void onAdShowStart() {
                Log.d(CHANNEL, "开屏显示开始");

                mCell.onShow();
            }

            @Override
            public void onSkippedAd() {
                // The cell is completed with code 104 and a close is reported only when a listener
                // is set. The activity is finished in either case.
                Log.d(CHANNEL, "用户跳过开屏广告");
                if (mCell.listener != null) {
                    mCell.onComplete(104, "");
                    mCell.listener.onAdDidClose(4, mCell.callFrom, CHANNEL, mCell.slotId);
                }
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
        // When the activity is already finishing, the view just built is not attached.
        if (!activity.isFinishing()) {

            ((ViewGroup) activity.getWindow().getDecorView()).removeAllViews();

            kwaiSplashView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            ((ViewGroup) activity.getWindow().getDecorView()).addView(kwaiSplashView);
        }

    }


    @Override
    protected void onActivityCreate(Activity activity) {
        Log.d(CHANNEL, "onActivityCreate");
    }

    /**
     * Divides only this class's static expiry, not the one in KwaiAdHolder; for example, 58 / 3
     * gives 19 by integer division.
     */
    public static void changeExpTime(int times) {
        cacheExpTime = cacheExpTime / times;
    }

    @Override
    protected boolean canStartActivity() {
        return false;
    }

    /**
     * Later cell callbacks go to the new listener; nothing happens when the cell is null.
     */
    public void updateCPListener(OnADListener onADListener) {
        if (mCell != null) mCell.listener = onADListener;
    }


    public int getCacheExpTime() {
        return cacheExpTime;
    }

    public int getLoadState() {
        return mLoadState;
    }


    /**
     * Receives the SDK's splash load result and keeps mLoadState, the KwaiAd slot map and the cell
     * in step with it.
     */
    public KsLoadManager.SplashScreenAdListener listener = new KsLoadManager.SplashScreenAdListener() {
        @Override
        public void onError(int code, String msg) {

            // The SDK code appears only in the message text: the game listener gets the fixed code
            // 101, while onComplete gets the SDK code.
            String error = String.format("splash load error:%s-%s", code, msg);
            Log.d(CHANNEL, error);
            Log.d("xsplash","kwai,"+"code="+code+",message="+msg);
            if (mCell.listener != null) {
                mCell.listener.onAdDidLoad(mCell.type, mCell.callFrom, mCell.channel, mCell.slotId, 101, error, null);
            }
            // next() runs last, after this holder has been marked failed and removed from the slot
            // map.
            onLoadFail();
            mLoadState = LOAD_FAILED;
            kwaiAd.mHolderSplashHashMap.remove(mADCell.slotId);
            mCell.onComplete(code,msg);
            next();
        }

        @Override
        public void onRequestResult(int adNumber) {
            Log.d("xsplash","开屏广告广告填充"+adNumber);
        }

        @Override
        public void onSplashScreenAdLoad(final KsSplashScreenAd ksSplashScreenAd) {

            // A null ad counts as a failure but, unlike onError, tells neither the game listener
            // nor the cell.
            if (ksSplashScreenAd == null) {
                Log.d("xsplash","kwai,"+"splash request fail ad is null");
                mLoadState = LOAD_FAILED;
                kwaiAd.mHolderSplashHashMap.remove(mADCell.slotId);
                next();
                return;
            }
            mLoadState = LOAD_SUCCESS;
            setLoadADSuccess();
            splashAd = ksSplashScreenAd;
            // The handler captures this ad, so showing through it starts the container only while
            // the ad is still enabled; the activity passed to showImpl is not used.
            mAdHandler = new ADHandler(mADCell.slotId, mADCell.channel, mADCell.callFrom,
                    mADCell.type, mADCell.seq) {
                @Override
                protected void showImpl(Activity activity, Map<String, String> reportParams) {
                    if (ksSplashScreenAd.isAdEnable()) {
                        startContainerActivity();
                    }
                }
            };
            // The holder is put into the slot map only here, after a non-null ad has loaded.
            kwaiAd.mHolderSplashHashMap.put(mADCell.slotId, HolderSplash.this);
            if (mCell.listener != null) {
                // The success statistics are sent only when the cell has a listener, like the load
                // callback itself.
                Statistics.reportResultFromAllinToGame(CHANNEL, mCell.slotId, mCell.type, mCell.callFrom, true, mCell.seq, "", 0L, "");
                Statistics.reportResultFromChannelToAllin(CHANNEL, mCell.slotId, mCell.type, mCell.callFrom, mCell.seq, "", 0L, "");
                mCell.listener.onAdDidLoad(mCell.type, mCell.callFrom, mCell.channel, mCell.slotId, 0, "success", mAdHandler);
            }
            Map<String, String> map = new HashMap<>();
            map.put("ad_product", kwaiAd.getSDKChannel());
            map.put("ad_slot", mCell.slotId);
            map.put("ad_type", mCell.type + "");
            map.put("ad_source", mCell.callFrom + "");
            // This listener is the holder's own load-listener field, not mCell.listener, so seq is
            // sent whenever that field is set.
            map.put("seq", listener != null ? mCell.seq : "");
            Log.report("allin_sdk_ad_load_start", map);
        }
    };
//end 闪屏广告

}
