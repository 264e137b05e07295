/*
 * Connects the shared ad interface (IAD) to the TT ad SDK for seven ad kinds keyed by type number:
 * 0 banner, 1 interstitial, 2 full-screen video, 3 reward video, 4 splash, 5 feed and 6 draw.
 * Initialization creates one TTAdNative once an app id is known. Each non-splash load resolves the
 * slot id with a Param fallback, answers from a per-type holder map when it can, asks
 * ADLoadStrategy whether a request may start, and hands the SDK a callback that stores a Holder
 * and passes the listener an ADHandler whose showImpl calls the matching show method. Show methods
 * read the holder back, attach interaction listeners and render or show the ad, forwarding events
 * with the same type number and callFrom. Splash uses a HolderSplash that owns its own SDK
 * listener, and hasCacheSuccess answers cache queries from the same maps, evicting holders that
 * report themselves expired.
 */
package com.kwai.allin.ad.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Position;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.activity.DrawAdDialog;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ViewUtil;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.impl.pangolin.HolderBanner;
import com.kwai.allin.ad.impl.pangolin.HolderDraw;
import com.kwai.allin.ad.impl.pangolin.HolderFeed;
import com.kwai.allin.ad.impl.pangolin.HolderInteraction;
import com.kwai.allin.ad.impl.pangolin.HolderRewardVideo;
import com.kwai.allin.ad.impl.pangolin.HolderSplash;
import com.kwai.allin.ad.impl.pangolin.HolderVideo;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The seven maps hold all cached ads, at most one holder per slot id, so a later successful load
 * for a slot replaces the earlier holder. Interstitial, video, reward and draw holders are removed
 * when shown. Banner and feed holders stay after show until a dislike or an expiry check removes
 * them, and for banners a load error as well. A second load for an already shown banner or feed
 * slot is therefore answered from the cache.
 */
public class Pangolin implements IAD {
    /**
     * Passed as the channel argument of every listener callback, returned by getSDKChannel and
     * used as a log tag; the Statistics calls pass the same text as a literal.
     */
    private static final String CHANNEL = "bytedance";
    private HashMap<String, HolderBanner> mBannerMap = new HashMap<String, HolderBanner>();
    private HashMap<String, HolderInteraction> mInteractionMap = new HashMap<String, HolderInteraction>();
    private HashMap<String, HolderRewardVideo> mRewardMap = new HashMap<String, HolderRewardVideo>();
    private HashMap<String, HolderVideo> mVideoMap = new HashMap<String, HolderVideo>();
    /**
     * loadSplash fills this before the SDK answers, so an entry may be loading, loaded or failed,
     * as told by HolderSplash's load state; loadSplash and hasCacheSuccessSplash decide from that
     * state.
     */
    public HashMap<String, HolderSplash> mHolderSplashHashMap = new HashMap<String, HolderSplash>();
    public HashMap<String, HolderFeed> mFeedMap = new HashMap<String, HolderFeed>();
    public HashMap<String, HolderDraw> mDrawMap = new HashMap<String, HolderDraw>();
    /**
     * At application start the app id is usually not set yet, and initChannel then returns without
     * doing anything, so SDK setup waits for initParam or initWithActivity.
     */
    @Override
    public void onAppCreate(Context context) {
        initChannel(context, "");
    }

    /**
     * Non-null exactly when initChannel has finished; unInit tests it, and initChannel uses it to
     * refuse a second SDK initialization.
     */
    private TTAdNative mTTAdNative;
    private Param mParam;
    private String mAppId;

    /**
     * The param is stored before the null check, so passing null later makes isInit false while
     * the SDK stays initialized. A non-null param supplies the app id that initChannel requires
     * before it will do anything.
     */
    @Override
    public void initParam(Param param) {
        mParam = param;
        if (mParam == null) {
            Log.i(CHANNEL, "params is null");
            return;
        }
        this.mAppId = mParam.getAppId();


        // The SDK is set up here only if LifeUtil already holds an app context; otherwise the
        // first onAppCreate or initWithActivity call made after the app id is known does it.
        if (LifeUtil.getInstance().getAppContext() != null) {
            initChannel(LifeUtil.getInstance().getAppContext(), "");
        }
    }

    /**
     * The activity itself is the context here, so createAdNative in initChannel receives the
     * activity rather than the application context when this call wins the race.
     */
    @Override
    public void initWithActivity(Activity activity) {
        initChannel(activity, "");
    }

