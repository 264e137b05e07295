/*
 * Adapts the Mintegral SDK to the IAD ad interface: it loads, caches and shows banner,
 * interstitial, interstitial-video and reward-video ads, and starts splash ads. Each ad kind keeps
 * its own map from slot id to a holder. A load creates the SDK object, registers callbacks that
 * look the holder up again by slot id when they fire, and stores the holder; show methods, SDK
 * callbacks and expiry checks later consume or remove it. For interstitial, video and reward
 * loads, ADLoadStrategy marks a slot as loading between the request and its load callback, so a
 * second request for the same slot is refused with code 106. SDK initialisation needs both a Param
 * and an activity, so initParam and initWithActivity may arrive in either order.
 */
package com.kwai.allin.ad.mintegral.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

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
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.kwai.allin.ad.mintegral.BannerHolder;
import com.kwai.allin.ad.mintegral.InterstitialHolder;
import com.kwai.allin.ad.mintegral.RewardHolder;
import com.kwai.allin.ad.mintegral.RewardVideoProxy;
import com.kwai.allin.ad.mintegral.SplashHolder;
import com.kwai.allin.ad.mintegral.VideoHolder;
import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.BannerAdListener;
import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGBannerView;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.mintegral.msdk.out.SDKInitStatusListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Mintegral API
 * 1、管理mintegral的横幅广告
 * 2、管理mintegral的插页广告
 * 3、管理mintegral的视频广告
 * 4、管理mintegral的激励视频广告
 */

public class MintegralApi implements IAD {

    /**
     * Channel name sent with the listener callbacks and statistics reports of this adapter, and
     * returned by getSDKChannel.
     */
    public final static String CHANNEL = "mintegral";

    /**
     * Activity used to start SDK initialisation and to run reward-video loads on its UI thread;
     * set by initWithActivity or filled from LifeUtil inside init.
     */
    private Activity mActivity;
    /**
     * Configuration holding the app id, key and default slot ids; null until initParam, and while
     * it is null loadBanner fails with code 102.
     */
    private Param mParam;
    /**
     * Becomes true only in the SDK init-success callback and false on init failure; while false,
     * initParam and initWithActivity try init again.
     */
    private boolean mIsInit;
    /**
     * Banner holders by slot id; an entry lives from load start until load failure, close, view
     * detachment, handler dismiss or an expiry check removes it.
     */
    private HashMap<String, BannerHolder> mBannerHolderMap;
    /**
     * Interstitial holders by slot id; added at the end of a started preload, removed on load
     * failure, on show, or when found expired.
     */
    private Map<String, InterstitialHolder> mInterstitialHolderMap;
    /**
     * Interstitial-video holders by slot id; removed on load failure, on show, on video completion
     * or when found expired.
     */
    private Map<String, VideoHolder> mVideoHolderMap;
    /**
     * Reward-video holders by slot id; also handed to each RewardVideoProxy, and removed on show,
     * on expiry or when no activity is available to start the load.
     */
    private Map<String, RewardHolder> mRewardHolderMap;

    /**
     * Only the four slot maps are created here; SDK initialisation waits until both a Param and an
     * activity are known.
     */
    public MintegralApi() {
        mBannerHolderMap = new HashMap<>();
        mInterstitialHolderMap = new HashMap<>();
        mVideoHolderMap = new HashMap<>();
        mRewardHolderMap = new HashMap<>();
    }

    /**
     * Nothing happens at application creation; initialisation is driven by initParam and
     * initWithActivity.
     */
    @Override
    public void onAppCreate(Context context) {
    }

    /**
     * Stores the Param and starts SDK init unless it has already succeeded; init returns early
     * when no activity can be found, so a later initWithActivity call retries.
     */
    @Override
    public void initParam(Param param) {
        mParam = param;
        if (mParam != null && !mIsInit) {
            init(mParam.getAppId(), mParam.appKey);
        }
    }

    /**
     * Records the activity and retries init when a Param is already present, so the two init entry
     * points can be called in either order.
     */
    @Override
    public void initWithActivity(Activity activity) {
        mActivity = activity;
        if (mParam != null && !mIsInit) {
            init(mParam.getAppId(), mParam.appKey);
        }
    }

    /**
     * Returns a fixed label for this adapter; the SDK is not queried.
     */
    @Override
    public String getSDKVersion() {
        return "MAL_10.9.02";
    }

    @Override
    public String getSDKChannel() {
        return CHANNEL;
    }

    /**
     * True only after the SDK has reported init success.
     */
    @Override
    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Loads a banner, or answers at once with "has cache" and a handler when a successfully loaded
     * holder exists for bannerId. A new load creates an MTGBannerView on the main activity, sizes
     * it from the Position, registers callbacks, stores a holder and calls load. The callbacks
     * read the holder from the map when they fire instead of closing over it, so a listener
     * replaced through updateListener is the one notified.
     */
    @Override
    public void loadBanner(int callFrom, String bannerId, Map<String, Object> params, final OnADListener listener) {
        // Exceptions thrown during the load are passed to the listener as code 101 with the
        // exception text instead of propagating.
        try {
            // Without a Param or a slot id the load fails at once with code 102 and no handler.
            if (mParam == null || TextUtils.isEmpty(bannerId)) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, bannerId, 102, ADCode.code2msg(102), null);
                return;
            }

