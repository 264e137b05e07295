/*
 * Drives one Pangolin splash ad from load to close for an ADCell. The SDK reports the load through
 * listener. On failure the holder records LOAD_FAILED, leaves the Pangolin splash map and calls
 * next(). On success it either shows at once or hands the game an ADHandler that shows it later.
 * onActivityResume places the splash view, optionally with a logo strip, into a
 * SplashContainActivity. Skip and time-over callbacks finish that activity, notify the game and
 * the cell, and move on with next().
 */
package com.kwai.allin.ad.impl.pangolin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.api.Pangolin;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ViewUtil;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.holder.BaseHolderSplash;
import com.kwai.allin.ad.view.SplashLogoLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Class: HolderSplash
 * 标题  bytedance splash 广告
 */
public class HolderSplash extends BaseHolderSplash {

    /**
     * Load states held in mLoadState, which starts at LOADING and is read through getLoadState.
     */
    public static final int LOADING = 0;
    public static final int LOAD_FAILED = -1;
    public static final int LOAD_SUCCESS = 1;
    public static final String CHANNEL = "bytedance";
    /**
     * Lets canStartActivity return true before any splash has loaded.
     */
    public boolean startFirst = false;
    private Activity mActivity;
    /**
     * Minutes, static and shared by all splash holders, separate from PangolinHolder's copy;
     * changeExpTime divides it.
     */
    private static int cacheExpTime = 58;

    /**
     * Makes the game listener hear onAdDidShow at most once per holder, even if the SDK reports
     * several shows.
     */
    private boolean hasCallShow;
    private Pangolin mPangolin;
    private ADCell mADCell;
    private long mDeadTime;
    private TTSplashAd mSplash;
    private int mLoadState = LOADING;
    private ADHandler mAdHandler;

    public HolderSplash(ADCell adCell, Pangolin pangolin) {
        super(adCell);
        this.mADCell = adCell;
        this.mPangolin = pangolin;
    }