    /**
     * The guards run in this order: an existing TTAdNative logs "init repeat" and returns, then an
     * empty app id returns silently. Calling this before initParam is therefore harmless and can
     * be repeated.
     */
    private void initChannel(Context context, String appName) {
        if (mTTAdNative != null) {
            Log.e(CHANNEL, "init repeat");
            return;
        }
        if (TextUtils.isEmpty(mAppId)) {
            return;
        }

        // Every caller here passes an empty name, so the manifest label is used, and if that label
        // is empty the application class name from ApplicationInfo.
        if (TextUtils.isEmpty(appName)) {
            appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            if (TextUtils.isEmpty(appName)) {
                appName = context.getApplicationContext().getApplicationInfo().className;
            }
        }
        // All SDK settings go into one TTAdConfig. The custom controller answers the SDK's
        // external storage question through requestWritePermission each time it is asked, and that
        // call can also start a runtime permission prompt.
        TTAdConfig.Builder builder = new TTAdConfig.Builder();
        builder
                .appId(mAppId)
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .useTextureView(ADApi.getApi().isUseTextureView()) //使用TextureView控件播放视频
                .allowShowPageWhenScreenLock(false) //是否允许在锁屏的时候展示激励视频广告
                .debug(ADApi.getApi().getDebug())
                .directDownloadNetworkType(4, 1, 5, 3, 2)
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseWriteExternal() {
                        return Pangolin.this.requestWritePermission();
                    }
                })
                .supportMultiProcess(false)//是否支持多进程
        ;
        // The SDK is initialized before its ad manager creates the TTAdNative. mTTAdNative is
        // assigned last, so unInit stays true until both steps have returned.
        TTAdSdk.init(context, builder.build());
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        Log.d(CHANNEL, "init finish");
    }

    /**
     * Epoch milliseconds of the last permission prompt; it starts at 0, so the first eligible
     * prompt is never held back by the one-second throttle.
     */
    private long lastPermissionRequestTime;

    /**
     * Returns whether WRITE_EXTERNAL_STORAGE is currently granted. A prompt started here completes
     * asynchronously, so its outcome only shows up on a later call. Below API 23 permissions are
     * granted at install and the method returns true; on API 23 and up, with no live main
     * activity, it returns false.
     */
    private boolean requestWritePermission() {
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = ADApi.getApi().getMainActivity();
            if (activity != null && !activity.isFinishing()) {
                boolean hasPermission = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                // A prompt is raised only when the permission is missing and the platform says a
                // rationale should be shown, which it reports after the user has declined once
                // without choosing not to be asked again.
                boolean shouldRequest = activity.shouldShowRequestPermissionRationale(permission);
                Log.d(CHANNEL, "requestWritePermission: hasPermission: " + hasPermission + " shouldRequest: " + shouldRequest);
                // At most one prompt per second: after a prompt at t=10000 ms, a call at 10600 is
                // skipped (600 is not above 1000), and a call at 11200 may prompt again. The
                // prompt uses request code 1.
                if (!hasPermission && shouldRequest && System.currentTimeMillis() - lastPermissionRequestTime > 1000) {
                    activity.requestPermissions(new String[]{permission}, 1);
                    lastPermissionRequestTime = System.currentTimeMillis();
                    Log.d(CHANNEL, "requestWritePermission: request permission......");
                }
                return hasPermission;
            } else {
                Log.d(CHANNEL, "requestWritePermission: " + activity);
                return false;
            }
        }
        return true;
    }

    @Override
    public String getSDKVersion() {
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    @Override
    public String getSDKChannel() {
        return CHANNEL;
    }

    /**
     * Reports configuration, not SDK state: true once a non-null Param with a non-empty app id is
     * stored, even if initChannel has not run yet. The load paths check unInit instead.
     */
    @Override
    public boolean isInit() {
        return mParam != null && !TextUtils.isEmpty(mAppId);
    }


    /**
     * Loads a banner (type 0) or reuses a cached one. The result arrives through
     * listener.onAdDidLoad, either as code 0 with an ADHandler or as an error code. Every use of
     * the listener is null-guarded, so a null listener still triggers a load and a cache entry.
     */
    @Override
    public synchronized void loadBanner(final int callFrom, String slotId, Map<String, Object> params, final OnADListener listener) {


        // The first report uses the slot id as passed, before the Param fallback, so it can be
        // empty. Without a listener the seq, position and scene fields are sent as "" and the
        // timestamp as 0, the same pattern as every other Statistics call in this class.
        Statistics.reportLoadStartFromGameToAllin("bytedance", slotId, 0, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());


        // When present, the "position" entry must hold a Position. It later tells addBannerView
        // where and how large to place the view.
        Position position = null;
        if (params != null && params.containsKey("position")) {
            position = (Position) params.get("position");
        }
        //显示的逻辑
        if (TextUtils.isEmpty(slotId)) {
            // Requires initParam to have stored a non-null Param. An empty slot id falls back to
            // the configured banner slot; if that is empty too, the listener gets code 102 with no
            // handler.
            slotId = mParam.getBannerId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }

        final String finalSlotId = slotId;

        // Without a caller position, the Position registered for type 0 in the API's position map
        // is used, or a default one. The size defaulting below changes that shared map entry in
        // place.
        if (position == null) {
            position = ADApi.getApi().getPositionMap().get(0);
            if (position == null) {
                position = new Position();
            }
        }
        // Both expected sizes are replaced when either one is 0, so a half-specified size is
        // dropped: 320 by 0 becomes the Param banner width by the Param banner height.
        if (position.getExpertWidth() == 0 || position.getExpertHeight() == 0) {
            position.setExpertWidth(mParam.getBannerWidth());
            position.setExpertHeight(mParam.getBannerHeight());
        }
        final Position finalPosition = position;

        // The handler fetches its holder only when showImpl runs. Before show, isHidden reports
        // true and setHidden and dismiss do nothing; after show, all three act on that holder's
        // express view.
        ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, 0, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                holderBanner = mBannerMap.get(mSlotId);
                Pangolin.this.showBannerAd(mSlotId, activity);
            }

            HolderBanner holderBanner;

            @Override
            public boolean isHidden() {
                if (holderBanner == null || holderBanner.getTempBanner() == null) {
                    return true;
                }
                return holderBanner.getTempBanner().getExpressAdView().getVisibility() == View.GONE;
            }

            @Override
            public void setHidden(boolean hidden) {
                if (holderBanner == null) {
                    return;
                }
                // Hiding uses GONE, which is also the state isHidden checks for, so the two
                // methods agree.
                holderBanner.getTempBanner().getExpressAdView().setVisibility(hidden ? View.GONE : View.VISIBLE);
            }

            @Override
            public void dismiss() {
                // The listener hears the close before the ad is destroyed and its view is detached
                // from the parent addBannerView gave it. Clearing the field makes a second dismiss
                // a no-op, while mBannerMap keeps its entry for the slot.
                if (holderBanner != null) {
                    Log.d("Banner", "dismiss banner ad  " + holderBanner.getSlotId());
                    if (listener != null) {
                        listener.onAdDidClose(0, callFrom, CHANNEL, holderBanner.getSlotId());
                    }
                    holderBanner.getTempBanner().destroy();
                    View expressAdView = holderBanner.getTempBanner().getExpressAdView();
                    if (expressAdView.getParent() != null) {
                        ((ViewGroup) expressAdView.getParent()).removeView(expressAdView);
                    }
                    holderBanner = null;
                }
            }
        };

        // A cached holder answers at once with code 0 and "has cache", and Statistics gets the
        // cache flag true. Unless callFrom is 3, the holder's listener is switched to this caller
        // so later show events reach it.
        HolderBanner tempBanner = mBannerMap.get(slotId);
        if (tempBanner != null) {
            if (callFrom != 3) {
                tempBanner.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, tempBanner.getSlotId(), 0, "has cache", handler);
            }
            Statistics.reportResultFromAllinToGame("bytedance", slotId, 0, callFrom, true,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0 : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());
            return;
        }


        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 101, "not init", handler);
            }
            return;
        }

        //滤重 设置加载状态
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 0)) {
            // When ADLoadStrategy refuses the slot, the caller gets code 106 and no SDK request
            // starts.
            Log.d(CHANNEL, "reward is loading");
            if (listener != null) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }

        // Properties of the load-start event: the product is CHANNEL, ad_type is the type number,
        // ad_source is callFrom as text, and seq comes from the listener or is empty.
        Map<String, String> properties = new HashMap<>();
        properties.put("ad_product", getSDKChannel());
        properties.put("ad_slot", slotId);
        properties.put("ad_type", String.valueOf(0));
        properties.put("ad_source", callFrom + "");
        properties.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", properties);

        // A fresh load makes four Statistics calls in this order: game-to-layer start (above),
        // layer-to-SDK start (here), then after the answer either SDK-to-layer result followed by
        // layer-to-game result, or SDK-to-layer failure.
        Statistics.reportLoadStartFromAllinToChannel("bytedance", slotId, 0, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());


        //添加slotID
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 0);


        // The slot has just been marked as loading, and both SDK callbacks below clear the mark,
        // so it lasts only while the request is out. The Param banner size is sent for both the
        // express view and the image; the Position size set above is not used here.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(finalSlotId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(mParam.bannerWidth, mParam.bannerHeight)
                .setImageAcceptedSize(mParam.bannerWidth, mParam.bannerHeight)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // Limits the success path to one onAdDidLoad and one pair of result reports per
            // request, even if the SDK delivers more than one batch. The holder in mBannerMap is
            // still replaced on every delivery.
            private boolean isCallLoadSuccess = false;

            //请求广告出错
            @Override
            public void onError(int i, String s) {
                Log.i(CHANNEL, "banner load error:" + i + "/" + s);
                if (listener != null) {
                    listener.onAdDidLoad(0, callFrom, CHANNEL, finalSlotId, 101, s, null);
                }

                mBannerMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 0);

                Statistics.reportFailureFromChannelToAllin("bytedance",
                        finalSlotId,
                        0,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Log.i(CHANNEL, "banner load finish:" + list);
                // The loading mark is cleared before the empty-list check, so an empty answer
                // (code 101, "load null") also frees the slot.
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 0);
                if (list == null || list.size() <= 0) {
                    if (listener != null) {
                        listener.onAdDidLoad(0, callFrom, CHANNEL, finalSlotId, 101, "load null", null);
                    }
                    return;
                }
                TTNativeExpressAd ttBannerAd = list.get(0);
                // Only the first ad of the list is kept. The holder carries the resolved Position
                // and this call's listener; setLoadSuccess(true) is needed because showBannerAd
                // rejects holders without it.
                HolderBanner bannerHolder = new HolderBanner(finalSlotId, ttBannerAd, finalPosition, listener);
                bannerHolder.setCallFrom(callFrom);
                bannerHolder.setLoadSuccess(true);
                mBannerMap.put(finalSlotId, bannerHolder);
                if (!isCallLoadSuccess) {
                    isCallLoadSuccess = true;
                    if (listener != null) {
                        listener.onAdDidLoad(0, callFrom, CHANNEL, finalSlotId, 0, "success", handler);
                    }
                    Statistics.reportResultFromChannelToAllin("bytedance",
                            finalSlotId,
                            0,
                            callFrom,
                            listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0 : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());

                    Statistics.reportResultFromAllinToGame("bytedance",
                            finalSlotId,
                            0,
                            callFrom,
                            false,
                            listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0 : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());
                }
            }
        });
    }

    private boolean unInit() {
        return mTTAdNative == null;
    }

    /**
     * Returns true once rendering has started, not once the banner is visible; the view is added
     * to the window only in onRenderSuccess. The holder is read, not removed, so it stays in
     * mBannerMap after show.
     */
    @Override
    public boolean showBannerAd(final String slotId, final Activity activity) {
        final HolderBanner tempBanner = mBannerMap.get(slotId);
        if (tempBanner == null || tempBanner.getTempBanner() == null || tempBanner.isLoadSuccess() == false) {
            Log.i(CHANNEL, "banner show fail is null");
            return false;
        }
        TTNativeExpressAd bannerAd = tempBanner.getTempBanner();
        // callFrom and the listener come from the holder, so after a cache hit has called
        // updateListener, events go to the most recent caller.
        final int callFrom = tempBanner.getCallFrom();
        View bannerAdView = bannerAd.getExpressAdView();
        final OnADListener listener = tempBanner.getOnADListener();

        // The interaction listener has to be attached before render() below, since its
        // onRenderSuccess is what puts the view on screen.
        bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                Log.d("Banner", "ad click");
                if (listener != null) {
                    listener.onAdDidClick(0, callFrom, CHANNEL, slotId);
                }
            }

            @Override
            public void onAdShow(View view, int i) {
                Log.d("Banner", "ad show");
                if (listener != null) {
                    listener.onAdDidShow(0, callFrom, CHANNEL, slotId);
                }
            }

            // A render failure is passed to the listener as a close, and the view is never added
            // to the window.
            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.d("Banner", "onRenderFail:" + s + "/" + i);
                if (listener != null) {
                    listener.onAdDidClose(0, callFrom, CHANNEL, slotId);
                }
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                Log.d("Banner", "onRenderSuccess:" + v + "/" + v1);
                addBannerView(activity, tempBanner, view);
            }
        });
        // The slide interval passed to the SDK is 30 * 1000 = 30000 ms.
        bannerAd.setSlideIntervalTime(30 * 1000);
        bannerAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            // Choosing a dislike reason counts as a close: the listener is told, the ad is
            // destroyed, its view is detached and the holder is removed, so the next loadBanner
            // for this slot asks the SDK again.
            @Override
            public void onSelected(int i, String s) {
                Log.d("Banner", "ad disLike " + s);
                if (listener != null) {
                    listener.onAdDidClose(0, callFrom, CHANNEL, slotId);
                }
                HolderBanner holderBanner = mBannerMap.get(slotId);
                if (holderBanner != null && holderBanner.getTempBanner() != null) {
                    holderBanner.getTempBanner().destroy();
                }
                if (bannerAdView.getParent() != null) {
                    ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
                }
                mBannerMap.remove(slotId);
            }

            @Override
            public void onCancel() {
                Log.d("Banner", "ad disLike cancel");
            }

            @Override
            public void onRefuse() {

            }
        });
        // Rendering starts only after both callbacks are attached; showBannerAd's return value
        // does not wait for the render result.
        bannerAd.render();
        return true;
    }

    /**
     * Adds the rendered banner to the activity's decor view, which must be a ViewGroup for the
     * cast. In fitted mode the size comes from the shorter window side; otherwise the Position's
     * own LayoutParams are used if set. Position margins are applied in both cases.
     */
    private void addBannerView(Activity activity, HolderBanner tempBanner, View bannerAdView) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boolean isHolderView = bannerAdView.equals(tempBanner.getTempBanner().getExpressAdView());
        Log.d("banner", isHolderView + "");
        if (tempBanner.getPosition().isNeedFit()) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置广告出现的位置
            layoutParams.gravity = tempBanner.getPosition().gravity;
            bannerAdView.measure(0, 0);
            //设置最大宽度为屏幕宽度
            int windowWidth = activity.getWindow().getDecorView().getWidth();
            int windowHeight = activity.getWindow().getDecorView().getHeight();
            // maxW is the shorter side of the decor view, so the width does not change with
            // rotation: 1080 by 2340 and 2340 by 1080 both give 1080.
            int maxW = windowWidth > windowHeight ? windowHeight : windowWidth;
            // Any horizontal margin takes both margins off the width and adds LEFT gravity: 1080
            // with left 20 and right 40 gives 1020.
            if (tempBanner.getPosition().getMarginLeft() != 0 || tempBanner.getPosition().getMarginRight() != 0) {
                maxW = maxW - tempBanner.getPosition().getMarginRight() - tempBanner.getPosition().getMarginLeft();
                layoutParams.gravity = layoutParams.gravity | Gravity.LEFT;
            }
            // A measured view no wider than maxW is stretched to maxW with its aspect ratio kept:
            // 600 by 90 with maxW 1080 becomes 1080 by 162. A measured view wider than maxW keeps
            // WRAP_CONTENT.
            if (bannerAdView.getMeasuredWidth() > 0 && bannerAdView.getMeasuredHeight() > 0) {
                if (bannerAdView.getMeasuredWidth() <= maxW) {
                    layoutParams.width = maxW;
                    layoutParams.height = maxW * bannerAdView.getMeasuredHeight() / bannerAdView.getMeasuredWidth();
                }
            } else {
                // With no measured size, a 600:90 ratio is assumed, in integer arithmetic: maxW
                // 1080 gives 1080 * 90 / 600 = 162.
                layoutParams.width = (maxW);
                layoutParams.height = (maxW * 90 / 600);
            }
        } else {
            // Outside fitted mode, the Position's LayoutParams object is used as is, so the
            // margins set below are written into that same object.
            if (tempBanner.getPosition().getParams() != null) {
                layoutParams = tempBanner.getPosition().getParams();
            }
        }
        // Margins are applied last and replace any margins already present in custom LayoutParams.
        layoutParams.setMargins(tempBanner.getPosition().getMarginLeft(), tempBanner.getPosition().getMarginTop(), tempBanner.getPosition().getMarginRight(), tempBanner.getPosition().getMarginBottom());
        ((ViewGroup) activity.getWindow().getDecorView()).addView(bannerAdView, layoutParams);
    }


    /**
     * Wraps the arguments into an ADCell of type 1 and delegates, so both entry points share one
     * path.
     */
    @Override
    public synchronized void loadInterstitial(int callFrom, String slotId, Map<String, Object> params, OnADListener listener) {
        ADCell adCell = ADControl.createCell(slotId, 1, callFrom, CHANNEL, listener);
        adCell.setParams(params);
        loadInterstitial(adCell);
    }

    /**
     * Interstitial load (type 1). It follows the banner sequence, except that a cache hit reports
     * "success" instead of "has cache" and the SDK sizes are derived from a requested aspect
     * ratio.
     */
    @Override
    public synchronized void loadInterstitial(ADCell adCell) {
        final int callFrom = adCell.callFrom;
        final String slotId = adCell.slotId;
        Map<String, Object> params = adCell.params;
        final OnADListener listener = adCell.listener;

        Statistics.reportLoadStartFromGameToAllin("bytedance", slotId, 1, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        // The "expectWidth" and "expectHeight" entries must hold Integers. Only their ratio
        // reaches the SDK, through finalW and finalH below.
        int expectWidth = 0;
        int expectHeight = 0;

        if (params != null && params.containsKey("expectWidth")) {
            expectWidth = (Integer) params.get("expectWidth");
        }
        if (params != null && params.containsKey("expectHeight")) {
            expectHeight = (Integer) params.get("expectHeight");
        }
        //显示的逻辑
        String tempSlotId = slotId;
        if (TextUtils.isEmpty(tempSlotId)) {
            tempSlotId = mParam.getInteractId();
        }
        if (TextUtils.isEmpty(tempSlotId)) {
            if (listener != null) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, tempSlotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }

        final String finalSlotId = tempSlotId;
        final int finalW;
        final int finalH;
        // If either requested side is 0, both are taken from the Param interaction size, so 600 by
        // 0 is replaced entirely.
        if (expectWidth == 0 || expectHeight == 0) {
            finalW = mParam.getInteractWidth();
            finalH = mParam.getInteractHeight();
        } else {
            finalW = expectWidth;
            finalH = expectHeight;
        }

        ADHandler handler = new ADHandler(tempSlotId, CHANNEL, callFrom, 1, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                Pangolin.this.showInterstitialAd(mSlotId, activity);
            }
        };

        // A cached interstitial answers at once with code 0 and the handler. Unless callFrom is 3,
        // its listener is switched to this caller first.
        HolderInteraction tempInteraction = mInteractionMap.get(tempSlotId);
        if (tempInteraction != null) {
            if (callFrom != 3) {
                tempInteraction.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, tempInteraction.getSlotId(), 0, "success", handler);
            }
            Statistics.reportResultFromAllinToGame("bytedance", tempSlotId, 1, callFrom, true,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0 : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());
            return;
        }


        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, tempSlotId, 101, "not init", null);
            }
            return;
        }

        //滤重 设置加载状态
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, tempSlotId, 1)) {
            Log.d(CHANNEL, "reward is loading");
            if (listener != null) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, tempSlotId, 106, " please not repeat load", null);
            }
            return;
        }

        Map<String, String> properties = new HashMap<>();
        properties.put("ad_product", getSDKChannel());
        properties.put("ad_slot", tempSlotId);
        properties.put("ad_type", String.valueOf(1));
        properties.put("ad_source", callFrom + "");
        properties.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", properties);


        Statistics.reportLoadStartFromAllinToChannel("bytedance", tempSlotId, 1, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        // The express view is requested 250 wide and the image 600 wide, with heights scaled by
        // finalH/finalW: 600 by 900 gives 250 by 375.0 and 600 by 900. finalW must be non-zero,
        // because the image height uses integer division by it.
        int expressWidth = 250;
        float expressHeight = expressWidth * finalH * 1f / finalW;

        int imageW = 600;
        int imageH = imageW * finalH / finalW;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(tempSlotId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(imageW, imageH)
                .build();
        // The slot is marked as loading just before the request, and both callbacks below clear
        // the mark.
        ADLoadStrategy.getInstance().addLoadingSlotId(this, tempSlotId, 1);
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            //请求广告出错
            @Override
            public void onError(int i, String s) {
                Log.d("Interaction", "error:" + i + "/" + s);
                if (listener != null) {
                    listener.onAdDidLoad(1, callFrom, CHANNEL, finalSlotId, 101, s, null);
                }
                mInteractionMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 1);


                Statistics.reportFailureFromChannelToAllin("bytedance",
                        finalSlotId,
                        1,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Log.d("Interaction", "onInteractionAdLoad:" + list);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 1);
                if (list == null || list.size() <= 0) {
                    if (listener != null) {
                        listener.onAdDidLoad(1, callFrom, CHANNEL, finalSlotId, 101, "load null", null);
                    }
                    return;
                }
                // Only the first ad is kept. Unlike the banner path there is no once-flag, so each
                // delivery from the SDK reports success and replaces the holder.
                TTNativeExpressAd ttInteractionAd = list.get(0);
                HolderInteraction tempInteraction = new HolderInteraction(finalSlotId, ttInteractionAd, listener);
                tempInteraction.setCallFrom(callFrom);
                tempInteraction.setLoadSuccess(true);
                mInteractionMap.put(finalSlotId, tempInteraction);
                if (listener != null) {
                    listener.onAdDidLoad(1, callFrom, CHANNEL, finalSlotId, 0, "success", handler);
                }
                Statistics.reportResultFromChannelToAllin("bytedance",
                        finalSlotId,
                        1,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());

                Statistics.reportResultFromAllinToGame("bytedance",
                        finalSlotId,
                        1,
                        callFrom,
                        false,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }
        });
    }

    /**
     * Takes the holder out of mInteractionMap before rendering, so each loaded interstitial is
     * shown at most once and the next load goes to the SDK. Returns true once rendering has
     * started, or false if nothing is cached for the slot.
     */
    @Override
    public boolean showInterstitialAd(final String slotId, final Activity activity) {
        HolderInteraction tempInteraction = mInteractionMap.get(slotId);
        if (tempInteraction != null) {
            mInteractionMap.remove(slotId);
            final TTNativeExpressAd interactionAd = tempInteraction.getTemp();
            final int callFrom = tempInteraction.getCallFrom();
            final OnADListener listener = tempInteraction.getOnADListener();
            // AdInteractionListener adds onAdDismiss to the express callbacks, which is how a
            // closed interstitial reaches the listener.
            interactionAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    Log.d("Interstitial", "onAdClicked");
                    if (listener != null) {
                        listener.onAdDidClick(1, callFrom, CHANNEL, slotId);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    Log.d("Interstitial", "onShow:type=>1");
                    if (listener != null) {
                        listener.onAdDidShow(1, callFrom, CHANNEL, slotId);
                    }
                }

                // A render failure is reported as a close and nothing is shown, so the listener
                // can hear a close without a preceding show.
                @Override
                public void onRenderFail(View view, String s, int i) {
                    Log.d("Interstitial", "onRenderFail:" + s + "/" + i);
                    if (listener != null) {
                        listener.onAdDidClose(1, callFrom, CHANNEL, slotId);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    Log.d("Interstitial", "onRenderSuccess:" + v + "/" + v1);
                    // The interstitial is displayed only after a successful render, on the
                    // activity given to showInterstitialAd.
                    interactionAd.showInteractionExpressAd(activity);
                }

                @Override
                public void onAdDismiss() {
                    Log.d("Interstitial", "onDismiss");
                    if (listener != null) {
                        listener.onAdDidClose(1, callFrom, CHANNEL, slotId);
                    }
                }
            });
            interactionAd.render();
            return true;
        }
        Log.i(CHANNEL, "call Interstitial show fail is null");
        return false;
    }

    /**
     * Wraps the arguments into an ADCell of type 2 and delegates; the cell's listener is later
     * cast back to OnADVideoListener.
     */
    @Override
    public synchronized void loadVideo(int callFrom, String slotId, Map<String, Object> params, OnADVideoListener listener) {
        ADCell adCell = ADControl.createCell(slotId, 2, callFrom, CHANNEL, listener);
        adCell.setParams(params);
        loadVideo(adCell);
    }

    /**
     * Full-screen video load (type 2). The caller hears success only in onFullScreenVideoCached;
     * onFullScreenVideoAdLoad only stores the holder and clears the loading mark.
     */
    @Override
    public synchronized void loadVideo(ADCell adCell) {
        final int callFrom = adCell.callFrom;
        final String slotId = adCell.slotId;
        Map<String, Object> params = adCell.params;
        final OnADVideoListener listener = (OnADVideoListener) adCell.listener;

        Statistics.reportLoadStartFromGameToAllin("bytedance", slotId, 2, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        //显示的逻辑
        String tempSlotId = slotId;
        if (TextUtils.isEmpty(tempSlotId)) {
            tempSlotId = mParam.getVideoId();
        }
        if (TextUtils.isEmpty(tempSlotId)) {
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, tempSlotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }

        final String finalSlotId = tempSlotId;

        ADHandler handler = new ADHandler(tempSlotId, CHANNEL, callFrom, 2, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                Pangolin.this.showVideoAd(mSlotId, activity);
            }
        };

        // A cached video answers at once with code 0, "success" and the handler; unless callFrom
        // is 3 its listener is switched to this caller.
        HolderVideo tempVideo = mVideoMap.get(tempSlotId);
        if (tempVideo != null) {
            if (callFrom != 3) {
                tempVideo.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, tempVideo.getSlotId(), 0, "success", handler);
            }
            Statistics.reportResultFromAllinToGame("bytedance", tempSlotId, 2, callFrom, true,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0 : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());
            return;
        }

        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, tempSlotId, 101, "not init", null);
            }
            return;
        }

        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, tempSlotId, 2)) {
            Log.d(CHANNEL, "reward is loading");
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, tempSlotId, 106, " please not repeat load", null);
            }
            return;
        }

        //添加slotID
        ADLoadStrategy.getInstance().addLoadingSlotId(this, tempSlotId, 2);


        Map<String, String> properties = new HashMap<>();
        properties.put("ad_product", getSDKChannel());
        properties.put("ad_slot", tempSlotId);
        properties.put("ad_type", String.valueOf(2));
        properties.put("ad_source", callFrom + "");
        properties.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", properties);

        Statistics.reportLoadStartFromAllinToChannel("bytedance", tempSlotId, 2, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());


        // Sizes are the real screen size in pixels, read through the API context. The orientation
        // follows the shape: 2340 by 1080 (x >= y) sends 2, and 1080 by 2340 sends 1.
        Point point = ViewUtil.getRealScreenSize(ADApi.getApi().getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(tempSlotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(point.x, point.y)
                .setExpressViewAcceptedSize(point.x, point.y)
                .setOrientation(point.x >= point.y ? 2 : 1)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("Video", "load error:" + i + "/" + s);
                if (listener != null) {
                    listener.onAdDidLoad(2, callFrom, CHANNEL, finalSlotId, 101, s, null);
                }

                // An error removes any holder for the slot and clears the loading mark before the
                // failure is reported.
                mVideoMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 2);


                Statistics.reportFailureFromChannelToAllin("bytedance",
                        finalSlotId,
                        2,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.d("Video", "load " + ttFullScreenVideoAd);
                // The holder is stored before onFullScreenVideoCached reports success, so the
                // handler passed there finds it in mVideoMap when showVideoAd runs.
                if (ttFullScreenVideoAd != null) {
                    HolderVideo tempVideo = new HolderVideo(finalSlotId, ttFullScreenVideoAd, listener);
                    tempVideo.setCallFrom(callFrom);
                    tempVideo.setLoadSuccess(true);
                    mVideoMap.put(finalSlotId, tempVideo);
                    ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 2);
                }
            }

            // The handler passed here shows through showVideoAd, which looks the holder up by slot
            // id in mVideoMap.
            @Override
            public void onFullScreenVideoCached() {
                Log.d("Video", "cache success");
                if (listener != null) {
                    listener.onAdDidLoad(2, callFrom, CHANNEL, finalSlotId, 0, "success", handler);
                }

                Statistics.reportResultFromChannelToAllin("bytedance",
                        finalSlotId,
                        2,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());

                Statistics.reportResultFromAllinToGame("bytedance",
                        finalSlotId,
                        2,
                        callFrom,
                        false,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }
        });
    }

    /**
     * Removes the holder before showing, so each video plays at most once. There is no render
     * step; showFullScreenVideoAd is called right away on the given activity.
     */
    @Override
    public boolean showVideoAd(final String slotId, final Activity activity) {
        HolderVideo tempVideo = mVideoMap.get(slotId);
        if (tempVideo != null) {
            mVideoMap.remove(slotId);
            final TTFullScreenVideoAd video = tempVideo.getTemp();
            final int callFrom = tempVideo.getCallFrom();
            final OnADVideoListener listener = tempVideo.getOnADListener();

            video.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("Video", "onAdDidShow");
                    if (listener != null) {
                        listener.onAdDidShow(2, callFrom, CHANNEL, slotId);
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("Video", "VideoBarClick");
                    if (listener != null) {
                        listener.onAdDidClick(2, callFrom, CHANNEL, slotId);
                    }
                }

                @Override
                public void onAdClose() {
                    Log.d("Video", "close");
                    if (listener != null) {
                        listener.onAdDidClose(2, callFrom, CHANNEL, slotId);
                    }
                }

                // A completed video reports completion code 0. Note that onAdDidCompletion takes
                // the slot id as its first argument, unlike the other listener callbacks.
                @Override
                public void onVideoComplete() {
                    Log.d("Video", "Complete");
                    if (listener != null) {
                        listener.onAdDidCompletion(slotId, 2, callFrom, CHANNEL, 0, "success");
                    }
                }

                boolean isSkip = false;

                // A skip is reported as completion with code 104 and its message from ADCode, so
                // the listener can tell a skip from a full play.
                @Override
                public void onSkippedVideo() {
                    isSkip = true;
                    Log.d("Video", "Skip " + isSkip);
                    if (listener != null) {
                        listener.onAdDidCompletion(slotId, 2, callFrom, CHANNEL, 104, ADCode.code2msg(104));
                    }
                }
            });
            video.showFullScreenVideoAd(activity);
            return true;
        }
        Log.i(CHANNEL, "call video show fail is null");
        return false;
    }

    /**
     * Wraps the arguments into an ADCell of type 3 and delegates; the cell's listener is later
     * cast back to OnADRewardListener.
     */
    @Override
    public synchronized void loadRewardVideo(int callFrom, String slotId, Map<String, Object> params, OnADRewardListener listener) {
        ADCell adCell = ADControl.createCell(slotId, 3, callFrom, CHANNEL, listener);
        adCell.setParams(params);
        loadRewardVideo(adCell);
    }

    /**
     * Reward video load (type 3). It follows the video flow: the holder is stored when the ad
     * object arrives, and success is reported only once the material is cached.
     */
    @Override
    public synchronized void loadRewardVideo(ADCell adCell) {
        final int callFrom = adCell.callFrom;
        final String slotId = adCell.slotId;
        Map<String, Object> params = adCell.params;
        final OnADRewardListener listener = (OnADRewardListener) adCell.listener;

        Statistics.reportLoadStartFromGameToAllin("bytedance", slotId, 3, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        // The "uid" entry must be a String. It is sent to the SDK as the user id, and is an empty
        // string when absent.
        String uid = "";
        if (params != null && params.containsKey("uid")) {
            uid = (String) params.get("uid");
        }
        //显示的逻辑
        String tempSlotId = slotId;
        if (TextUtils.isEmpty(tempSlotId)) {
            tempSlotId = mParam.getRewardVideoId();
        }
        if (TextUtils.isEmpty(tempSlotId)) {
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, tempSlotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }

        // Unlike the other types, this handler is built from the whole ADCell instead of separate
        // fields.
        ADHandler handler = new ADHandler(adCell) {
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                Pangolin.this.showRewardVideoAd(mSlotId, activity);
            }
        };

        // A cached reward ad answers at once with code 0 and the handler; unless callFrom is 3 its
        // listener is switched to this caller.
        HolderRewardVideo rewardHolder = mRewardMap.get(tempSlotId);
        if (rewardHolder != null) {
            if (callFrom != 3) {
                rewardHolder.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, rewardHolder.getSlotId(), 0, "success", handler);
            }
            Statistics.reportResultFromAllinToGame("bytedance", tempSlotId, 3, callFrom, true,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0 : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());
            return;
        }

        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, tempSlotId, 101, "not init", null);
            }
            return;
        }

        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, tempSlotId, 3)) {
            Log.d(CHANNEL, "reward is loading");
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, tempSlotId, 106, " please not repeat load", null);
            }
            return;
        }

        //添加slotID
        ADLoadStrategy.getInstance().addLoadingSlotId(this, tempSlotId, 3);

        final String finalSlotId = tempSlotId;

        Map<String, String> properties = new HashMap<>();
        properties.put("ad_product", getSDKChannel());
        properties.put("ad_slot", tempSlotId);
        properties.put("ad_type", String.valueOf(3));
        properties.put("ad_source", callFrom + "");
        properties.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", properties);

        Statistics.reportLoadStartFromAllinToChannel("bytedance", tempSlotId, 3, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());


        // Same screen-size and orientation rule as the video path, plus the user id from "uid".
        Point point = ViewUtil.getRealScreenSize(ADApi.getApi().getContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(tempSlotId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(point.x, point.y)
                .setExpressViewAcceptedSize(point.x, point.y)
                .setUserID(uid)//用户id,必传参数
                .setOrientation(point.x >= point.y ? 2 : 1)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            //请求广告出错
            @Override
            public void onError(int i, String s) {
                Log.d("RewardVideo", "load error:" + i + "/" + s);
                if (listener != null) {
                    // On error the listener gets code 101 with the SDK code and message wrapped by
                    // AppUtil.getErrorMsgAsJSON, where the other types pass the raw message.
                    listener.onAdDidLoad(3, callFrom, CHANNEL, finalSlotId, 101, AppUtil.getErrorMsgAsJSON(i, s), null);
                }
                mRewardMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 3);


                Statistics.reportFailureFromChannelToAllin("bytedance",
                        finalSlotId,
                        3,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                Log.d("RewardVideo", "load:" + ttRewardVideoAd);
                // The holder is stored and the loading mark cleared as soon as the ad object
                // arrives; the caller is told only in onRewardVideoCached.
                HolderRewardVideo rewardHolder = new HolderRewardVideo(finalSlotId, ttRewardVideoAd, listener);
                rewardHolder.setCallFrom(callFrom);
                rewardHolder.setLoadSuccess(true);
                mRewardMap.put(finalSlotId, rewardHolder);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, finalSlotId, 3);
            }

            //视频广告素材全部缓存成功
            @Override
            public void onRewardVideoCached() {
                Log.d("RewardVideo", "cache success");
                if (listener != null) {
                    listener.onAdDidLoad(3, callFrom, CHANNEL, finalSlotId, 0, "success", handler);
                }


                Statistics.reportResultFromChannelToAllin("bytedance",
                        finalSlotId,
                        3,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());

                Statistics.reportResultFromAllinToGame("bytedance",
                        finalSlotId,
                        3,
                        callFrom,
                        false,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());

            }
        });
    }

    /**
     * Removes the holder before showing, so each reward ad plays at most once. The reward,
     * completion, close and click results all go to the listener that the holder carries.
     */
    @Override
    public boolean showRewardVideoAd(final String slotId, final Activity activity) {
        HolderRewardVideo rewardHolder = mRewardMap.get(slotId);
        if (rewardHolder != null) {
            mRewardMap.remove(slotId);
            final TTRewardVideoAd video = rewardHolder.getTemp();
            final int callFrom = rewardHolder.getCallFrom();
            final OnADRewardListener listener = rewardHolder.getOnADListener();

            video.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("RewardVideo", "onAdDidShow");
                    if (listener != null) {
                        listener.onAdDidShow(3, callFrom, CHANNEL, slotId);
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("RewardVideo", "VideoBarClick");
                    if (listener != null) {
                        listener.onAdDidClick(3, callFrom, CHANNEL, slotId);
                    }
                }

                @Override
                public void onAdClose() {
                    Log.d("RewardVideo", "close");
                    if (listener != null) {
                        listener.onAdDidClose(3, callFrom, CHANNEL, slotId);
                    }
                }

                @Override
                public void onVideoComplete() {
                    Log.d("RewardVideo", "Complete");
                    if (listener != null) {
                        listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 0, "success");
                    }
                }

                // A playback error is reported through the reward callback with code 105, not as a
                // completion.
                @Override
                public void onVideoError() {
                    Log.d("RewardVideo", "Error");
                    if (listener != null) {
                        listener.onAdDidReward(callFrom, CHANNEL, slotId, 105, "error unknown");
                    }
                }

                // A verified reward gives code 0 and an unverified one 105, each with its message
                // from ADCode. The amount, name and SDK error fields are only received here, not
                // forwarded.
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    Log.d("RewardVideo", "RewardVerify :" + rewardVerify);
                    if (listener != null) {
                        int code = rewardVerify ? 0 : 105;
                        listener.onAdDidReward(callFrom, CHANNEL, slotId, code, ADCode.code2msg(code));
                    }
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("RewardVideo", "onSkippedVideo");
                    if (listener != null) {
                        listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 104, "video is skip");
                    }
                }
            });

            // The download listener only logs failure, finish and install; the progress callbacks
            // have empty bodies.
            video.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("RewardVideo", "onDownloadFailed:" + fileName + "/" + appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    Log.d("RewardVideo", "onDownloadFinished:" + fileName + "/" + appName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    Log.d("RewardVideo", "onInstalled:" + fileName + "/" + appName);
                }

            });
            video.showRewardVideoAd(activity);
            return true;
        }
        Log.i(CHANNEL, "call rewardVideo show fail is null");
        return false;
    }

    /**
     * Dispatches by type number: 1 interstitial, 3 reward, 2 video, 4 splash, 5 feed, 6 draw and 0
     * banner. Any other type returns false and loads nothing. Banner has no ADCell overload, so
     * its fields are unpacked here.
     */
    @Override
    public boolean loadAd(String slotId, int adType, ADCell adCell) {
        if (adType == 1) {
            loadInterstitial(adCell);
            return true;
        } else if (adType == 3) {
            loadRewardVideo(adCell);
            return true;
        } else if (adType == 2) {
            loadVideo(adCell);
            return true;
        } else if (adType == 4) {
            loadSplash(adCell);
            return true;
        } else if (adType == 5) {
            loadFeedAd(adCell);
            return true;
        } else if (adType == 6) {
            loadDrawAd(adCell);
            return true;
        } else if (adType == 0) {
            loadBanner(adCell.callFrom, adCell.slotId, adCell.params, adCell.listener);
            return true;
        }
        return false;
    }

    /**
     * Feed load; the type number comes from the cell (5 through loadAd). The slot falls back to
     * the Param feed id before the first report, unlike banner and interstitial. The method is not
     * synchronized.
     */
    private void loadFeedAd(final ADCell adCell) {
        final String slotId = TextUtils.isEmpty(adCell.slotId) ? mParam.getFeedId() : adCell.slotId;
        final int adType = adCell.type;
        final int callFrom = adCell.callFrom;
        final OnADListener listener = adCell.listener;
        Statistics.reportLoadStartFromGameToAllin("bytedance", slotId, adType, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }

        // Like the banner handler, it fetches the holder only in showImpl, so isHidden reports
        // true and setHidden and dismiss do nothing until the ad has been shown.
        ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, adType, listener == null ? "" : listener.getSeq()) {
            HolderFeed tempFeed;

            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                tempFeed = mFeedMap.get(slotId);
                Pangolin.this.showFeedAd(tempFeed, mSlotId, activity);
            }


            @Override
            public boolean isHidden() {
                if (tempFeed == null || tempFeed.getTemp() == null) {
                    return true;
                }
                return tempFeed.getTemp().getExpressAdView().getVisibility() == View.GONE;
            }

            @Override
            public void setHidden(boolean hidden) {
                if (tempFeed == null || tempFeed.getTemp() == null) {
                    return;
                }
                tempFeed.getTemp().getExpressAdView().setVisibility(hidden ? View.GONE : View.VISIBLE);
            }

            // Dismiss tells the listener, detaches the view and destroys the ad. Any Throwable is
            // printed instead of thrown, and the holder stays in mFeedMap.
            @Override
            public void dismiss() {
                try {
                    if (tempFeed == null || tempFeed.getTemp() == null) {
                        return;
                    }
                    if (listener != null) {
                        listener.onAdDidClose(adType, callFrom, CHANNEL, tempFeed.getSlotId());
                    }

                    View expressAdView = tempFeed.getTemp().getExpressAdView();
                    if (expressAdView.getParent() != null) {
                        ((ViewGroup) expressAdView.getParent()).removeView(expressAdView);
                    }
                    tempFeed.getTemp().destroy();
                    tempFeed = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        };
        // A cached feed answers at once with "has cache"; unless callFrom is 3 its listener is
        // switched to this caller.
        HolderFeed tempFeed = mFeedMap.get(slotId);
        if (tempFeed != null) {
            if (callFrom != 3) {
                tempFeed.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(adType, callFrom, CHANNEL, tempFeed.getSlotId(), 0, "has cache", handler);
            }
            Statistics.reportResultFromAllinToGame("bytedance", slotId, adType, callFrom, true,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0 : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());
            return;
        }

        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 101, "not init", null);
            }
            return;
        }

        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, adType)) {
            Log.d(CHANNEL, "feedAd is loading");
            if (listener != null) {
                listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }


        Map<String, String> properties = new HashMap<>();
        properties.put("ad_product", getSDKChannel());
        properties.put("ad_slot", slotId);
        properties.put("ad_type", adType + "");
        properties.put("ad_source", callFrom + "");
        properties.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", properties);

        Statistics.reportLoadStartFromAllinToChannel("bytedance", slotId, adType, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());


        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, adType);
        // The Position comes from the API map entry for this type number, or a default one;
        // showFeedAd later uses it for placement.
        Position position = ADApi.getApi().getPositionMap().get(adType);
        if (position == null) {
            position = new Position();
        }
        // The width defaults to the shorter screen side in dp, for example 1080 px at density 3
        // gives 360. Non-zero Param feed sizes override width and height, and the height otherwise
        // stays 0.
        Context context = LifeUtil.getInstance().getAppContext();
        int w = ViewUtil.px2dip(context, Math.min(ViewUtil.getScreenWidth(context), ViewUtil.getScreenHeight(context)));
        int h = 0;
        if (mParam.getFeedWidth() != 0) {
            w = mParam.getFeedWidth();
        }
        if (mParam.getFeedHeight() != 0) {
            h = mParam.getFeedHeight();
        }
        final Position finalPosition = position;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(w, h)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.i(CHANNEL, "feedAd load error:" + i + "/" + s);
                if (listener != null) {
                    listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 101, s, null);
                }


                // A feed error clears only the loading mark; it does not touch mFeedMap.
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, slotId, adType);

                Statistics.reportFailureFromChannelToAllin("bytedance",
                        slotId,
                        adType,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Log.i(CHANNEL, "feedAd load finish:" + list);
                // The loading mark is cleared before the empty-list check, so an empty answer
                // still frees the slot; only the first ad is kept.
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, slotId, adType);

                if (list == null || list.size() <= 0) {
                    if (listener != null) {
                        listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 101, "load null", null);
                    }
                    return;
                }
                TTNativeExpressAd feedAd = list.get(0);
                HolderFeed feedHolder = new HolderFeed(slotId, feedAd, finalPosition, listener);
                feedHolder.setCallFrom(callFrom);
                feedHolder.setLoadSuccess(true);
                mFeedMap.put(slotId, feedHolder);

                if (listener != null) {
                    listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 0, "success", handler);
                }

                Statistics.reportResultFromChannelToAllin("bytedance",
                        slotId,
                        adType,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());

                Statistics.reportResultFromAllinToGame("bytedance",
                        slotId,
                        adType,
                        callFrom,
                        false,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }
        });
    }


    /**
     * Returns true once rendering has started. The view is attached to the activity's decor view
     * only in onRenderSuccess. The holder stays in mFeedMap, so a later loadFeedAd answers from
     * the cache.
     */
    private boolean showFeedAd(HolderFeed tempFeed, final String slotId, final Activity activity) {
        if (tempFeed == null || tempFeed.getTemp() == null || tempFeed.isLoadSuccess() == false) {
            Log.i(CHANNEL, "feed show fail is null");
            return false;
        }
        final TTNativeExpressAd feedTemp = tempFeed.getTemp();
        View feedView = feedTemp.getExpressAdView();
        final OnADListener listener = tempFeed.getOnADListener();
        final int callFrom = tempFeed.getCallFrom();

        // The default layout is full width and content height; fitted mode adds only the
        // Position's gravity and margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Position position = tempFeed.getPosition();
        if (position.isNeedFit()) {
            params.gravity = position.getGravity();
            params.setMargins(
                    position.getMarginLeft(),
                    position.getMarginTop(),
                    position.getMarginRight(),
                    position.getMarginBottom()
            );
        } else if (tempFeed.getPosition().getParams() != null) {
            // Custom LayoutParams from the Position are used as is, with no extra margins, unlike
            // addBannerView.
            params = tempFeed.getPosition().getParams();
        }
        final FrameLayout.LayoutParams finalParams = params;
        feedTemp.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                Log.d("feed", "ad click");
                if (listener != null) {
                    listener.onAdDidClick(5, callFrom, CHANNEL, slotId);
                }
            }

            @Override
            public void onAdShow(View view, int i) {
                Log.d("feed", "ad show");
                if (listener != null) {
                    listener.onAdDidShow(5, callFrom, CHANNEL, slotId);
                }
            }

            // A render failure is reported as a close and the ad is destroyed, while its holder
            // stays in mFeedMap.
            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.d("feed", "onRenderFail:" + s + "/" + i);
                if (listener != null) {
                    listener.onAdDidClose(5, callFrom, CHANNEL, slotId);
                }
                if (feedTemp != null) {
                    feedTemp.destroy();
                }
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                Log.d("feed", "onRenderSuccess:");
                // The view is detached from any previous parent first, because addView throws when
                // the child already has a parent, which would happen if a cached feed were shown
                // again.
                ViewParent viewParent = feedView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(feedView);
                }
                ((ViewGroup) activity.getWindow().getDecorView()).addView(feedView, finalParams);
            }
        });
        feedTemp.render();
        // The dislike callback is attached after render has been called. Choosing a reason reports
        // a close, detaches the view, removes the holder and destroys the ad, so the next load for
        // this slot goes to the SDK.
        feedTemp.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int i, String s) {
                Log.d("feed", "ad disLike onSelected" + s);
                if (listener != null) {
                    listener.onAdDidClose(5, callFrom, CHANNEL, slotId);
                }
                ViewGroup parent = (ViewGroup) feedView.getParent();
                if (parent != null) {
                    parent.removeView(feedView);
                }
                mFeedMap.remove(slotId);
                if (feedTemp != null)
                    feedTemp.destroy();
            }

            @Override
            public void onCancel() {
                Log.d("feed", "ad disLike onCancel");
            }

            @Override
            public void onRefuse() {
                Log.d("feed", "ad disLike onRefuse");
            }
        });
        return true;
    }

    /**
     * Draw-feed load; the type number comes from the cell (6 through loadAd). The slot falls back
     * to the Param draw id, and the rest of the sequence matches the feed path except for the
     * request count and size.
     */
    private void loadDrawAd(final ADCell adCell) {
        final String slotId = TextUtils.isEmpty(adCell.slotId) ? mParam.getDrawId() : adCell.slotId;
        final int adType = adCell.type;
        final int callFrom = adCell.callFrom;
        final OnADListener listener = adCell.listener;

        Statistics.reportLoadStartFromGameToAllin("bytedance", slotId, adType, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }

        ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, adType, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                Pangolin.this.showDrawAd(mSlotId, activity);
            }
        };

        // A cached draw ad answers at once with "success"; unless callFrom is 3 its listener is
        // switched to this caller.
        HolderDraw cachedHolder = mDrawMap.get(slotId);
        if (cachedHolder != null) {
            if (callFrom != 3) {
                cachedHolder.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(adType, callFrom, CHANNEL, cachedHolder.getSlotId(), 0, "success", handler);
            }
            Statistics.reportResultFromAllinToGame("bytedance", slotId, adType, callFrom, true,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0 : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());
            return;
        }

        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 101, "not init", null);
            }
            return;
        }

        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, adType)) {
            Log.d(CHANNEL, "feedAd is loading");
            if (listener != null) {
                listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }

        Map<String, String> properties = new HashMap<>();
        properties.put("ad_product", getSDKChannel());
        properties.put("ad_slot", slotId);
        properties.put("ad_type", adType + "");
        properties.put("ad_source", callFrom + "");
        properties.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", properties);


        Statistics.reportLoadStartFromAllinToChannel("bytedance", slotId, adType, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0 : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());


        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, adType);


        // The ad count comes from Param, unless a "request_draw_num" entry (an Integer) overrides
        // it. Asking for 3 lets the SDK return up to 3, but only the first is kept below.
        int intCount = mParam.getRequestDrawNum();
        Map<String, Object> params = adCell.getParams();
        if (params != null && params.containsKey("request_draw_num")) {
            intCount = (Integer) params.get("request_draw_num");
        }
        Log.i(CHANNEL, "request draw num :" + intCount);
        Context context = LifeUtil.getInstance().getAppContext();
        // Express view and image sizes are the full screen width and height, converted from px to
        // dp.
        int screenW = ViewUtil.px2dip(context, ViewUtil.getScreenWidth(context));
        int screenH = ViewUtil.px2dip(context, ViewUtil.getScreenHeight(context));
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setAdCount(intCount)
                .setExpressViewAcceptedSize(screenW, screenH)
                .setImageAcceptedSize(screenW, screenH)
                .build();
        mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.i(CHANNEL, "feedAd load error:" + i + "/" + s);
                if (listener != null) {
                    listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 101, s, null);
                }
                // An error removes any draw holder for the slot and clears the loading mark.
                mDrawMap.remove(slotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, slotId, adType);

                Statistics.reportFailureFromChannelToAllin("bytedance",
                        slotId,
                        adType,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Log.i(CHANNEL, "draw load finish:" + list);
                // The loading mark is cleared before the empty-list check, so an empty answer also
                // frees the slot for a new load.
                ADLoadStrategy.getInstance().removeLoadingSlotId(Pangolin.this, slotId, adType);
                if (list == null || list.size() <= 0) {
                    if (listener != null) {
                        listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 101, "load null", null);
                    }
                    return;
                }
                TTNativeExpressAd drawAd = list.get(0);
                HolderDraw drawHolder = new HolderDraw(slotId, drawAd, listener);
                drawHolder.setCallFrom(callFrom);
                drawHolder.setLoadSuccess(true);
                mDrawMap.put(slotId, drawHolder);

                if (listener != null) {
                    listener.onAdDidLoad(adType, callFrom, CHANNEL, slotId, 0, "success", handler);
                }

                Statistics.reportResultFromChannelToAllin("bytedance",
                        slotId,
                        adType,
                        callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());

                Statistics.reportResultFromAllinToGame("bytedance",
                        slotId,
                        adType,
                        callFrom,
                        false,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0 : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }
        });
    }

    /**
     * Acts only when the holder exists, has an ad and loaded successfully; otherwise it does
     * nothing and reports nothing. The holder is removed first, so each draw ad is shown at most
     * once.
     */
    private void showDrawAd(String slotId, final Activity activity) {
        HolderDraw tempHolder = mDrawMap.get(slotId);
        if (tempHolder != null && tempHolder.getTemp() != null && tempHolder.isLoadSuccess()) {
            mDrawMap.remove(slotId);
            final TTNativeExpressAd adTemp = tempHolder.getTemp();
            final View drawView = adTemp.getExpressAdView();
            final OnADListener listener = tempHolder.getOnADListener();
            final int callFrom = tempHolder.getCallFrom();
            adTemp.setCanInterruptVideoPlay(true);
            adTemp.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                boolean hasExpose = false;//保证只有一次曝光

                @Override
                public void onAdClicked(View view, int i) {
                    Log.d("draw", "ad click");
                    if (listener != null) {
                        listener.onAdDidClick(6, callFrom, CHANNEL, slotId);
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    Log.d("draw", "ad show");
                    if (listener != null && !hasExpose) {
                        listener.onAdDidShow(6, callFrom, CHANNEL, slotId);
                        hasExpose = true;
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    Log.d("draw", "onRenderFail:" + s + "/" + i);
                    if (listener != null) {
                        listener.onAdDidClose(6, callFrom, CHANNEL, slotId);
                    }
                    if (adTemp != null) {
                        adTemp.destroy();
                    }
                }

                // The rendered view is shown in a DrawAdDialog. When the dialog is dismissed, the
                // listener hears a close and the ad is destroyed, so the ad lives as long as the
                // dialog.
                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    Log.d(CHANNEL, "onRenderSuccess: " + drawView + " parent:" + drawView.getParent() + " view :" + view + " view Parent:" + view.getParent());
                    DrawAdDialog drawAdDialog = new DrawAdDialog(activity, true);
                    drawAdDialog.setAdView(view);
                    drawAdDialog.show();
                    drawAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (listener != null) {
                                listener.onAdDidClose(6, callFrom, CHANNEL, slotId);
                            }
                            if (adTemp != null) {
                                adTemp.destroy();
                            }
                        }
                    });
                }
            });
            adTemp.render();
        }
    }

    /**
     * Splash load and show in one method. It does nothing until the SDK is initialized, and the
     * listener is not told. The first call for a slot starts a request; later calls show a loaded
     * splash or clear a failed one.
     */
    private void loadSplash(ADCell adCell) {
        if (mTTAdNative == null) {
            return;
        }

        Statistics.reportLoadStartFromGameToAllin("bytedance", adCell.slotId, adCell.type, adCell.callFrom,
                adCell.seq,
                "",
                0,
                "");

        HolderSplash holderSplash = mHolderSplashHashMap.get(adCell.slotId);
        if (holderSplash == null) {
            // The size comes from the shared-preference value "config_splash_orientation". Without
            // a saved value, as the log says for a first start, no request is made.
            String lastAdSize = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_orientation");
            if (TextUtils.isEmpty(lastAdSize)) {
                Log.d(CHANNEL, "first start");
                return;
            }
            Log.d(CHANNEL, lastAdSize);
            // The saved value is comma-separated, with width and height in fields 1 and 2:
            // "a,1080,1920" gives 1080 by 1920. Fewer than three fields or a non-number makes the
            // method return silently.
            String[] split = lastAdSize.split(",");
            Point point;
            try {
                point = new Point();
                point.x = Integer.parseInt(split[1]);
                point.y = Integer.parseInt(split[2]);
            } catch (Exception e) {
                return;
            }
            Log.d(CHANNEL, String.format("call load splash %s:%s", point.x, point.y));
            boolean isSplashShowLogo = ADExposeLimitManager.getInstance().isSplashShowLogo();
            Log.d(CHANNEL, "isSplashShowLogo:" + isSplashShowLogo);
            AdSlot.Builder builder = new AdSlot.Builder().setCodeId(adCell.slotId).setSupportDeepLink(true);
            builder.setExpressViewAcceptedSize(point.x, point.y);
            builder.setImageAcceptedSize(point.x, point.y);
            AdSlot adSlot = builder.build();
            // The holder is created and stored before the request, so a call arriving while it
            // loads finds it neither loaded nor failed and does nothing. A 3000 ms timeout is set
            // on the holder and also passed to the SDK call.
            holderSplash = new HolderSplash(adCell, this);
            holderSplash.setTimeOut(3000);
            mHolderSplashHashMap.put(adCell.slotId, holderSplash);
            mTTAdNative.loadSplashAd(adSlot, holderSplash.listener, 3000);

            // The result is reported with the cache flag false right after the request starts,
            // before the SDK has answered.
            Statistics.reportResultFromAllinToGame("bytedance", adCell.slotId, adCell.type, adCell.callFrom, false,
                    adCell.seq,
                    "",
                    0,
                    "");

            adCell.onLoadStart(this);
        } else {
            // A loaded splash stays cached when the cell only wants a load. Otherwise it is shown
            // with the new caller's listener and removed, so the next call loads again. A failed
            // entry is just removed, and nothing is requested until the next call.
            if (holderSplash.getLoadState() == HolderSplash.LOAD_SUCCESS) {
                if (adCell.isJustLoad()) {
                    return;
                }
                holderSplash.updateCPListener(adCell.listener);
                holderSplash.show();
                Log.d("xsplash", "show immediate");
                mHolderSplashHashMap.remove(adCell.slotId);
            } else if (holderSplash.getLoadState() == HolderSplash.LOAD_FAILED) {
                mHolderSplashHashMap.remove(adCell.slotId);
            }
        }
    }

    @Override
    public void onNetworkConnect() {

    }

    /**
     * A slot id is rejected only when empty; the type is ignored.
     */
    @Override
    public boolean checkSlotIdIllegal(String slotId, int type) {
        return TextUtils.isEmpty(slotId);
    }

    /**
     * SDK error code -2 is mapped to code 107 with its ADCode message; every other code and
     * message passes through unchanged.
     */
    @Override
    public Pair<Integer, String> convertSDKErrorCode(int bytedanceErrorCode, String errMsg) {
        if (bytedanceErrorCode == -2) {
            return Pair.create(107, ADCode.code2msg(107));
        }
        return Pair.create(bytedanceErrorCode, errMsg);
    }

    /**
     * Dispatches by the same type numbers as loadAd; any other type returns false.
     */
    @Override
    public boolean hasCacheSuccess(String slotId, int type) {
        switch (type){
            case 0:
               return hasCacheSuccessBanner(slotId);
            case 1:
                return hasCacheSuccessInteraction(slotId);
            case 2:
                return hasCacheSuccessVideo(slotId);
            case 3:
                return hasCacheSuccessRewardVideoAD(slotId);
            case 4:
                return hasCacheSuccessSplash(slotId);
            case 5:
                return hasCacheSuccessFeed(slotId);
            case 6:
                return hasCacheSuccessDraw(slotId);
            //TODO 如果后续新增ad类型后，必须在这个方法里判断
        }
        return false;

    }

    /**
     * With a slot id, true only if its holder loaded and has not expired; an expired holder is
     * removed first. With an empty slot id, true if any draw holder loaded, without an expiry
     * check.
     */
    private boolean hasCacheSuccessDraw(String slotId) {
        if(mDrawMap == null || mDrawMap.size() <= 0){
            return false;
        }
        if (!TextUtils.isEmpty(slotId)) {
            HolderDraw holder = mDrawMap.get(slotId);
            if (holder == null || !holder.isLoadSuccess()) {
                return false;
            }
            if (holder.isCacheAdExp()) {
                mDrawMap.remove(slotId);
                Log.d(CHANNEL, "draw ad:" + slotId + " is expired");
                return false;
            }
        } else {
            List<HolderDraw> holders = new ArrayList<>(mDrawMap.values());
            for (HolderDraw item : holders) {
                if (item != null && item.isLoadSuccess()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Unlike the other types, a named slot without a loaded holder falls back to any loaded feed
     * holder, so slot "A" can report true because of slot "B". An empty slot id returns false.
     */
    private boolean hasCacheSuccessFeed(String slotId) {
        if(mFeedMap == null || mFeedMap.size() <= 0){
            return false;
        }
        if (!TextUtils.isEmpty(slotId)) {
            HolderFeed holder = mFeedMap.get(slotId);
            if (holder == null || !holder.isLoadSuccess()) {
                List<HolderFeed> holders = new ArrayList<>(mFeedMap.values());
                for (HolderFeed item : holders) {
                    if (item != null && item.isLoadSuccess()) {
                        return true;
                    }
                }
                return false;
            }
            if (holder.isCacheAdExp()) {
                mFeedMap.remove(slotId);
                Log.d(CHANNEL, "feed ad:" + slotId + " is expired");
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Same rules as the draw check: a named slot needs a loaded, unexpired holder, and expired
     * holders are removed. An empty slot id accepts any loaded interstitial.
     */
    private boolean hasCacheSuccessInteraction(String slotId) {
        if(mInteractionMap == null || mInteractionMap.size() <= 0){
            return false;
        }
        if (!TextUtils.isEmpty(slotId)) {
            HolderInteraction holder = mInteractionMap.get(slotId);
            if (holder == null || !holder.isLoadSuccess()) {
                return false;
            }
            if (holder.isCacheAdExp()) {
                mInteractionMap.remove(slotId);
                Log.d(CHANNEL, "interaction ad:" + slotId + " is expired");
                return false;
            }
        } else {
            List<HolderInteraction> holders = new ArrayList<>(mInteractionMap.values());
            for (HolderInteraction item : holders) {
                if (item != null && item.isLoadSuccess()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Same rules as the draw check, applied to mVideoMap. A holder only reports loaded after
     * onFullScreenVideoAdLoad has stored it.
     */
    private boolean hasCacheSuccessVideo(String slotId) {
        if(mVideoMap == null || mVideoMap.size() <= 0){
            return false;
        }
        if (!TextUtils.isEmpty(slotId)) {
            HolderVideo holder = mVideoMap.get(slotId);
            if (holder == null || !holder.isLoadSuccess()) {
                return false;
            }
            if (holder.isCacheAdExp()) {
                mVideoMap.remove(slotId);
                Log.d(CHANNEL, "video ad:" + slotId + " is expired");
                return false;
            }
        } else {
            List<HolderVideo> holders = new ArrayList<>(mVideoMap.values());
            for (HolderVideo item : holders) {
                if (item != null && item.isLoadSuccess()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * A splash is cached only for a non-empty slot whose holder is in the success state and not
     * expired; expired holders are removed. An empty slot id returns false.
     */
    private boolean hasCacheSuccessSplash(String slotId) {
        if(mHolderSplashHashMap.isEmpty()){
            return false;
        }

        if(!TextUtils.isEmpty(slotId)){
            HolderSplash holderSplash = mHolderSplashHashMap.get(slotId);
            if(holderSplash == null || holderSplash.getLoadState() != HolderSplash.LOAD_SUCCESS){
                return false;
            }
            if (holderSplash.isCacheAdExp()) {
                mHolderSplashHashMap.remove(slotId);
                Log.d(CHANNEL, "splash ad:" + slotId + " is expired");
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Same rules as the draw check, applied to mBannerMap. Because shown banners stay in the map,
     * this can return true for a banner that is already on screen.
     */
    private boolean hasCacheSuccessBanner(String slotId) {
        if(mBannerMap == null || mBannerMap.size() <= 0){
            return false;
        }
        if (!TextUtils.isEmpty(slotId)) {
            HolderBanner holderBanner = mBannerMap.get(slotId);
            if (holderBanner == null || !holderBanner.isLoadSuccess()) {
                return false;
            }
            if (holderBanner.isCacheAdExp()) {
                mBannerMap.remove(slotId);
                Log.d(CHANNEL, "banner ad:" + slotId + " is expired");
                return false;
            }
        } else {
            List<HolderBanner> banners = new ArrayList<>(mBannerMap.values());
            for (HolderBanner item : banners) {
                if (item != null && item.isLoadSuccess()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Same rules as the draw check, applied to mRewardMap. Shown reward holders have already been
     * removed, so only unshown ads count.
     */
    private boolean hasCacheSuccessRewardVideoAD(String slotId) {
        if(mRewardMap == null || mRewardMap.size() <= 0){
            return false;
        }
        if (!TextUtils.isEmpty(slotId)) {
            HolderRewardVideo holder = mRewardMap.get(slotId);
            if (holder == null || !holder.isLoadSuccess()) {
                return false;
            }
            if (holder.isCacheAdExp()) {
                mRewardMap.remove(slotId);
                Log.d(CHANNEL, "reward ad:" + slotId + " is expired");
                return false;
            }
        } else {
            List<HolderRewardVideo> holders = new ArrayList<>(mRewardMap.values());
            for (HolderRewardVideo item : holders) {
                if (item != null && item.isLoadSuccess()) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }


}