            // Layout comes from the Position that ADApi registers under ad type 0; when there is
            // none, a wrap-content Position marked needFit is made, which later sizes the banner
            // from the screen width.
            Position position = ADApi.getApi().getPositionMap().get(0);
            if (position == null) {
                position = new Position(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                position.needFit();
            }
            // The handler is what the game later uses to show, hide or dismiss this banner. It
            // fetches the holder only when showImpl runs, so before a show isHidden reports true
            // and setHidden and dismiss leave any view untouched.
            final ADHandler adHandler = new ADHandler(bannerId, CHANNEL, callFrom, 0, listener.getSeq()) {
                private BannerHolder mHolder;

                @Override
                public void showImpl(Activity activity, Map<String, String> map) {
                    // Captures the holder that is current at show time; a later reload under the
                    // same id replaces the map entry but not this reference.
                    mHolder = mBannerHolderMap.get(bannerId);
                    showBannerAd(bannerId, activity);
                }

                @Override
                public boolean isHidden() {
                    // Hidden means the view exists and is GONE; with no holder the banner counts
                    // as hidden, and a holder without a view counts as not hidden.
                    if (mHolder != null) {
                        return mHolder.getBannerView() != null && mHolder.getBannerView().getVisibility() == View.GONE;
                    }
                    return true;
                }

                @Override
                public void setHidden(boolean hide) {
                    // Hiding uses GONE rather than INVISIBLE, which matches the check in isHidden.
                    if (mHolder != null && mHolder.getBannerView() != null) {
                        mHolder.getBannerView().setVisibility(hide ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void dismiss() {
                    // Notifies close, removes the view from the decor view of the activity it was
                    // shown in and releases it. The map entry is dropped even when no holder was
                    // captured, so the next load creates a fresh view.
                    if (mHolder != null && mHolder.getBannerView() != null) {
                        if (listener != null) {
                            listener.onAdDidClose(0, callFrom, getSDKChannel(), bannerId);
                        }
                        // The activity is held weakly; if the reference is absent or its activity
                        // has been collected, the view is neither removed nor released here.
                        WeakReference<Activity> weakReference = mHolder.getWeakActivity();
                        if (weakReference != null) {
                            Activity activity = weakReference.get();
                            if (activity != null) {
                                ((ViewGroup) activity.getWindow().getDecorView()).removeView(mHolder.getBannerView());
                                mHolder.getBannerView().release();
                            }
                        }
                    }
                    mBannerHolderMap.remove(bannerId);
                }
            };

            BannerHolder holder = mBannerHolderMap.get(bannerId);
            // A holder is reused only once its load has succeeded. An entry that is still loading
            // or has failed is replaced by a new view and holder under the same id, and its view
            // is released so that its callbacks do not reach the new holder.
            if (holder == null || !holder.isLoadSuccess()) {
                if (holder != null && holder.getBannerView() != null) {
                    holder.getBannerView().release();
                }
                //创建广告
                final MTGBannerView bannerView = new MTGBannerView(ADApi.getApi().getMainActivity());
                // Splits the slot id into placement and unit ids; a malformed id gives two empty
                // strings, which are passed on to the SDK unchanged.
                final Pair<String, String> pair = parseIds(bannerId);
                bannerView.setLayoutParams(position.getParams());
                bannerView.setGravity(position.getGravity());
                bannerView.setRefreshTime(30);
                BannerSize bannerSize;
                // With needFit the banner is as wide as the screen and one eighth as tall, for
                // example 1080 px wide gives 1080 x 135; otherwise the Position's own width and
                // height are used.
                if (position.isNeedFit()) {
                    DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;

                    bannerSize = new BannerSize(5, screenWidth, screenWidth / 8);
                } else {
                    bannerSize = new BannerSize(5, position.getExpertWidth(), position.getExpertHeight());
                }
                bannerView.init(bannerSize, pair.first, pair.second);
                bannerView.setAllowShowCloseBtn(true); //是否支持关闭按钮
                // Each callback resolves the holder by bannerId at call time, so callbacks from a
                // replaced view would reach the new holder; the release before replacement stops
                // them.
                bannerView.setBannerAdListener(new BannerAdListener() {
                    @Override
                    public void onLoadFailed(String msg) {
                        // Releases the view, reports code 101 with the SDK message to the holder's
                        // current listener, drops the entry and clears the loading mark so the
                        // slot can be requested again.
                        BannerHolder holder = mBannerHolderMap.get(bannerId);
                        if (holder != null) {
                            if (holder.getBannerView() != null) {
                                holder.getBannerView().release();
                            }
                            if (holder.getOnADListener() != null) {
                                holder.getOnADListener().onAdDidLoad(0, callFrom, CHANNEL, bannerId, 101, msg, null);
                            }
                        }
                        mBannerHolderMap.remove(bannerId);
                        Statistics.reportFailureFromChannelToAllin(CHANNEL, bannerId, 0, callFrom, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());
                        ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, bannerId, 0);
                    }

                    @Override
                    public void onLoadSuccessed() {
                        // Marks the holder as loaded so that the next loadBanner reuses it and
                        // showBannerAd accepts it. If the holder has already been removed, the
                        // listener passed to this load is still given success and the handler.
                        BannerHolder holder = mBannerHolderMap.get(bannerId);
                        ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, bannerId, 0);
                        if (holder != null) {
                            holder.setLoadSuccess(true);
                            Statistics.reportResultFromChannelToAllin(CHANNEL, bannerId, 0, callFrom, holder.getOnADListener() == null ? "" : holder.getOnADListener().getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());
                            Statistics.reportResultFromAllinToGame(CHANNEL, bannerId, 0, callFrom, false, holder.getOnADListener() == null ? "" : holder.getOnADListener().getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());
                            if (holder.getOnADListener() != null) {
                                holder.getOnADListener().onAdDidLoad(0, callFrom, CHANNEL, bannerId, 0, "receive src", adHandler);
                            }
                        } else {
                            listener.onAdDidLoad(0, callFrom, CHANNEL, bannerId, 0, "receive src", adHandler);
                        }
                    }

                    @Override
                    public void onLogImpression() {
                        // Reports the show to the holder's current listener, with the callFrom
                        // stored in the holder, and sets the view to VISIBLE.
                        BannerHolder holder = mBannerHolderMap.get(bannerId);
                        if (holder != null) {
                            if (holder.getOnADListener() != null) {
                                holder.getOnADListener().onAdDidShow(0, holder.getCallFrom(), CHANNEL, bannerId);
                            }
                        }
                        if (holder != null && holder.getBannerView() != null) {
                            holder.getBannerView().setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onClick() {
                        BannerHolder holder = mBannerHolderMap.get(bannerId);
                        if (holder != null) {
                            if (holder.getOnADListener() != null) {
                                holder.getOnADListener().onAdDidClick(0, holder.getCallFrom(), CHANNEL, bannerId);
                            }
                        }
                    }

                    @Override
                    public void onLeaveApp() {
                    }

                    @Override
                    public void showFullScreen() {
                    }

                    @Override
                    public void closeFullScreen() {
                    }

                    @Override
                    public void onCloseBanner() {
                        // The SDK close button tears down the banner like the handler's dismiss:
                        // notify, detach from the decor view, release, forget the holder. Unlike
                        // dismiss, the view is released even when the activity is gone.
                        BannerHolder holder = mBannerHolderMap.get(bannerId);
                        if (holder != null) {
                            if (holder.getOnADListener() != null) {
                                holder.getOnADListener().onAdDidClose(0, holder.getCallFrom(), CHANNEL, bannerId);
                            }
                        }

                        if (holder != null && holder.getBannerView() != null) {
                            if (holder.getWeakActivity() != null) {
                                Activity activity = holder.getWeakActivity().get();
                                if (activity != null) {
                                    ((ViewGroup) activity.getWindow().getDecorView()).removeView(holder.getBannerView());
                                }
                            }
                            holder.getBannerView().release();
                        }

                        mBannerHolderMap.remove(bannerId);
                    }
                });
                // When the view leaves a window its holder is removed from the map and the view is
                // released, so the next load for this slot builds a new view.
                bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        mBannerHolderMap.remove(bannerId);
                        bannerView.release();
                    }
                });
                // The holder keeps the listener, callFrom, Position and computed BannerSize, which
                // showBannerAd needs to add the view to the decor view again.
                BannerHolder newHolder = new BannerHolder();
                newHolder.setBannerView(bannerView);
                newHolder.setParams(params);
                newHolder.setCallFrom(callFrom);
                newHolder.setOnADListener(listener);
                newHolder.setPosition(position);
                newHolder.setBannerSize(bannerSize);
                // Stored before load so that the load callbacks can find the holder by id.
                mBannerHolderMap.put(bannerId, newHolder);

                bannerView.load();
                // Load-start event carrying product, slot, ad type 0, source and sequence.
                Map<String, String> map = new HashMap<>();
                map.put("ad_product", getSDKChannel());
                map.put("ad_slot", bannerId);
                map.put("ad_type", "0");
                map.put("ad_source", callFrom + "");
                map.put("seq", null == listener ? "" : listener.getSeq());
                Log.report("allin_sdk_ad_load_start", map);

                Statistics.reportLoadStartFromAllinToChannel(CHANNEL, bannerId, 0, callFrom, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());
            } else {
                // A callFrom of 3 leaves the holder's stored listener as it is; any other value
                // passes the new listener to updateListener.
                if (callFrom != 3) {
                    holder.updateListener(callFrom, listener);
                }
                if (listener != null) {
                    // The cached banner answers right away with a new handler; no SDK request is
                    // made.
                    listener.onAdDidLoad(0, callFrom, CHANNEL, bannerId, 0, "has cache", adHandler);
                }
                Statistics.reportResultFromAllinToGame(CHANNEL, bannerId, 0, callFrom, true, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, bannerId, 101, e.toString(), null);
            }
        }
    }

    /**
     * Adds a loaded banner to the activity's decor view with layout params built from the stored
     * size, margins and gravity. A current parent is removed first because a view can have only
     * one parent. Unknown or not yet loaded slots are ignored, and the result is false in every
     * case.
     */
    @Override
    public boolean showBannerAd(String slotId, Activity activity) {
        try {
            final BannerHolder holder = mBannerHolderMap.get(slotId);
            if (holder != null && holder.isLoadSuccess()) {
                // The activity is recorded so that close and dismiss can later detach the view
                // from the same decor view.
                holder.setWeakActivity(activity);
                if (holder.getBannerView() != null) {
                    MTGBannerView bannerView = holder.getBannerView();
                    ViewParent parent = bannerView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(bannerView);
                    }
                    BannerSize bannerSize = holder.getBannerSize();
                    Position position = holder.getPosition();
                    if (bannerSize != null && position != null) {
                        // The size comes from the BannerSize computed at load, for example 1080 x
                        // 135 for a fit banner, not from the view's earlier layout params.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerSize.getWidth(), bannerSize.getHeight());
                        params.setMargins(position.getMarginLeft(), position.getMarginTop(), position.getMarginRight(), position.getMarginBottom());
                        params.gravity = position.getGravity();
                        ((ViewGroup) activity.getWindow().getDecorView()).addView(bannerView, params);
                        holder.setWeakActivity(activity);
                    }
                }
            }
        } catch (Exception e) {
            // Failures while showing are only logged; the method still returns false.
            Log.e(CHANNEL, android.util.Log.getStackTraceString(e));
        }
        return false;
    }


    /**
     * Preloads an interstitial through MTGInterstitialHandler, or answers at once from a cached
     * holder. A blank slot falls back to the Param's interact id, and ADLoadStrategy refuses
     * another load while the slot is still loading.
     */
    @Override
    public void loadInterstitial(int callFrom, String slotId, Map<String, Object> map, final OnADListener adListener) {
        // On API level 19 and below the load fails at once with code 103 and "un support", before
        // any statistics are reported.
        if (Build.VERSION.SDK_INT <= 19) {
            if (adListener != null) {
                adListener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 103, "un support", null);
            }
            Log.e(CHANNEL, "mintegral Interstitial un support");
            return;
        }
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 1, callFrom, null == adListener ? "" : adListener.getSeq(), null == adListener ? "" : adListener.getPosition(), null == adListener ? 0L : adListener.getStartTimestamp(), null == adListener ? "" : adListener.getScene());
        // An empty slot id is replaced by the configured interact id; mParam must already be set
        // at this point.
        if (TextUtils.isEmpty(slotId)) {
            slotId = mParam.getInteractId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (adListener != null) {
                adListener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        final ADHandler adHandler;
        // Showing through this handler goes to showInterstitialAd with the handler's slot id.
        adHandler = new ADHandler(slotId, CHANNEL, callFrom, 1, null == adListener ? "" : adListener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> map) {
                showInterstitialAd(mSlotId, activity);
            }
        };

        //存在
        InterstitialHolder cachedHolder = mInterstitialHolderMap.get(slotId);
        // Any cached holder counts here, whether or not its preload has finished; the listener
        // receives code 0 and a handler at once.
        if (cachedHolder != null) {
            //更新回调但不要覆盖本地请求
            if (callFrom != 3) {
                cachedHolder.updateListener(callFrom, adListener);
            }
            if (adListener != null) {
                adListener.onAdDidLoad(1, callFrom, CHANNEL, cachedHolder.getSlotId(), 0, "success", adHandler);
            }

            Statistics.reportResultFromAllinToGame(CHANNEL, cachedHolder.getSlotId(), 1, callFrom, true, null == adListener ? "" : adListener.getSeq(), null == adListener ? "" : adListener.getPosition(), null == adListener ? 0L : adListener.getStartTimestamp(), null == adListener ? "" : adListener.getScene());

            return;
        }

        //正在加载中，直接失败
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 1)) {
            if (adListener != null) {
                adListener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 106, ADCode.code2msg(106), null);
            }
            return;
        }

        // The slot stays marked as loading until the success or failure callback clears it.
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 1);
        final InterstitialHolder newHolder = new InterstitialHolder();
        newHolder.setSlotId(slotId);
        newHolder.setCallFrom(callFrom);
        newHolder.setOnADListener(adListener);

        // The placement id goes under MIntegralConstans.PLACEMENT_ID and the unit id under
        // unit_id, both taken from parseIds.
        HashMap<String, Object> properties = new HashMap<>();
        final Pair<String, String> pair = parseIds(slotId);
        properties.put(MIntegralConstans.PLACEMENT_ID, pair.first);
        properties.put("unit_id", pair.second);
        final MTGInterstitialHandler interstitialHandler = new MTGInterstitialHandler(ADApi.getApi().getMainActivity(), properties);
        // Copy of slotId for the callbacks, because slotId may have been reassigned by the
        // fallback above and so cannot be captured.
        final String finalSlotId = slotId;
        // Every callback falls back to newHolder when the map has no entry, for example after
        // showInterstitialAd removed it, so show, click and close still reach a listener.
        interstitialHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess() {
                // The loading mark is cleared before anything else, so a new request for this slot
                // is allowed once this callback has run.
                ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, finalSlotId, 1);
                InterstitialHolder holder = mInterstitialHolderMap.get(finalSlotId);
                if (holder == null) {
                    holder = newHolder;
                }
                holder.setLoadSuccess(true);

                if (holder.getOnADListener() != null) {
                    holder.getOnADListener().onAdDidLoad(1, callFrom, CHANNEL, finalSlotId, 0, "success", adHandler);
                    Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 1, callFrom, holder.getOnADListener().getSeq(), null == adListener ? "" : adListener.getPosition(), null == adListener ? 0L : adListener.getStartTimestamp(), null == adListener ? "" : adListener.getScene());
                    Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 1, callFrom, false, holder.getOnADListener().getSeq(), null == adListener ? "" : adListener.getPosition(), null == adListener ? 0L : adListener.getStartTimestamp(), null == adListener ? "" : adListener.getScene());
                }
            }

            @Override
            public void onInterstitialLoadFail(String errMsg) {
                // Reports code 101 to the current listener, drops the holder and clears the
                // loading mark, so the next request starts a fresh preload.
                InterstitialHolder holder = mInterstitialHolderMap.get(finalSlotId);
                if (holder == null) {
                    holder = newHolder;
                }

                if (holder.getOnADListener() != null) {
                    holder.getOnADListener().onAdDidLoad(1, callFrom, CHANNEL, finalSlotId, 101, errMsg, null);
                }
                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, 1, callFrom, null == adListener ? "" : adListener.getSeq(), null == adListener ? "" : adListener.getPosition(), null == adListener ? 0L : adListener.getStartTimestamp(), null == adListener ? "" : adListener.getScene());
                mInterstitialHolderMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, finalSlotId, 1);
            }

            @Override
            public void onInterstitialShowSuccess() {
                InterstitialHolder holder = mInterstitialHolderMap.get(finalSlotId);
                if (holder == null) {
                    holder = newHolder;
                }
                OnADListener listener = holder.getOnADListener();
                if (listener != null) {
                    listener.onAdDidShow(1, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onInterstitialShowFail(String errMsg) {
            }

            @Override
            public void onInterstitialClosed() {
                InterstitialHolder holder = mInterstitialHolderMap.get(finalSlotId);
                if (holder == null) {
                    holder = newHolder;
                }
                OnADListener listener = holder.getOnADListener();
                if (listener != null) {
                    listener.onAdDidClose(1, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onInterstitialAdClick() {
                InterstitialHolder holder = mInterstitialHolderMap.get(finalSlotId);
                if (holder == null) {
                    holder = newHolder;
                }
                OnADListener listener = holder.getOnADListener();
                if (listener != null) {
                    listener.onAdDidClick(1, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }
        });
        interstitialHandler.preload();
        // The SDK handler is attached to the holder only after preload has been called;
        // showInterstitialAd reads it from here.
        newHolder.setMTGInterstitialHandler(interstitialHandler);

        //上报统计
        Map<String, String> statMap = new HashMap<>();
        statMap.put("ad_product", getSDKChannel());
        statMap.put("ad_slot", slotId);
        statMap.put("ad_type", "1");
        statMap.put("ad_source", callFrom + "");
        statMap.put("seq", null == adListener ? "" : adListener.getSeq());
        Log.report("allin_sdk_ad_load_start", statMap);

        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, 1, callFrom, null == adListener ? "" : adListener.getSeq(), null == adListener ? "" : adListener.getPosition(), null == adListener ? 0L : adListener.getStartTimestamp(), null == adListener ? "" : adListener.getScene());

        // Stored last; callbacks arriving before this line use newHolder directly.
        mInterstitialHolderMap.put(slotId, newHolder);
    }

    /**
     * Shows the preloaded interstitial and removes its holder, so the next load of this slot
     * starts a new preload; later SDK callbacks reach the listener through newHolder. The result
     * is false in every case.
     */
    @Override
    public boolean showInterstitialAd(String slotId, Activity activity) {
        InterstitialHolder holder = mInterstitialHolderMap.get(slotId);
        if (holder != null) {
            MTGInterstitialHandler interstitialHandler = holder.getMTGInterstitialHandler();
            if (interstitialHandler != null) {
                interstitialHandler.show();
                mInterstitialHolderMap.remove(slotId);
            }
        }
        return false;
    }

    /**
     * Loads an interstitial video through MTGInterstitialVideoHandler. Unlike interstitials, a
     * cached holder answers at once only after its load has succeeded; a holder that is still
     * loading falls through to ADLoadStrategy, which decides whether the request fails with 106.
     */
    @Override
    public void loadVideo(int callFrom, String slotId, Map<String, Object> map, final OnADVideoListener listener) {
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 1, callFrom, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId)) {
            // An empty slot id is replaced by the configured interact id; mParam must already be
            // set here.
            slotId = mParam.getInteractId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        final String finalSlotId = slotId;
        final ADHandler adHandler;
        // Showing through this handler goes to showVideoAd with the captured slot id.
        adHandler = new ADHandler(finalSlotId, CHANNEL, callFrom, 1, null == listener ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> map) {
                showVideoAd(finalSlotId, activity);
            }
        };

        VideoHolder cachedHolder = mVideoHolderMap.get(slotId);
        // The listener update runs before the success check, so it also applies to a holder whose
        // load is still in progress.
        if (cachedHolder != null) {
            //更新回调但不要覆盖本地请求
            if (callFrom != 3) {
                cachedHolder.updateListener(callFrom, listener);
            }
            if (cachedHolder.isLoadSuccess()) {
                if (listener != null) {
                    listener.onAdDidLoad(2, callFrom, CHANNEL, cachedHolder.getSlotId(), 0, "success", adHandler);
                }
                Statistics.reportResultFromAllinToGame(CHANNEL, cachedHolder.getSlotId(), 2, callFrom, true, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());
                return;
            }
        }

        //正在加载中，直接失败
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 2)) {
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, slotId, 106, ADCode.code2msg(106), null);
            }
            return;
        }

        // The slot stays marked as loading under type 2 until a video load callback clears it.
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 2);
        final VideoHolder newHolder = new VideoHolder();
        newHolder.setSlotId(slotId);
        newHolder.setCallFrom(callFrom);
        newHolder.setOnADListener(listener);

        //创建广告
        Pair<String, String> pair = parseIds(slotId);
        // The handler is created on the main activity with the placement and unit ids split from
        // the slot id.
        final MTGInterstitialVideoHandler interstitialVideoHandler = new MTGInterstitialVideoHandler(ADApi.getApi().getMainActivity(), pair.first, pair.second);
        interstitialVideoHandler.playVideoMute(2);

        interstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(String placementId, String unitId) {

            }

            // Load success is taken from this callback, as onLoadSuccess does nothing; it clears
            // the loading mark, marks the holder loaded and gives the handler to the current
            // listener.
            @Override
            public void onVideoLoadSuccess(String placementId, String unitId) {
                ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, finalSlotId, 2);

                VideoHolder holder = mVideoHolderMap.get(finalSlotId);
                if (holder == null) {
                    holder = newHolder;
                }
                holder.setLoadSuccess(true);
                if (holder.getOnADListener() != null) {
                    holder.getOnADListener().onAdDidLoad(2, callFrom, CHANNEL, finalSlotId, 0, "success", adHandler);
                    Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 2, callFrom, holder.getOnADListener().getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());
                    Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 2, callFrom, false, holder.getOnADListener().getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());
                }
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                // Reports code 101 to the current listener, drops the holder and clears the
                // loading mark so that the slot can be loaded again.
                VideoHolder holder = mVideoHolderMap.get(finalSlotId);
                if (holder == null) {
                    holder = newHolder;
                }
                if (holder.getOnADListener() != null) {
                    holder.getOnADListener().onAdDidLoad(2, callFrom, CHANNEL, finalSlotId, 101, errorMsg, null);
                }
                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, 2, callFrom, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());
                mVideoHolderMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(MintegralApi.this, finalSlotId, 2);
            }

            @Override
            public void onAdShow() {
                VideoHolder holder = mVideoHolderMap.get(finalSlotId);
                if (holder == null) {
                    holder = newHolder;
                }
                OnADListener listener = holder.getOnADListener();
                if (listener != null) {
                    listener.onAdDidShow(2, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onAdClose(boolean isCompleteView) {
                Log.d("video", "onAdClose:" + isCompleteView);
                VideoHolder holder = mVideoHolderMap.get(finalSlotId);
                if (holder == null) {
                    holder = newHolder;
                }
                OnADVideoListener listener = holder.getOnADListener();
                if (listener != null) {
                    if (!isCompleteView) { // 未完成，激发onAdDidCompletion,失败
                        listener.onAdDidCompletion(finalSlotId, 2, callFrom, CHANNEL, 104, "success");
                    }
                    listener.onAdDidClose(2, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onShowFail(String errorMsg) {
            }

            @Override
            public void onVideoAdClicked(String placementId, String unitId) {
                Log.d("video", "onVideoAdClicked");
                VideoHolder holder = mVideoHolderMap.get(finalSlotId);
                if (holder == null) {
                    holder = newHolder;
                }
                OnADListener listener = holder.getOnADListener();
                if (listener != null) {
                    listener.onAdDidClick(2, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onVideoComplete(String placementId, String unitId) {
                Log.d("video", "onVideoComplete");
                VideoHolder holder = mVideoHolderMap.get(finalSlotId);
                if (holder == null) {
                    holder = newHolder;
                }

                if (holder != null) {
                    OnADVideoListener listener = holder.getOnADListener();
                    if (listener != null) {
                        listener.onAdDidCompletion(finalSlotId, 2, callFrom, getSDKChannel(), 0, "success");
                    }
                    mVideoHolderMap.remove(finalSlotId); //播放完成后，remove掉
                } else {
                    Log.d("video", "onVideoComplete:holder is null");
                }
            }

            @Override
            public void onAdCloseWithIVReward(boolean isComplete, int rewardAlertStatus) {
                Log.d("video", "onAdCloseWithIVReward:" + isComplete + "/" + rewardAlertStatus);
            }

            @Override
            public void onEndcardShow(String placementId, String unitId) {
                Log.d("video", "onEndcardShow:" + placementId + "/" + unitId);
            }
        });
        interstitialVideoHandler.load();
        newHolder.setMTGInterstitialVideoHandler(interstitialVideoHandler);

        //上报统计
        Map<String, String> statMap = new HashMap<>();
        statMap.put("ad_product", getSDKChannel());
        statMap.put("ad_slot", slotId);
        statMap.put("ad_type", "2");
        statMap.put("ad_source", callFrom + "");
        statMap.put("seq", null == listener ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", statMap);

        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, 2, callFrom, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());

        // 缓存
        mVideoHolderMap.put(slotId, newHolder);
    }

    /**
     * Removes the holder before showing, then shows only if the SDK reports the video ready. When
     * it is not ready nothing is shown and the holder is still gone, so the next load starts
     * afresh. The result is false in every case.
     */
    @Override
    public boolean showVideoAd(String slotId, Activity activity) {
        VideoHolder holder = mVideoHolderMap.remove(slotId);
        if (holder != null) {
            MTGInterstitialVideoHandler interstitialVideoHandler = holder.getMTGInterstitialVideoHandler();
            if (interstitialVideoHandler != null && interstitialVideoHandler.isReady()) {
                interstitialVideoHandler.show();
            }
        }
        return false;
    }


    /**
     * Wraps the arguments in an ADCell built by ADControl with type 3 and delegates to the ADCell
     * overload.
     */
    @Override
    public void loadRewardVideo(int callFrom, String slotId, Map<String, Object> map, final OnADRewardListener adListener) {
        ADCell adCell = ADControl.createCell(slotId, 3, callFrom, CHANNEL, adListener);
        adCell.setParams(map);
        loadRewardVideo(adCell);
    }

    /**
     * Synchronized reward-video load. It answers at once from a holder that has finished loading;
     * otherwise it asks ADLoadStrategy, creates a RewardHolder with a RewardVideoProxy that gets
     * the handler and the holder map, stores the holder and starts the proxy load on the
     * activity's UI thread.
     */
    @Override
    public synchronized void loadRewardVideo(ADCell adCell) {
        final int type = adCell.type;
        String slotId = adCell.slotId;
        final int callFrom = adCell.callFrom;
        final OnADRewardListener listener = (OnADRewardListener) adCell.listener;
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, type, callFrom, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());

        if (TextUtils.isEmpty(slotId)) {
            // An empty slot id is replaced by the configured reward-video id; mParam must already
            // be set here.
            slotId = mParam.getRewardVideoId();
        }

        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }

        final ADHandler adHandler;
        adHandler = new ADHandler(slotId, CHANNEL, callFrom, type, null == listener ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> map) {
                showRewardVideoAd(mSlotId, activity);
            }
        };

        // For a cached holder a new listener goes both to the holder and to its proxy, so both see
        // the latest caller; a callFrom of 3 changes neither.
        RewardHolder cachedHolder = mRewardHolderMap.get(slotId);
        if (cachedHolder != null) {
            //更新回调但不要覆盖本地请求
            if (callFrom != 3) {
                cachedHolder.updateOnADRewardListener(slotId, callFrom, listener);
            }
            //如果是load操作，更新listener
            if (callFrom != 3 && cachedHolder.getRewardVideoProxy() != null) {
                cachedHolder.getRewardVideoProxy().updateOnADRewardListener(slotId, callFrom, listener);
            }
            if (mRewardHolderMap.get(slotId) != null && mRewardHolderMap.get(slotId).isLoadSuccess()) {
                if (listener != null) {
                    listener.onAdDidLoad(type, callFrom, CHANNEL, cachedHolder.getSlotId(), 0, "success", adHandler);
                }

                Statistics.reportResultFromAllinToGame(CHANNEL, cachedHolder.getSlotId(), type, callFrom, true, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());

                return;
            }
        }

        final ADLoadStrategy adLoadStrategy = ADLoadStrategy.getInstance();
        // A refusal is logged and reported with code 106 together with the type taken from the
        // ADCell.
        if (!adLoadStrategy.canLoadAD(this, callFrom, slotId, 3)) {
            Log.d(CHANNEL, "reward is loading");
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 106, ADCode.code2msg(106), null);
            }
            return;
        }
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 3);

        final RewardHolder newHolder = new RewardHolder();
        newHolder.setCallFrom(callFrom);
        newHolder.setSlotId(slotId);
        // Here the listener is set through updateListener together with callFrom, not through a
        // plain setter.
        newHolder.updateListener(callFrom, listener);
        newHolder.setType(type);
        Pair<String, String> pair = parseIds(slotId);
        final RewardVideoProxy rewardVideoProxy = new RewardVideoProxy(ADApi.getApi().getContext(), pair.first, pair.second, this, slotId, listener, type, callFrom, adHandler, mRewardHolderMap);
        newHolder.setRewardVideoProxy(rewardVideoProxy);
        // Stored before the load starts so that a repeated request for this slot finds the holder.
        mRewardHolderMap.put(slotId, newHolder);

        //上报统计
        Map<String, String> statMap = new HashMap<>();
        statMap.put("ad_product", getSDKChannel());
        statMap.put("ad_slot", slotId);
        statMap.put("ad_type", type + "");
        statMap.put("ad_source", callFrom + "");
        statMap.put("seq", null == listener ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", statMap);

        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, type, callFrom, null == listener ? "" : listener.getSeq(), null == listener ? "" : listener.getPosition(), null == listener ? 0L : listener.getStartTimestamp(), null == listener ? "" : listener.getScene());

        // The proxy load runs on the UI thread of mActivity. Without an activity the load is not
        // started, and the holder and the loading mark are dropped so that a later request loads.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardVideoProxy.load();
                }
            });
        } else {
            mRewardHolderMap.remove(slotId);
            adLoadStrategy.removeLoadingSlotId(this, slotId, 3);
        }
    }

    /**
     * Removes the holder and shows the proxy if it is ready. If it is not ready, the proxy's
     * current listener, when it has one, gets a completion with code 105 "video is Expire"
     * followed by a close. The result is true whenever a holder existed and false otherwise.
     */
    @Override
    public boolean showRewardVideoAd(String slotId, Activity activity) {
        RewardHolder holder = mRewardHolderMap.get(slotId);
        Log.d(CHANNEL, "call show video");
        if (holder != null) {
            mRewardHolderMap.remove(slotId);
            RewardVideoProxy videoProxy = holder.getRewardVideoProxy();
            if (videoProxy.isReady()) {
                videoProxy.show("your rewarid", "your userid");
                Log.d(CHANNEL, "show video");
            } else if (videoProxy.getListener() != null) {
                Pair<Integer, OnADRewardListener> pair = videoProxy.getListener();
                if (pair.second != null) {
                    pair.second.onAdDidCompletion(slotId, 3, pair.first, CHANNEL, 105, "video is Expire");
                    pair.second.onAdDidClose(3, pair.first, CHANNEL, slotId);
                }
                Log.d(CHANNEL, "show video expire");
            }
            return true;
        }
        Log.d(CHANNEL, "show video fail is null");
        return false;
    }

    /**
     * Splash ads are handled by SplashHolder with the configured app id; this class keeps no
     * holder for them.
     */
    private void loadSplash(ADCell adCell) {
        SplashHolder splash = new SplashHolder(adCell, mParam.getAppId());
        splash.splashStart();
    }

    /**
     * Routes generic loads by type: 3 reward video, 4 splash, 0 banner. Any other type, 1 and 2
     * included, returns false and nothing is loaded.
     */
    @Override
    public boolean loadAd(String slotId, int type, ADCell adCell) {
        if (type == 3) {
            loadRewardVideo(adCell);
            return true;
        } else if (type == 4) {
            loadSplash(adCell);
            return true;
        } else if (type == 0) {
            loadBanner(adCell.callFrom, adCell.slotId, adCell.params, adCell.listener);
            return true;
        }
        return false;
    }

    /**
     * Only a null or empty slot id is treated as illegal; the placement;unit format is not checked
     * here.
     */
    @Override
    public boolean checkSlotIdIllegal(String slotId, int type) {
        return TextUtils.isEmpty(slotId);
    }

    /**
     * Type 0 is banner, 1 interstitial, 2 video and 3 reward; other types never have a cache. Each
     * check also removes an expired holder, so calling it can change the maps.
     */
    @Override
    public boolean hasCacheSuccess(String slotId, int type) {
        switch (type) {
            case 0:
                return hasCacheSuccessBannerAD(slotId);
            case 1:
                return hasCacheSuccessInteraction(slotId);
            case 2:
                return hasCacheSuccessVideo(slotId);
            case 3:
                return hasCacheSuccessRewardVideoAD(slotId);
        }
        return false;
    }

    /**
     * Readiness comes from the proxy's isReady, not from a load flag; a ready ad that the holder
     * reports as expired is removed and counted as not cached.
     */
    private boolean hasCacheSuccessRewardVideoAD(String slotId) {
        RewardHolder holder = mRewardHolderMap.get(slotId);
        if (holder != null && holder.getRewardVideoProxy() != null) {
            RewardVideoProxy videoProxy = holder.getRewardVideoProxy();
            if (videoProxy.isReady()) {
                if (holder.isCacheAdExp()) {
                    mRewardHolderMap.remove(slotId);
                    Log.d(CHANNEL, "reward ad:" + slotId + " is expired");
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a successful load; an entry the holder reports as expired is removed from the map and
     * counted as missing.
     */
    private boolean hasCacheSuccessBannerAD(String slotId) {
        BannerHolder holder = mBannerHolderMap.get(slotId);
        if (holder != null && holder.isLoadSuccess()) {
            if (holder.isCacheAdExp()) {
                mBannerHolderMap.remove(slotId);
                Log.d(CHANNEL, "banner ad:" + slotId + " is expired");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule as for banners, applied to interstitial holders.
     */
    private boolean hasCacheSuccessInteraction(String slotId) {
        InterstitialHolder holder = mInterstitialHolderMap.get(slotId);
        if (holder != null && holder.isLoadSuccess()) {
            if (holder.isCacheAdExp()) {
                mInterstitialHolderMap.remove(slotId);
                Log.d(CHANNEL, "interaction ad:" + slotId + " is expired");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule as for banners, applied to interstitial-video holders.
     */
    private boolean hasCacheSuccessVideo(String slotId) {
        VideoHolder holder = mVideoHolderMap.get(slotId);
        if (holder != null && holder.isLoadSuccess()) {
            if (holder.isCacheAdExp()) {
                mVideoHolderMap.remove(slotId);
                Log.d(CHANNEL, "video ad:" + slotId + " is expired");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * SDK error codes and messages are passed through unchanged.
     */
    @Override
    public Pair<Integer, String> convertSDKErrorCode(int sdkErrorCode, String msg) {
        return Pair.create(sdkErrorCode, msg);
    }

    /**
     * A network reconnect triggers nothing in this adapter.
     */
    @Override
    public void onNetworkConnect() {
    }

    /**
     * Needs an activity: it falls back to LifeUtil's main activity and returns without
     * initialising if there is none, leaving mIsInit false so that a later initParam or
     * initWithActivity retries.
     */
    private void init(String appId, String key) {
        if (mActivity == null) {
            mActivity = LifeUtil.getInstance().getMainActivity();
            if (mActivity == null) {
                return;
            }
        }
        // An empty key is replaced by a fixed string before the configuration map is built.
        if (TextUtils.isEmpty(key)) {
            key = "YOUR_MINTEGRAL_APP_KEY";
        }
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, String> configurationMap = sdk.getMTGConfigurationMap(appId, key);
        sdk.init(configurationMap, mActivity, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                // Success is the only place where mIsInit becomes true; it also preloads one ad,
                // ad_num 1, for the configured banner id, split into placement and unit ids like
                // any slot.
                mIsInit = true;
                MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                Map<String, Object> preloadMap = new HashMap<>();
                preloadMap.put("layout_type", 1);
                Pair<String, String> pair = parseIds(mParam.getBannerId());
                preloadMap.put("unit_id", pair.second);
                preloadMap.put("ad_num", 1);
                preloadMap.put(MIntegralConstans.PLACEMENT_ID, pair.first);
                sdk.preload(preloadMap);
            }

            @Override
            public void onInitFail() {
                mIsInit = false;
            }
        });
    }

    // Ids are stored as "placementId;unitId"
    private Pair<String, String> parseIds(String ids) {
        // Null or empty input gives two empty strings. "p1;u1" gives ("p1", "u1"); "p1", "p1;" and
        // "a;b;c" give two empty strings, because split drops a trailing empty part and only
        // exactly two parts are accepted.
        if (TextUtils.isEmpty(ids)) {
            return new Pair<>("", "");
        }
        String[] parts = ids.split(";");
        return new Pair<>(parts.length == 2 ? parts[0] : "", parts.length == 2 ? parts[1] : "");
    }
}