    /**
     * SDK callbacks for the splash request. Each failure path sets LOAD_FAILED, removes this slot
     * from the Pangolin splash map and calls next().
     */
    public TTAdNative.SplashAdListener listener = new TTAdNative.SplashAdListener() {
        @Override
        public void onError(int code, String message) {

            String msg = String.format("splash load error:%s-%s", code, message);
            Log.d(CHANNEL, msg);

            Log.d("xsplash", "pangolin,code=" + code + ",message=" + message);

            // The failure goes to the game listener with code 101 and the formatted message.
            if (mCell.listener != null) {
                mCell.listener.onAdDidLoad(mCell.type, mCell.callFrom, mCell.channel, mCell.slotId, 101, msg, null);
            }

            onLoadFail();

            mLoadState = LOAD_FAILED;
            // Removing the entry stops a failed holder from being found again for this slot.
            mPangolin.mHolderSplashHashMap.remove(mADCell.slotId);
            // Unlike onTimeout, the error path also hands the SDK code and message to the cell's
            // onComplete.
            mCell.onComplete(code, message);
            next();
        }

        @Override
        public void onTimeout() {
            Log.d(CHANNEL, "splash onTimeout");

            Log.d("xsplash", "pangolin,onTimeout");

            if (mCell.listener != null) {
                mCell.listener.onAdDidLoad(mCell.type, mCell.callFrom, mCell.channel, mCell.slotId, 101, "time out", null);
            }

            mLoadState = LOAD_FAILED;
            mPangolin.mHolderSplashHashMap.remove(mADCell.slotId);

            onLoadFail();
            next();
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ad) {

            // A null ad counts as a failure, but unlike onError the game listener gets no load
            // callback.
            if (ad == null) {
                Log.d("xsplash", "pangolin,splash request fail ad is null");
                mLoadState = LOAD_FAILED;
                mPangolin.mHolderSplashHashMap.remove(mADCell.slotId);
                next();
                return;
            } else {
                Log.d("xsplash", "pangolin,load success");
            }

            mSplash = ad;
            mLoadState = LOAD_SUCCESS;
            setLoadADSuccess();

            // In just-load mode the ad is kept and an ADHandler is passed to the game; its
            // showImpl ignores the activity and extra and just calls show(). Otherwise the ad is
            // shown at once.
            if (mCell.isJustLoad()) {
                mAdHandler = new ADHandler(mADCell.slotId, mADCell.channel, mADCell.callFrom, mADCell.type, mADCell.seq) {
                    protected void showImpl(Activity activity, final Map<String, String> extra) {
                        if (mSplash != null) {
                            Log.d("xsplash", "call show from cp");
                            show();
                        }
                    }
                };

            } else {
                Log.d("xsplash", "load success and show");
                // load结束直接显示广告
                show();
            }

            if (mCell.listener != null) {
                Statistics.reportResultFromAllinToGame(CHANNEL, mCell.slotId, mCell.type,
                        mCell.callFrom, true,
                        mCell.seq, "",
                        0, "");
                Statistics.reportResultFromChannelToAllin(CHANNEL, mCell.slotId,
                        mCell.type, mCell.callFrom,
                        mCell.seq, "",
                        0,
                        "");
                // Code 0 marks success; mAdHandler is assigned only on the just-load path.
                mCell.listener.onAdDidLoad(mCell.type, mCell.callFrom, mCell.channel, mCell.slotId, 0, "success", mAdHandler);

            }

            Map<String, String> reportParams = new HashMap<>();
            reportParams.put("ad_product", mPangolin.getSDKChannel());
            reportParams.put("ad_slot", mCell.slotId);
            reportParams.put("ad_type", mCell.type + "");
            reportParams.put("ad_source", mCell.callFrom + "");
            reportParams.put("seq", listener != null ? mCell.seq : "");
            Log.report("allin_sdk_ad_load_start", reportParams);

            // 添加事件监听
            mSplash.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                // Interaction callbacks report to the game with type 4 rather than mCell.type;
                // clicks also reach the cell through onClick.
                @Override
                public void onAdClicked(View view, final int type) {
                    Log.d(CHANNEL, String.format("splash click type:%s", type));

                    if (mCell.listener != null) {
                        mCell.listener.onAdDidClick(4, mCell.callFrom, CHANNEL, mCell.slotId);
                    }
                    mCell.onClick();
                }

                @Override
                public void onAdShow(View view, final int type) {
                    Log.d(CHANNEL, String.format("splash show type:%s", type));
                    if (mCell.listener != null && !hasCallShow) {
                        hasCallShow = true;
                        mCell.listener.onAdDidShow(4, mCell.callFrom, CHANNEL, mCell.slotId);
                    }
                    mCell.onCallShow();
                }

                @Override
                public void onAdSkip() {
                    Log.d(CHANNEL, "onAdSkip");
                    if (mCell.listener != null) {
                        mCell.listener.onAdDidClose(4, mCell.callFrom, CHANNEL, mCell.slotId);

                    }

                    // mActivity is set only in onActivityResume, so a skip before the container
                    // resumed finishes nothing.
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                    // A skip completes the cell with 104 before closing; onAdTimeOver closes
                    // without calling onComplete.
                    mCell.onComplete(104, "");
                    mCell.onClose();
                    next();
                }

                @Override
                public void onAdTimeOver() {
                    Log.d(CHANNEL, "onAdTimeOver");

                    if (mCell.listener != null) {
                        mCell.listener.onAdDidClose(4, mCell.callFrom, CHANNEL, mCell.slotId);

                    }

                    if (mActivity != null) {
                        mActivity.finish();
                    }
                    // The show-complete report takes ad_product from the cell's channel, while the
                    // load report asks Pangolin.
                    Map<String, String> reportParamsEnd = new HashMap<>();
                    reportParamsEnd.put("ad_product", mCell.channel);
                    reportParamsEnd.put("ad_source", mCell.callFrom + "");
                    reportParamsEnd.put("ad_slot", mCell.slotId);
                    reportParamsEnd.put("ad_type", mCell.type + "");
                    reportParamsEnd.put("seq", mCell.seq);
                    Log.report("allin_sdk_ad_show_complete", reportParamsEnd);
                    mCell.onClose();
                    next();
                }
            });
        }
    };


    public void onActivityCreate(Activity activity) {
        Log.d(CHANNEL, "onActivityCreate");
    }

    /**
     * Only a SplashContainActivity with a loaded splash is filled.
     */
    public void onActivityResume(Activity activity) {
        super.onResume(activity);
        // 获取splashView
        if (activity instanceof SplashContainActivity) {
            if (mSplash != null) {
                // Kept so that skip and time-over can finish this activity.
                mActivity = activity;
                ViewGroup AdContainer = ((SplashContainActivity) activity).getContentView();
                View splashView = getRealSplashView(activity, mSplash);
                // A View can have only one parent, so the view is detached from any earlier
                // container before it is added, as on a repeated resume.
                if (splashView.getParent() != null) {
                    ((ViewGroup) splashView.getParent()).removeView(splashView);
                }
                AdContainer.addView(splashView);
                // Once the ad is on screen the holder is dropped from the slot map, so it is not
                // handed out again.
                mPangolin.mHolderSplashHashMap.remove(mCell.slotId);
            }
        }
    }

    /**
     * With the logo option the splash is wrapped in a vertical LinearLayout. The splash gets
     * height 0 and weight 1, so it fills what the logo leaves. The logo is a tenth of the screen
     * height, e.g. 192 px on a 1920 px screen.
     */
    private View getRealSplashView(Activity activity, TTSplashAd ttSplashAd) {

        if (ADExposeLimitManager.getInstance().isSplashShowLogo()) {
            // On a later resume the ad is still in the wrapper made for it before, which is reused.
            if (ttSplashAd.getSplashView().getParent() instanceof LinearLayout) {
                return (View) ttSplashAd.getSplashView().getParent();
            }
            LinearLayout llParent = new LinearLayout(activity);
            llParent.setOrientation(LinearLayout.VERTICAL);

            final LinearLayout.LayoutParams paramsSplashes = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0);
            paramsSplashes.weight = 1;
            llParent.addView(ttSplashAd.getSplashView(), paramsSplashes);


            SplashLogoLayout logoLayout = new SplashLogoLayout(activity);
            //获取设备高度尺寸
            int height = ViewUtil.getScreenHeight(activity);
            llParent.addView(logoLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height / 10));
            return llParent;

        } else {
            return ttSplashAd.getSplashView();
        }
    }


    /**
     * True once a splash has loaded, or when startFirst allows starting the container before that.
     */
    public boolean canStartActivity() {
        return mSplash != null || startFirst;
    }

    /**
     * Stores this holder in the inherited holder field, then starts the container activity through
     * the base class.
     */
    public void show() {
        Log.d("xsplash", "call show() splash");
        holder = this;
        startContainerActivity();

    }

    /**
     * Replaces the game listener on the cell; it does nothing when there is no cell.
     */
    public void updateCPListener(OnADListener onADListener) {
        if (mCell != null) {
            mCell.listener = onADListener;
        }
    }

    public int getLoadState() {
        return mLoadState;
    }

    /**
     * Stores an absolute deadline timeOut milliseconds from now; for example, 3000 gives the
     * current time plus 3000.
     */
    public void setTimeOut(int timeOut) {
        mDeadTime = System.currentTimeMillis() + timeOut;
    }

    public int getChannel() {
        return 3;
    }

    /**
     * Integer division: 58 with scale 2 becomes 29, and a scale of 0 throws ArithmeticException.
     */
    public static void changeExpTime(int scale) {
        cacheExpTime = cacheExpTime / scale;
    }

    public int getCacheExpTime() {
        return cacheExpTime;
    }
}
