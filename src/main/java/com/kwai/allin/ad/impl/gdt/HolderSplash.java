/*
 * Fetches a GDT splash ad without showing it, then shows it later inside a container activity and
 * relays the SDK's events to the listener held in mCell. fetchSplashAD creates the SplashAD on the
 * main activity with the shared splashADListener. On load, onADLoaded records success and gives
 * the listener an ADHandler whose showImpl calls show(). show() registers this holder and starts
 * the container activity, and onActivityResume then draws the ad into that activity's content
 * view. Dismissal or a load failure finishes the container activity, completes mCell and calls
 * next(); a failure also drops the slot from mGdtAd.mSplashHashMap.
 */
package com.kwai.allin.ad.impl.gdt;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.api.GdtAd;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.holder.BaseHolderSplash;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HolderSplash extends BaseHolderSplash {
    public static final int LOAD_FAILED = -1;
    public static final int LOADING = 0;
    public static final int LOAD_SUCCESS = 1;
    /**
     * Static, so one value is shared by every HolderSplash and returned by getCacheExpTime;
     * changeExpTime changes it for all instances at once.
     */
    private static int cacheExpTime = 43;
    private long fetchSplashADTime;
    private GdtAd mGdtAd;
    /**
     * Captured in onActivityResume; the dismiss and no-ad callbacks finish it, and while it is
     * still null they skip finishing.
     */
    private Activity mActivity;
    /**
     * Built only in onADLoaded and handed to the listener, so the game can trigger show() through
     * it.
     */
    private ADHandler mAdHandler;
    /**
     * Starts at LOADING and moves to LOAD_SUCCESS in onADLoaded or to LOAD_FAILED in onNoAD.
     */
    private int mState = LOADING;
    private SplashAD splashAD;

    /**
     * One listener object serves the SplashAD created in fetchSplashAD, and every callback reads
     * mCell from the base holder, so the cell must be set before fetching.
     */
    private SplashADListener splashADListener = new SplashADListener() {

        @Override
        public void onADDismissed() {
            Log.i("xsplash", "gdt,SplashADDismissed");
            // 4 is the splash ad type.
            if (mCell.listener != null) {
                mCell.listener.onAdDidClose(4, mCell.callFrom, "gdt", mCell.slotId);
            }
            if (mActivity != null) {
                mActivity.finish();
            }
            // Completes with code 0 and an empty message, unlike onNoAD, which passes the SDK's
            // error code, then closes the cell and moves on with next().
            mCell.onComplete(0, "");
            mCell.onClose();
            next();
        }

        @Override
        public void onADPresent() {
            Log.i("xsplash", "gdt,SplashADPresent");
        }

        @Override
        public void onADClicked() {
            Log.i("xsplash", "gdt,SplashADClicked clickUrl: " +
                    (splashAD.getExt() != null ? splashAD.getExt().get("clickUrl") : ""));
            if (mCell.listener != null) {
                mCell.listener.onAdDidClick(4, mCell.callFrom, "gdt", mCell.slotId);
            }
            mCell.onClick();
        }

        /**
         * 倒计时回调，返回广告还将被展示的剩余时间。
         *
         * @param millisUntilFinished 剩余毫秒数
         */
        @Override
        public void onADTick(long millisUntilFinished) {
            Log.i("xsplash", "gdt,SplashADTick " + millisUntilFinished + "ms");
        }

        @Override
        public void onADExposure() {
            Log.i("xsplash", "gdt,SplashADExposure");
            if (mCell.listener != null) {
                mCell.listener.onAdDidShow(4, mCell.callFrom, "gdt", mCell.slotId);
            }
            mCell.onCallShow();
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            Log.i("xsplash", "gdt,onADLoaded");
            // showImpl ignores the activity and extra it receives and routes to this holder's
            // show(), which starts the container activity.
            mAdHandler = new ADHandler(mCell.slotId, mCell.channel, mCell.callFrom, mCell.type, mCell.seq) {
                @Override
                protected void showImpl(Activity activity, Map<String, String> extra) {
                    Log.i("xsplash", "gdt,showImpl");
                    HolderSplash.this.show();
                }
            };
            mState = LOAD_SUCCESS;
            // Called before the listener hears of the load, so the base holder is already marked
            // loaded when onAdDidLoad runs.
            setLoadADSuccess();
            // Load statistics are reported only when a listener is attached, while the log report
            // below runs regardless.
            if (mCell.listener != null) {
                Statistics.reportResultFromAllinToGame(mCell.channel, mCell.slotId, mCell.type, mCell.callFrom, true, mCell.seq, "", 0, "");
                Statistics.reportResultFromChannelToAllin(mCell.channel, mCell.slotId, mCell.type, mCell.callFrom, mCell.seq, "", 0, "");

                mCell.listener.onAdDidLoad(4, mCell.callFrom, "gdt", mCell.slotId, 0, "success", mAdHandler);
            }
            Map<String, String> params = new HashMap<>();
            params.put("ad_product", mGdtAd.getSDKChannel());
            params.put("ad_slot", mCell.slotId);
            params.put("ad_type", mCell.type + "");
            params.put("ad_source", mCell.callFrom + "");
            params.put("seq", mCell.seq);
            Log.report("allin_sdk_ad_load_start", params);
        }

        @Override
        public void onNoAD(final AdError adError) {
            String logString = String.format("Code=%d,Msg=%s", adError.getErrorCode(), adError.getErrorMsg());
            Log.i("xsplash", "gdt," + logString);
            mState = LOAD_FAILED;
            if (mCell.listener != null) {
                // Failure goes to the listener with code 101, a message such as Code=<sdk
                // code>,Msg=<sdk message>, and no handler, since nothing can be shown.
                mCell.listener.onAdDidLoad(4, mCell.callFrom, "gdt", mCell.slotId, 101, logString, null);
            }
            mGdtAd.mSplashHashMap.remove(mCell.slotId);
            if (mActivity != null) {
                mActivity.finish();
            }
            mCell.onComplete(adError.getErrorCode(), adError.getErrorMsg());
            next();
        }
    };

    private int minSplashTimeWhenNoAD = 2000;

    public HolderSplash(ADCell cell, String appid, GdtAd gdtAd) {
        super(cell, appid);
        mGdtAd = gdtAd;
    }

    public void updateCPListener(OnADListener ls) {
        // Only the listener is swapped; a null mCell makes this do nothing, and a null ls is
        // stored as given, which silences the null-guarded listener calls above.
        if (this.mCell != null) this.mCell.listener = ls;
    }


    @Override
    public void onActivityCreate(Activity activity) {
    }

    public void onActivityResume(final Activity activity) {
        // Returns without recording the activity unless it is the splash container and a fetch has
        // already created splashAD.
        if (!(activity instanceof SplashContainActivity)) return;
        if (splashAD == null) return;
        mActivity = activity;
        // Posts on the activity's main looper with a 1500 ms delay, then shows the ad in the
        // container's content view and drops the slot from mGdtAd.mSplashHashMap; each resume of
        // the container posts another such Runnable.
        Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashAD.showAd(((SplashContainActivity) activity).getContentView());
                mGdtAd.mSplashHashMap.remove(mCell.slotId);
            }
        }, 1500);
    }

    /**
     * 所需权限是否已就绪（定位权限可缺）
     */
    public boolean canStartActivity() {
        // Gathers the permissions not yet granted and then drops fine location, so location alone
        // cannot block. For example, if only location is missing the list ends empty and the
        // result is true, while a missing phone-state permission gives false.
        List<String> permissions = new ArrayList<>();
        checkPermission(permissions);
        // remove returns true when location had been missing, so the logged flag is true exactly
        // when fine location is not granted.
        boolean lacksLocation = permissions.remove(Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissions.size() > 0) {
            Log.d("splash", "permission is not ready" + permissions.toString());
            return false;
        } else {
            Log.d("splash", "permission is ready" + " and has Location:" + lacksLocation);
            return true;
        }
    }

    @Override
    public void show() {
        // Stores this instance in holder before starting the container activity.
        holder = this;
        startContainerActivity();
    }

    /**
     * 当前holder状态 1 成功 0 正在初始化 -1失败
     */
    public int getState() {
        return mState;
    }

    public void fetchSplashAD() {
        // Without a main activity nothing is fetched, splashAD stays null, no callback fires and
        // mState remains LOADING.
        if (LifeUtil.getInstance().getMainActivity() == null) {
            Log.e("gdt splash", "activity is null");
            return;
        }

        fetchSplashADTime = System.currentTimeMillis();
        splashAD = new SplashAD(LifeUtil.getInstance().getMainActivity(), getSlotId(), splashADListener);
        // 只拉取广告，展示在容器Activity的onResume中进行
        splashAD.fetchAdOnly();
    }

    private static void checkPermission(List<String> lackedPermission) {
        // Below Android 6.0 there are no runtime permissions, so nothing is added and
        // canStartActivity returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (LifeUtil.getInstance().getAppContext().checkSelfPermission(
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (LifeUtil.getInstance().getAppContext().checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (LifeUtil.getInstance().getAppContext().checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (LifeUtil.getInstance().getAppContext().checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public int getChannel() {
        return 4;
    }

    @Override
    public int getCacheExpTime() {
        return cacheExpTime;
    }

    /**
     * Integer division truncates, so calls compound: 43 / 2 gives 21, then 21 / 2 gives 10. A
     * divisor of 0 throws ArithmeticException.
     */
    public static void changeExpTime(int divisor) {
        cacheExpTime /= divisor;
    }
}
