/*
 * Connects the Kwai ad SDK (KsAdSDK) to the IAD interface. It loads full-screen video, reward
 * video, splash, feed and draw ads and keeps the loaded ad for a slot id in one map per ad type. A
 * video, reward, feed or draw load first looks for a cached holder, then asks ADLoadStrategy
 * whether a new load may start, marks the slot as loading, and clears that mark in the SDK's error
 * and load callbacks. On success the caller gets an ADHandler whose showImpl later calls the
 * matching show method, which forwards SDK show, click, close and completion events to the
 * listener stored on the holder. initParam must supply the app id before initChannel can start the
 * SDK, and unInit blocks loads and shows until then.
 */
package com.kwai.allin.ad.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADCode;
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
import com.kwai.allin.ad.impl.kwai.HolderDraw;
import com.kwai.allin.ad.impl.kwai.HolderFeed;
import com.kwai.allin.ad.impl.kwai.HolderRewardVideo;
import com.kwai.allin.ad.impl.kwai.HolderSplash;
import com.kwai.allin.ad.impl.kwai.HolderVideo;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad type numbers used throughout: 0 banner, 1 interstitial, 2 full-screen video, 3 reward video,
 * 4 splash, 5 feed, 6 draw, as the dispatch in hasCacheSuccess pairs them with the per-type maps.
 */
public class KwaiAd implements IAD {
    /**
     * Channel tag passed to every listener callback, log call and Statistics report, and returned
     * by getSDKChannel.
     */
    private static final String CHANNEL = "kwai";
    /**
     * Copied from mParam in initParam; initChannel refuses to start the SDK while it is empty, and
     * isInit reports false.
     */
    private String mAppId;
    /**
     * Holds the fallback slot ids (video, reward, feed, draw), the feed size, the draw request
     * count and the video orientation override read by the load and show methods; those reads
     * assume initParam has already set it.
     */
    private Param mParam;
    /**
     * Passed to the SDK config in initChannel to control the download notification.
     */
    private boolean mShowNotification;
    /**
     * Null until initChannel finishes KsAdSDK.init, so it doubles as the "already initialized"
     * flag checked by initChannel and unInit.
     */
    private KsLoadManager mLoadManager;
    /**
     * Reward holders keyed by slot id; a key mapped to null is a placeholder while that slot's
     * load is in flight, and the null value is not treated as a cached ad.
     */
    private HashMap<String, HolderRewardVideo> mRewardMap = new HashMap<>();
    /**
     * Full-screen video holders keyed by slot id, using the same null-placeholder convention as
     * mRewardMap.
     */
    private HashMap<String, HolderVideo> mVideoMap = new HashMap<>();
    /**
     * Feed holders keyed by slot id; unlike video and reward, no placeholder is written while
     * loading, and showing does not remove the entry.
     */
    private HashMap<String, HolderFeed> mFeedMap = new HashMap<>();
    /**
     * Draw holders keyed by slot id; showDrawAd removes the entry once it has taken the ad for
     * display.
     */
    private HashMap<String, HolderDraw> mDrawMap = new HashMap<>();
    /**
     * Splash holders keyed by slot id; loadSplashAd creates an entry before the SDK request and
     * removes it after a show or a failed load.
     */
    public HashMap<String, HolderSplash> mHolderSplashHashMap = new HashMap<>();

    /**
     * No work happens at application creation; SDK start-up waits for initParam or
     * initWithActivity to provide both an app id and a context.
     */
    @Override
    public void onAppCreate(Context context) {

    }

    @Override
    public void initParam(Param param) {
        Log.d(CHANNEL, "initParam-------" + param.toString());
        // The param is stored before the null check, so a null param clears mParam and makes
        // isInit report false.
        this.mParam = param;
        if (null != mParam) {
            mAppId = mParam.getAppId();
            mShowNotification = mParam.getShowNotification();
            // The SDK can only be initialized here if LifeUtil already holds an application
            // context; otherwise initialization waits for initWithActivity.
            if (LifeUtil.getInstance().getAppContext() != null) {
                initChannel(LifeUtil.getInstance().getAppContext());
            }

        }
    }


    @Override
    public String getSDKVersion() {
        return KsAdSDK.getSDKVersion();
    }

    @Override
    public String getSDKChannel() {
        return CHANNEL;
    }

    /**
     * True only when a param with a non-empty app id is present and unInit finds both the load
     * manager and the SDK context available.
     */
    @Override
    public boolean isInit() {
        return (null != mParam && !TextUtils.isEmpty(mAppId)) && !unInit();
    }

    /**
     * The Kwai SDK is not used for banners: the listener gets type 0 with code 103 and a null
     * handler, so nothing can be shown afterwards.
     */
    @Override
    public void loadBanner(final int callFrom, final String slotId, Map<String, Object> params, final OnADListener listener) {
        if (listener != null) {
            listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 103, "un support", null);
        }
    }

    /**
     * Always false, matching the unsupported banner load.
     */
    @Override
    public boolean showBannerAd(String slotId, Activity activity) {
        return false;
    }

    /**
     * Interstitials are likewise reported as unsupported with type 1, code 103 and no handler.
     */
    @Override
    public void loadInterstitial(int callFrom, String slotId, Map<String, Object> params, final OnADListener listener) {
        if (listener != null) {
            listener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 103, "un support", null);
        }
    }

    @Override
    public boolean showInterstitialAd(String slotId, Activity activity) {
        return false;
    }

    /**
     * Loads a full-screen video (type 2) into mVideoMap; synchronized so that two calls cannot
     * both pass the cache and ADLoadStrategy checks and write the placeholder for the same slot at
     * once. The SDK callbacks arrive later and touch the map outside this lock.
     */
    @Override
    public synchronized void loadVideo(final int callFrom, String slotId, Map<String, Object> params, final OnADVideoListener listener) {
        // Counts the game's request before any validation, so rejected calls are still reported;
        // with a null listener the seq, position and scene become empty strings and the timestamp
        // 0.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 2, callFrom, listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(), listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());
        // An empty slot id falls back to the video id configured in the param.
        if (TextUtils.isEmpty(slotId)) {
            slotId = mParam.getVideoId();
        }
        // -1 is the "not parsed" sentinel: "abc" or a null slot id throws NumberFormatException,
        // the catch leaves id at -1, and the caller gets code 102; a slot id of "-1" is rejected
        // the same way.
        long id = -1;
        try {
            id = Long.parseLong(slotId);
        } catch (Exception e) {
        }
        if (id == -1) {
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        // Built before the cache check so both a cache hit and a fresh load can hand out the same
        // kind of handler. showImpl looks the holder up by mSlotId at show time, copies "scene"
        // and "skip_video" from the show params onto it, then calls showVideoAd. Boolean.valueOf
        // gives true only for "true" in any letter case, so any other skip_video value turns
        // skipping off.
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, 2, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                HolderVideo holder = mVideoMap.get(mSlotId);
                if (holder != null && params != null) {
                    if (params.containsKey("scene")) {
                        holder.setScene(params.get("scene"));
                    }
                    if (params.containsKey("skip_video")) {
                        holder.setSikpThird(Boolean.valueOf(params.get("skip_video")));
                    }
                }
                showVideoAd(mSlotId, activity);
            }
        };
        // A null placeholder left by an in-flight load is not a hit, so a repeat call during
        // loading falls through to canLoadAD and normally gets code 106.
        final HolderVideo holderTemp = mVideoMap.get(slotId);
        if (holderTemp != null) {
            // With callFrom 3 the cached holder keeps the listener it already has; any other
            // callFrom rebinds its callbacks to this caller's listener.
            if (callFrom != 3) {
                holderTemp.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, holderTemp.getSlotId(), 0, "success", handler);
            }
            // The true flag marks the result as served from cache; the fresh-load path reports the
            // same event with false.
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 2, callFrom, true,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0L : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());
            return;
        }

        // ADLoadStrategy decides whether another load may start for this slot and type; a refusal
        // returns code 106 without touching the map or the SDK.
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 2)) {
            Log.d(CHANNEL, "reward is loading");
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }
        // From here on every exit must undo this mark and the placeholder below, as the unInit
        // branch and both SDK result callbacks do; otherwise the slot could stay marked as
        // loading.
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 2);
        ADApi.getApi().requestImei();
        // placeholder entry while the ad is loading
        mVideoMap.put(slotId, null);
        // One ad is requested because only the first ad of the result list is kept.
        KsScene scene = new KsScene.Builder(id).adNum(1).build();
        // slotId may have been reassigned above, so the anonymous listeners capture this
        // effectively-final copy.
        final String finalSlotId = slotId;

        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("ad_product", getSDKChannel());
        commonParams.put("ad_slot", slotId);
        commonParams.put("ad_type", "2");
        commonParams.put("ad_source", "" + callFrom);
        Log.report("allin_sdk_ad_load_start", commonParams);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, 2, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());
        // This check comes after the loading mark and placeholder, so it removes both before
        // answering with code 101.
        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, finalSlotId, 101, "un init", null);
            }
            mVideoMap.remove(finalSlotId);
            ADLoadStrategy.getInstance().removeLoadingSlotId(this, finalSlotId, 2);
            return;
        }

        // The listener methods below run later on the SDK's schedule; by then the caller has
        // already returned.
        mLoadManager.loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onAdDidLoad(2, callFrom, CHANNEL, finalSlotId, 101, code + "-" + msg, null);
                }
                // Dropping the placeholder lets a later loadVideo try again. The message sent
                // above is "code-msg", for example code 40001 with message "x" gives "40001-x",
                // which convertSDKErrorCode turns into 107 because the load code is 101 and the
                // message starts with "40001".
                mVideoMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, finalSlotId, 2);
                Log.d(CHANNEL, String.format("reward load error:id=%1$s,code=%2$d,msg=%3$s", finalSlotId, code, msg));
                Statistics.reportFailureFromChannelToAllin(KwaiAd.this.getSDKChannel(), finalSlotId, 2, callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0L : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }

            // Only logs the number of ads the SDK filled; the outcome is handled in the error and
            // load callbacks.
            @Override
            public void onRequestResult(int adNumber) {
                Log.d(CHANNEL, "全屏视频广告填充个数" + adNumber);
            }

            // An empty or null list is still a failure: code becomes 101 with message "size is
            // null" and the handler stays null, so the caller cannot show anything.
            @Override
            public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList) {

                // The loading mark is cleared first so the slot can be requested again whatever
                // the list contains.
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, finalSlotId, 2);
                int code = 0;
                String msg = "size is null";
                ADHandler newHandler = null;
                if (adList != null && adList.size() > 0) {
                    HolderVideo holder = new HolderVideo(finalSlotId, adList.get(0), listener);
                    holder.setCallFrom(callFrom);
                    holder.setLoadSuccess(true);
                    // Replaces the null placeholder with a holder flagged as loaded, which
                    // hasCacheSuccessVideo and later loadVideo calls treat as a cached ad.
                    mVideoMap.put(finalSlotId, holder);
                    msg = "success";
                    newHandler = handler;
                    Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 2, callFrom,
                            listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());
                    Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 2, callFrom, false,
                            listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());
                } else {
                    // A failed fill removes the placeholder so the next request starts a fresh
                    // load.
                    mVideoMap.remove(finalSlotId);
                    code = 101;
                }
                if (listener != null) {
                    listener.onAdDidLoad(2, callFrom, CHANNEL, finalSlotId, code, msg, newHandler);
                }
                Log.d(CHANNEL, String.format("reward load result:id=%1$s,code=%2$d,msg=%3$s", finalSlotId, code, msg));

            }
        });
    }

    /**
     * Returns true once the SDK has been asked to play, false when the slot has no holder or a
     * check below fails. Failures other than a missing holder are also reported to the listener
     * through onAdDidCompletion with code 101.
     */
    @Override
    public boolean showVideoAd(String slotId, Activity activity) {
        HolderVideo holder = mVideoMap.get(slotId);
        // The entry is removed before any check, so every show attempt consumes the cached ad, a
        // failed one included; a second call for the same slot returns false until a new load.
        mVideoMap.remove(slotId);
        if (holder != null) {
            KsFullScreenVideoAd ad = holder.getTemp();
            final int callFrom = holder.getCallFrom();
            final OnADVideoListener listener = holder.getOnADListener();
            // A holder without an SDK ad is reported as a failed completion with code 101.
            if (ad == null) {
                if (listener != null) {
                    listener.onAdDidCompletion(slotId, 2, callFrom, CHANNEL, 101, "video is null");
                }
                Log.d("video", "call show: video is null");
                return false;
            }

            Log.d("video", "call show:" + ad.getECPM() + " / " + ad.isAdEnable());
            // The SDK reports the cached ad as no longer usable, so it is reported as failed
            // rather than shown.
            if (!ad.isAdEnable()) {
                listener.onAdDidCompletion(slotId, 2, callFrom, CHANNEL, 101, "video is invalid ");
                return false;
            }
            // Without a live activity there is nothing to host the video, so the caller gets both
            // a failed completion and a close.
            if (activity == null || activity.isFinishing()) {
                listener.onAdDidCompletion(slotId, 2, callFrom, CHANNEL, 101, "video show fail ");
                listener.onAdDidClose(2, callFrom, CHANNEL, slotId);
                return false;
            }
            if (unInit()) {
                listener.onAdDidCompletion(slotId, 2, callFrom, CHANNEL, 101, "kwai sdk is not init ");
                listener.onAdDidClose(2, callFrom, CHANNEL, slotId);
                return false;
            }
            // The two flags make sure the listener receives at most one onAdDidCompletion per
            // show. isComplete turns false on a play error or skip so a later onVideoPlayEnd
            // reports nothing; isCallComplete records that a completion has already been sent.
            ad.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                private boolean isComplete = true;
                private boolean isCallComplete = false;

                @Override
                public void onAdClicked() {
                    listener.onAdDidClick(2, callFrom, CHANNEL, slotId);
                }

                @Override
                public void onPageDismiss() {
                    listener.onAdDidClose(2, callFrom, CHANNEL, slotId);
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    Log.d(CHANNEL, "onVideoPlayError call error isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    // Example: an error followed by an end event gives one completion with code
                    // 101 and message "video fail code-extra"; the end event is then ignored
                    // because isComplete is false.
                    isComplete = false;
                    if (!isCallComplete) {
                        isCallComplete = true;
                        listener.onAdDidCompletion(slotId, 2, callFrom, CHANNEL, 101, "video fail " + code + "-" + extra);
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    Log.d(CHANNEL, "onVideoPlayEnd call error isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    // A normal end reports code 0 only if no error or skip came first.
                    if (isComplete && !isCallComplete) {
                        isCallComplete = true;
                        listener.onAdDidCompletion(slotId, 2, callFrom, CHANNEL, 0, "");
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    listener.onAdDidShow(2, callFrom, CHANNEL, slotId);
                }

                // A skip is reported as code 104, and the flags stop a later onVideoPlayEnd from
                // also reporting success.
                @Override
                public void onSkippedVideo() {
                    Log.d(CHANNEL, "onVideoPlaySkip call  isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    if (isComplete && !isCallComplete) {
                        isCallComplete = true;
                        isComplete = false;
                        listener.onAdDidCompletion(slotId, 2, callFrom, CHANNEL, 104, "");
                    }
                }
            });
            // A non-null param value fixes the orientation; null means use the activity's current
            // orientation, so a landscape activity gives portrait false and showLandscape(true).
            Boolean portrait = mParam.getVideoPortrait();
            if (portrait == null) {
                portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            }
            // Scene and 30-second skip come from the holder, which showImpl may have updated from
            // the show params just before this call.
            KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder().
                    showLandscape(!portrait).showScene(holder.getScene()).skipThirtySecond(holder.getSkipThird()).build();
            // The SDK is asked to play only while it still has a context; the method returns true
            // after this point in either case.
            if (KsAdSDK.getContext() != null) {
                ad.showFullScreenVideoAd(activity, playConfig);
            }
            return true;
        }
        return false;
    }

    /**
     * Loads a reward video (type 3) into mRewardMap. The steps match loadVideo, but this method is
     * not synchronized, SDK errors are passed on as AppUtil.getErrorMsgAsJSON(code, msg), and the
     * load-start event also carries seq.
     */
    @Override
    public void loadRewardVideo(int callFrom, String slotId, Map<String, Object> params, final OnADRewardListener listener) {
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 3, callFrom, listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(), listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        // An empty slot id falls back to the reward video id from the param; a non-numeric id
        // leaves the -1 sentinel and returns code 102.
        if (TextUtils.isEmpty(slotId)) {
            slotId = mParam.getRewardVideoId();
        }
        long id = -1;
        try {
            id = Long.parseLong(slotId);
        } catch (Exception e) {
        }
        if (id == -1) {
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        // showImpl reads the holder by mSlotId when the game shows the ad, copies "scene" and
        // "skip_video" from the show params onto it, then calls showRewardVideoAd.
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, 3, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                HolderRewardVideo holder = mRewardMap.get(mSlotId);
                if (holder != null && params != null) {
                    if (params.containsKey("scene")) {
                        holder.setScene(params.get("scene"));
                    }
                    if (params.containsKey("skip_video")) {
                        holder.setSikpThird(Boolean.valueOf(params.get("skip_video")));
                    }
                }
                showRewardVideoAd(mSlotId, activity);
            }
        };

        // A non-null holder is a cache hit; the null placeholder of an in-flight load is not, so
        // that case reaches canLoadAD.
        final HolderRewardVideo holderTemp = mRewardMap.get(slotId);
        if (holderTemp != null) {
            if (callFrom != 3) {
                holderTemp.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, holderTemp.getSlotId(), 0, "success", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 3, callFrom, true,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0L : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());
            return;
        }
        // A refusal from ADLoadStrategy returns code 106 before the slot is marked or a
        // placeholder is written.
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 3)) {
            Log.d(CHANNEL, "reward is loading");
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }
        // The loading mark and placeholder are undone in the unInit branch and in both SDK result
        // callbacks.
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 3);
        ADApi.getApi().requestImei();
        // placeholder entry while the ad is loading
        mRewardMap.put(slotId, null);
        KsScene scene = new KsScene.Builder(id).adNum(1).build();
        final String finalSlotId = slotId;
        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("ad_product", getSDKChannel());
        commonParams.put("ad_slot", slotId);
        commonParams.put("ad_type", "3");
        commonParams.put("ad_source", "" + callFrom);
        commonParams.put("seq", listener == null ? "" : listener.getSeq());

        Log.report("allin_sdk_ad_load_start", commonParams);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, 3, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());
        // The uninitialized case is caught only after the mark and placeholder, so both are
        // removed here.
        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, finalSlotId, 101, "un init", null);
            }
            mRewardMap.remove(finalSlotId);
            ADLoadStrategy.getInstance().removeLoadingSlotId(this, finalSlotId, 3);
            return;
        }
        // One ad is requested through the shared load manager; the callbacks below run after this
        // method has returned.
        mLoadManager.loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                // The SDK code and message go to the caller as AppUtil.getErrorMsgAsJSON(code,
                // msg) under load code 101; the placeholder and loading mark are then cleared so a
                // retry can start.
                if (listener != null) {
                    listener.onAdDidLoad(3, callFrom, CHANNEL, finalSlotId, 101, AppUtil.getErrorMsgAsJSON(code, msg), null);
                }
                mRewardMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, finalSlotId, 3);
                Log.d(CHANNEL, String.format("reward load error:id=%1$s,code=%2$d,msg=%3$s", finalSlotId, code, msg));
                Statistics.reportFailureFromChannelToAllin(KwaiAd.this.getSDKChannel(), finalSlotId, 3, callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0L : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }

            @Override
            public void onRequestResult(int adNumber) {
                Log.d(CHANNEL, "激励视频广告请求结果返回" + adNumber);
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList) {

                // The loading mark is cleared before the list is inspected, so a retry is allowed
                // whether or not anything was filled.
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, finalSlotId, 3);
                ADHandler newHandler = null;
                int code = 0;
                String msg = "size is null";
                // Only the first ad is kept; an empty list gives code 101 with "size is null" and
                // no handler, and removes the placeholder.
                if (adList != null && adList.size() > 0) {
                    HolderRewardVideo holder = new HolderRewardVideo(finalSlotId, adList.get(0), listener);
                    holder.setCallFrom(callFrom);
                    holder.setLoadSuccess(true);
                    mRewardMap.put(finalSlotId, holder);
                    msg = "success";
                    newHandler = handler;
                    Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 3, callFrom,
                            listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());
                    Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 3, callFrom, false,
                            listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());
                } else {
                    mRewardMap.remove(finalSlotId);
                    code = 101;
                }
                if (listener != null) {
                    listener.onAdDidLoad(3, callFrom, CHANNEL, finalSlotId, code, msg, newHandler);
                }
                Log.d(CHANNEL, String.format("reward load result:id=%1$s,code=%2$d,msg=%3$s", finalSlotId, code, msg));
            }
        });
    }

    /**
     * Consumes the cached reward ad for the slot and plays it. Unlike showVideoAd, every failure
     * after a holder is found reports both a failed completion and a close.
     */
    @Override
    public boolean showRewardVideoAd(String slotId, Activity activity) {
        final HolderRewardVideo rewardHolder = mRewardMap.get(slotId);
        // Removal happens before the checks, so a failed attempt also discards the cached ad.
        mRewardMap.remove(slotId);
        if (rewardHolder != null) {
            KsRewardVideoAd reward = rewardHolder.getTemp();
            final int callFrom = rewardHolder.getCallFrom();
            final OnADRewardListener listener = rewardHolder.getOnADListener();
            // A holder without an SDK ad reports a failed completion and a close, then returns
            // false.
            if (reward == null) {
                listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 101, "video is null");
                Log.d("video", "call show: video is null");
                listener.onAdDidClose(3, callFrom, CHANNEL, slotId);
                return false;
            }

            Log.d("reward", "call show:" + reward.getECPM() + " / " + reward.isAdEnable());
            if (!reward.isAdEnable()) {
                listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 101, "video is invalid ");
                listener.onAdDidClose(3, callFrom, CHANNEL, slotId);
                return false;
            }
            if (activity == null || activity.isFinishing()) {
                listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 101, "video show fail ");
                listener.onAdDidClose(3, callFrom, CHANNEL, slotId);
                return false;
            }
            if (unInit()) {
                listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 101, "kwai sdk is not init ");
                listener.onAdDidClose(3, callFrom, CHANNEL, slotId);
                return false;
            }
            // The flags play the same part as in showVideoAd: an error sends one completion with
            // code 101, a normal end sends code 0, and whichever completion comes first stops any
            // later one.
            reward.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                private boolean isComplete = true;
                private boolean isCallComplete = false;

                @Override
                public void onAdClicked() {
                    listener.onAdDidClick(3, callFrom, CHANNEL, slotId);
                }

                @Override
                public void onPageDismiss() {
                    listener.onAdDidClose(3, callFrom, CHANNEL, slotId);
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    Log.d(CHANNEL, "onVideoPlayError call error isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    isComplete = false;
                    if (!isCallComplete) {
                        isCallComplete = true;
                        listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 101, AppUtil.getErrorMsgAsJSON(code, extra + ""));
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    Log.d(CHANNEL, "onVideoPlayEnd call error isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    if (isComplete && !isCallComplete) {
                        isCallComplete = true;
                        listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 0, "");
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    listener.onAdDidShow(3, callFrom, CHANNEL, slotId);
                }

                // Each reward verification calls onAdDidReward without checking the flags. If it
                // arrives before the video ends it also sends the success completion, so the later
                // onVideoPlayEnd adds nothing.
                @Override
                public void onRewardVerify() {
                    Log.d(CHANNEL, "onRewardVerify call isCallComplete:" + isCallComplete + " isComplete:" + isComplete);
                    listener.onAdDidReward(callFrom, CHANNEL, slotId, 0, "success");
                    if (!isCallComplete) {
                        isCallComplete = true;
                        listener.onAdDidCompletion(slotId, 3, callFrom, CHANNEL, 0, "success");
                    }
                }

            });
            // The orientation comes from the param when set, otherwise from the activity's current
            // configuration, as in showVideoAd.
            Boolean portrait = mParam.getVideoPortrait();
            if (portrait == null) {
                portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            }
            KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder().
                    showLandscape(!portrait).showScene(rewardHolder.getScene()).skipThirtySecond(rewardHolder.getSkipThird()).build();
            if (KsAdSDK.getContext() != null) {
                reward.showRewardVideoAd(activity, playConfig);
            }
            return true;
        }
        return false;
    }

    /**
     * Routes splash (4), feed (5) and draw (6) loads to their loaders; true means the cell was
     * dispatched, not that an ad loaded, and other types return false.
     */
    @Override
    public boolean loadAd(String slotId, int type, ADCell cell) {
        switch (type) {
            case 4:
                loadSplashAd(cell);
                break;
            case 5:
                loadFeedAd(cell);
                break;
            case 6:
                loadDrawAd(cell);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Behaves differently depending on what the splash map holds for the slot. With no holder it
     * may start a load. With a loaded holder it shows the ad and drops the entry. With a failed
     * holder it drops the entry so the next call can load again. In any other state the entry is
     * left alone.
     */
    private void loadSplashAd(ADCell cell) {
        HolderSplash holderSplash = mHolderSplashHashMap.get(cell.slotId);
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, cell.slotId, cell.type, cell.callFrom, cell.seq, "", 0, "");
        if (holderSplash == null) {
            // A missing stored orientation preference makes the call return without loading or
            // notifying the cell.
            String orientation = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_orientation");
            if (TextUtils.isEmpty(orientation)) {
                Log.d(CHANNEL, "first start");
                return;
            } else {
                Log.d(CHANNEL, orientation);
            }
            // The value is only logged here.
            boolean isSplashShowLogo = ADExposeLimitManager.getInstance().isSplashShowLogo();
            Log.d(CHANNEL, "isSplashShowLogo:" + isSplashShowLogo);
            // The holder is stored before the SDK request, so a second call while the load is
            // pending finds the holder and does not request again.
            holderSplash = new HolderSplash(cell, this);
            mHolderSplashHashMap.put(cell.slotId, holderSplash);
            Statistics.reportResultFromAllinToGame(CHANNEL, cell.slotId, cell.type, cell.callFrom, false, cell.seq, "", 0, "");

            // The cell is told that loading has started before the SDK request goes out; the
            // result then arrives through holderSplash.listener.
            cell.onLoadStart(this);

            KsAdSDK.getLoadManager().loadSplashScreenAd(new KsScene.Builder(Long.parseLong(cell.slotId)).build(), holderSplash.listener);
        } else if (holderSplash.getLoadState() == HolderSplash.LOAD_SUCCESS) {
            // A just-load request stops at "already loaded" and leaves the holder cached for a
            // later show.
            if (cell.isJustLoad()) {
                return;
            }
            if (LifeUtil.getInstance().getMainActivity() == null) {
                return;
            }
            // The cell's listener replaces the earlier one before showing, so the current caller
            // gets the show callbacks; removing the entry after the show makes the next call load
            // again.
            holderSplash.updateCPListener(cell.listener);
            holderSplash.show();
            Log.d("xsplash", "show immediate");
            mHolderSplashHashMap.remove(cell.slotId);
        } else if (holderSplash.getLoadState() == HolderSplash.LOAD_FAILED) {
            // Dropping a failed holder lets the next call for this slot start a fresh load.
            mHolderSplashHashMap.remove(cell.slotId);
        }
    }

    /**
     * Loads one feed ad into mFeedMap and returns an ADHandler that shows it as a view on the
     * activity's decor view. It can also hide, reveal or dismiss that view.
     */
    private void loadFeedAd(ADCell cell) {
        int type = cell.type;
        // An empty cell slot id falls back to the param feed id; if both are empty the caller gets
        // code 102 before any parsing.
        String slotId = TextUtils.isEmpty(cell.slotId) ? mParam.getFeedId() : cell.slotId;
        int callFrom = cell.callFrom;
        OnADListener listener = cell.listener;
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, type, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        // A non-numeric slot id leaves the -1 sentinel and gets code 102, the same as an empty
        // one.
        long id = -1;
        try {
            id = Long.parseLong(slotId);
        } catch (Exception e) {
        }
        if (id == -1) {
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }

        // The handler remembers the holder it showed in holderFeed, so isHidden, setHidden and
        // dismiss act on that view. Before showImpl runs, or after dismiss, isHidden returns true
        // and the other two do nothing.
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, type, listener == null ? "" : listener.getSeq()) {
            HolderFeed holderFeed;
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                // The holder is read when the game shows the ad, so it picks up the holder stored
                // by the latest successful load for the slot.
                holderFeed = mFeedMap.get(slotId);
                showFeedAd(holderFeed, mSlotId, activity);
            }

            // True when there is no shown view or the view is GONE; a VISIBLE or INVISIBLE view
            // counts as not hidden.
            @Override
            public boolean isHidden() {
                return !(holderFeed != null && holderFeed.getAdView() != null) || holderFeed.getAdView().getVisibility() == View.GONE;
            }

            // Hiding uses GONE rather than INVISIBLE, so the view also gives up its layout space.
            @Override
            public void setHidden(boolean hidden) {
                if ((holderFeed != null && holderFeed.getAdView() != null)) {
                    holderFeed.getAdView().setVisibility(hidden ? View.GONE : View.VISIBLE);
                }
            }

            // Dismiss reports a close, detaches the view and forgets the holder; the entry in
            // mFeedMap stays.
            @Override
            public void dismiss() {
                if ((holderFeed != null && holderFeed.getAdView() != null)) {
                    Log.d("feed", "dismiss banner ad  " + holderFeed.getSlotId());
                    if (listener != null) {
                        listener.onAdDidClose(type, callFrom, KwaiAd.CHANNEL, holderFeed.getSlotId());
                    }
                    View adView = holderFeed.getAdView();
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    // Clearing the reference makes later isHidden calls return true and later
                    // setHidden and dismiss calls do nothing.
                    holderFeed = null;
                }
            }
        };

        // Only a holder with a view counts as cached; in this file the view is set by showFeedAd,
        // and a hit answers "has cache" with a new handler.
        final HolderFeed holderTemp = mFeedMap.get(slotId);
        if (holderTemp != null && holderTemp.getAdView() != null) {
            // callFrom 3 keeps the holder's existing listener; any other value rebinds it to this
            // caller.
            if (callFrom != 3) {
                holderTemp.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, holderTemp.getSlotId(), 0, "has cache", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, type, callFrom, true,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0L : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());
            return;
        }
        // Unlike the video loaders, the uninitialized case is checked before the loading mark, so
        // nothing needs undoing here.
        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, KwaiAd.CHANNEL, slotId, 101, "not init", null);
            }
            return;
        }

        // A refusal from ADLoadStrategy answers code 106; no loading mark has been set at this
        // point.
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, type)) {
            Log.d(KwaiAd.CHANNEL, "feedAd is loading");
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, KwaiAd.CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }
        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("ad_product", getSDKChannel());
        commonParams.put("ad_slot", slotId);
        commonParams.put("ad_type", "" + type);
        commonParams.put("ad_source", "" + callFrom);
        commonParams.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", commonParams);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, type, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        // The mark is cleared in both SDK callbacks below; no placeholder goes into mFeedMap while
        // loading.
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, type);

        // The layout position configured for this ad type is used when one exists; otherwise a
        // default Position is used.
        Position tempPosition = ADApi.getApi().getPositionMap().get(type);
        if (tempPosition == null) {
            tempPosition = new Position();
        }
        final Position finalPosition = tempPosition;
        Context context = LifeUtil.getInstance().getAppContext();
        // The default width is the screen's smaller side converted by ViewUtil.px2dip, so portrait
        // and landscape ask for the same width; a nonzero feed width or height in the param
        // overrides the value, and the height stays 0 when the param leaves it at 0.
        int adWidth = ViewUtil.px2dip(context, Math.min(ViewUtil.getScreenWidth(context), ViewUtil.getScreenHeight(context)));
        int adHeight = 0;
        if (mParam.getFeedWidth() != 0) {
            adWidth = mParam.getFeedWidth();
        }
        if (mParam.getFeedHeight() != 0) {
            adHeight = mParam.getFeedHeight();
        }
        KsScene adScene = new KsScene.Builder(id).build();
        adScene.setWidth(adWidth);
        adScene.setHeight(adHeight);

        // The callbacks run later and capture slotId, type, callFrom and listener from this call,
        // so a load's result always goes to the listener that started it.
        mLoadManager.loadConfigFeedAd(adScene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {

                Log.i(KwaiAd.CHANNEL, "feedAd load error:" + code + "/" + msg);
                if (listener != null) {
                    listener.onAdDidLoad(type, callFrom, KwaiAd.CHANNEL, slotId, 101, msg, null);
                }
                // Only the loading mark is cleared on error; any older holder for the slot stays
                // in mFeedMap.
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, slotId, type);
                Statistics.reportFailureFromChannelToAllin(KwaiAd.this.getSDKChannel(), slotId, type, callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0L : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }

            // The first ad replaces any earlier holder for the slot. An empty list answers code
            // 101 "load null" and keeps whatever holder was there.
            @Override
            public void onFeedAdLoad(List<KsFeedAd> adList) {
                Log.i(KwaiAd.CHANNEL, "feedAd load finish:" + adList);
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, slotId, type);

                if (adList != null && adList.size() > 0) {
                    KsFeedAd ad = adList.get(0);
                    // finalPosition travels with the holder so showFeedAd can lay the view out
                    // with the position that was current at load time.
                    HolderFeed holder = new HolderFeed(slotId, ad, finalPosition, listener);
                    holder.setCallFrom(callFrom);
                    holder.setLoadSuccess(true);
                    mFeedMap.put(slotId, holder);

                    if (listener != null) {
                        listener.onAdDidLoad(type, callFrom, KwaiAd.CHANNEL, slotId, 0, "success", handler);
                    }

                    Statistics.reportResultFromChannelToAllin(CHANNEL, slotId, type, callFrom,
                            listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());

                    Statistics.reportResultFromAllinToGame(CHANNEL, slotId, type, callFrom, false,
                            listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());
                } else {
                    if (listener != null) {
                        listener.onAdDidLoad(type, callFrom, KwaiAd.CHANNEL, slotId, 101, "load null", null);
                    }
                }

            }
        });

    }

    /**
     * Gets the feed view from the SDK for this activity, attaches it to the decor view, stores it
     * on the holder and wires the SDK's click, show and dislike events. Returns false without
     * touching the screen when the holder is missing, has no ad or was not loaded successfully.
     */
    private boolean showFeedAd(HolderFeed holder, String slotId, Activity activity) {
        if (holder == null || holder.getTemp() == null || !holder.isLoadSuccess()) {
            Log.i(KwaiAd.CHANNEL, "feed show fail is null");
            return false;
        }
        KsFeedAd feedAd = holder.getTemp();
        View adView = feedAd.getFeedView(activity);

        final OnADListener listener = holder.getOnADListener();
        final int callFrom = holder.getCallFrom();

        // Wrap-content size is the default; a fitted position adds gravity and margins to it, and
        // a non-fitted position replaces it with its own params when it has any.
        FrameLayout.LayoutParams layoutParams = new
                FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Position position = holder.getPosition();
        if (position.isNeedFit()) {
            layoutParams.gravity = position.getGravity();
            layoutParams.setMargins(position.getMarginLeft(), position.getMarginTop(), position.getMarginRight(), position.getMarginBottom());
        } else {
            if (position.getParams() != null) {
                layoutParams = position.getParams();
            }
        }

        // A View can have only one parent and addView throws if it already has one, so a view
        // returned again by the SDK is detached first.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Adding to the decor view puts the ad above the activity's content without needing a
        // container from the game.
        ViewGroup group = (ViewGroup) activity.getWindow().getDecorView();
        group.addView(adView, layoutParams);

        // Storing the view is what lets loadFeedAd treat this holder as a cache hit and lets the
        // handler hide or dismiss it.
        holder.setAdView(adView);
        // The callbacks report type 5 directly rather than the cell's type.
        feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                Log.d("feed", "ad click");
                if (listener != null) {
                    listener.onAdDidClick(5, callFrom, CHANNEL, slotId);
                }
            }

            @Override
            public void onAdShow() {
                Log.d("feed", "ad show");
                if (listener != null) {
                    listener.onAdDidShow(5, callFrom, CHANNEL, slotId);
                }
            }

            // A dislike closes the ad for good: the listener gets a close, the holder leaves
            // mFeedMap and the view is detached if still attached.
            @Override
            public void onDislikeClicked() {
                Log.d("feed", "ad disLike ");
                if (listener != null) {
                    listener.onAdDidClose(5, callFrom, CHANNEL, slotId);
                }
                mFeedMap.remove(slotId);
                ViewGroup group = (ViewGroup) adView.getParent();
                if (group != null) {
                    group.removeView(adView);
                }
            }
        });

        return true;
    }

    /**
     * Loads draw ads (type 6) into mDrawMap following the same steps as loadFeedAd: fallback slot
     * id, numeric check, cache hit, init check, load strategy, then an SDK request.
     */
    private void loadDrawAd(ADCell cell) {
        int type = cell.type;
        // An empty cell slot id falls back to the param draw id; an empty or non-numeric result
        // answers code 102.
        String slotId = TextUtils.isEmpty(cell.slotId) ? mParam.getDrawId() : cell.slotId;
        int callFrom = cell.callFrom;
        OnADListener listener = cell.listener;
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, type, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        long id = -1;
        try {
            id = Long.parseLong(slotId);
        } catch (Exception e) {
        }
        if (id == -1) {
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }

        // showImpl ignores the show params and passes the slot to showDrawAd, which reads the
        // holder at show time.
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, type, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                showDrawAd(mSlotId, activity);
            }

        };
        // Any stored holder counts as a cache hit; no placeholder is written for draw ads, so a
        // pending load is not mistaken for one.
        final HolderDraw holderTemp = mDrawMap.get(slotId);
        if (holderTemp != null) {
            if (callFrom != 3) {
                holderTemp.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, holderTemp.getSlotId(), 0, "success", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, type, callFrom, true,
                    listener == null ? "" : listener.getSeq(),
                    listener == null ? "" : listener.getPosition(),
                    listener == null ? 0L : listener.getStartTimestamp(),
                    listener == null ? "" : listener.getScene());
            return;
        }

        // The SDK state is checked before the loading mark, so this early return leaves nothing to
        // clean up.
        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 101, "not init", null);
            }
            return;
        }

        // A refusal from ADLoadStrategy answers code 106 before the slot is marked as loading.
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, type)) {
            Log.d(KwaiAd.CHANNEL, "feedAd is loading");
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }
        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("ad_product", getSDKChannel());
        commonParams.put("ad_slot", slotId);
        commonParams.put("ad_type", "" + type);
        commonParams.put("ad_source", "" + callFrom);
        commonParams.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", commonParams);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, type, callFrom,
                listener == null ? "" : listener.getSeq(),
                listener == null ? "" : listener.getPosition(),
                listener == null ? 0L : listener.getStartTimestamp(),
                listener == null ? "" : listener.getScene());

        // The mark is cleared in both SDK callbacks below.
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, type);
        // The request count comes from the param unless the cell's params carry
        // "request_draw_num", which must be an Integer for the cast to work; only the first ad
        // returned is kept either way.
        int requestNum = mParam.getRequestDrawNum();
        Map<String, Object> params = cell.getParams();
        if (params != null && params.containsKey("request_draw_num")) {
            requestNum = (Integer) params.get("request_draw_num");
        }
        Log.i(KwaiAd.CHANNEL, "request draw num :" + requestNum);
        KsScene adScene = new KsScene.Builder(id).adNum(requestNum).build();
        // The callbacks run after this method returns and report to the listener captured from
        // this call.
        this.mLoadManager.loadDrawAd(adScene, new KsLoadManager.DrawAdListener() {
            @Override
            public void onError(int code, String msg) {

                Log.i(KwaiAd.CHANNEL, "feedAd load error:" + code + "/" + msg);
                if (listener != null) {
                    listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 101, msg, null);
                }
                mDrawMap.remove(slotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, slotId, type);
                Statistics.reportFailureFromChannelToAllin(KwaiAd.this.getSDKChannel(), slotId, type, callFrom,
                        listener == null ? "" : listener.getSeq(),
                        listener == null ? "" : listener.getPosition(),
                        listener == null ? 0L : listener.getStartTimestamp(),
                        listener == null ? "" : listener.getScene());
            }

            // The first ad becomes the slot's holder and the caller gets the handler; an empty
            // list answers code 101 "load null" and leaves the map unchanged.
            @Override
            public void onDrawAdLoad(List<KsDrawAd> adList) {
                Log.i(KwaiAd.CHANNEL, "draw load finish:" + adList);
                ADLoadStrategy.getInstance().removeLoadingSlotId(KwaiAd.this, slotId, type);

                if (adList != null && adList.size() > 0) {
                    KsDrawAd ad = adList.get(0);
                    HolderDraw holder = new HolderDraw(slotId, ad, listener);
                    holder.setCallFrom(callFrom);
                    holder.setLoadSuccess(true);
                    mDrawMap.put(slotId, holder);

                    if (listener != null) {
                        listener.onAdDidLoad(type, callFrom, KwaiAd.CHANNEL, slotId, 0, "success", handler);
                    }
                    Statistics.reportResultFromChannelToAllin(CHANNEL, slotId, type, callFrom,
                            listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());
                    Statistics.reportResultFromAllinToGame(CHANNEL, slotId, type, callFrom, false,
                            listener == null ? "" : listener.getSeq(),
                            listener == null ? "" : listener.getPosition(),
                            listener == null ? 0L : listener.getStartTimestamp(),
                            listener == null ? "" : listener.getScene());
                } else {
                    if (listener != null) {
                        listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 101, "load null", null);
                    }
                }

            }
        });


    }


    /**
     * Shows the cached draw ad in a DrawAdDialog and wires its events to the holder's listener;
     * returns false when there is no usable holder.
     */
    private boolean showDrawAd(String slotId, Activity activity) {
        final HolderDraw holder = mDrawMap.get(slotId);
        if (holder == null || holder.getTemp() == null || !holder.isLoadSuccess()) {
            Log.i(KwaiAd.CHANNEL, "draw show fail is null");
            return false;
        }
        // Unlike the video paths, the entry is removed only after the checks pass, so a failed
        // attempt leaves the cached ad in place.
        mDrawMap.remove(slotId);
        KsDrawAd drawAd = holder.getTemp();
        View baseView = drawAd.getDrawView(activity);

        final OnADListener listener = holder.getOnADListener();
        final int callFrom = holder.getCallFrom();

        // The dialog hosts the SDK's draw view; closing the dialog is what sends onAdDidClose with
        // type 6.
        DrawAdDialog drawDialog = new DrawAdDialog(activity, false);
        drawDialog.setAdView(baseView);
        drawDialog.show();
        drawDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onAdDidClose(6, callFrom, CHANNEL, slotId);
                }
            }
        });
        // Click and show are forwarded with type 6; the video playback callbacks only log.
        drawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                Log.d("draw", "ad click");
                if (listener != null) {
                    listener.onAdDidClick(6, callFrom, CHANNEL, slotId);
                }
            }

            @Override
            public void onAdShow() {
                Log.d("draw", "ad show");
                if (listener != null) {
                    listener.onAdDidShow(6, callFrom, CHANNEL, slotId);
                }
            }

            @Override
            public void onVideoPlayStart() {
                Log.d("draw", "onVideoPlayStart");
            }

            @Override
            public void onVideoPlayPause() {
                Log.d("draw", "onVideoPlayPause");
            }

            @Override
            public void onVideoPlayResume() {
                Log.d("draw", "onVideoPlayResume");
            }

            @Override
            public void onVideoPlayEnd() {
                Log.d("draw", "onVideoPlayEnd");
            }

            @Override
            public void onVideoPlayError() {
                Log.d("draw", "onVideoPlayError");
            }
        });
        return true;
    }

    /**
     * Only an empty slot id is rejected here; a non-numeric one passes and is rejected later by
     * the numeric check in the loaders with code 102.
     */
    @Override
    public boolean checkSlotIdIllegal(String slotId, int adType) {
        return TextUtils.isEmpty(slotId);
    }

    /**
     * Nothing is retried when the network returns; pending loads rely on the SDK callbacks.
     */
    @Override
    public void onNetworkConnect() {

    }

    /**
     * Initializes the SDK with the activity, whose application context initChannel passes to
     * KsAdSDK.init; it has no effect until initParam has supplied an app id.
     */
    @Override
    public void initWithActivity(Activity activity) {
        Log.d(CHANNEL, "initWithActivity-------");
        initChannel(activity);
    }


    /**
     * Safe to call more than once: once mLoadManager is set, later calls return at once. It also
     * returns without initializing when mAppId is empty, so initParam must supply an app id first.
     */
    public void initChannel(Context appContext) {
        if (appContext == null) {
            return;
        }
        Log.d(CHANNEL, "appid--------" + mAppId);

        if (mLoadManager != null) {
            Log.d("kwai", "kwai is init");
            return;
        }
        // The app name is the application's label, falling back to the application class name when
        // the label is empty.
        String appName = "";
        if (appContext.getApplicationInfo() != null && appContext.getPackageManager() != null) {
            appName = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
        }
        if (TextUtils.isEmpty(appName) && appContext.getApplicationContext() != null && appContext.getApplicationContext().getApplicationInfo() != null) {
            appName = appContext.getApplicationContext().getApplicationInfo().className;
        }
        if (TextUtils.isEmpty(mAppId)) {
            Log.d("kwai", "APP_ID is null");
            return;
        }

        // The SDK is given the application context rather than the caller's context, so an
        // activity passed in through initWithActivity is not kept by the SDK.
        KsAdSDK.init(appContext.getApplicationContext(), new SdkConfig.Builder()
                .appId(mAppId)
                .appName(appName)
                .showNotification(mShowNotification) // 是否展示下载通知栏
                .debug(ADApi.getApi().getDebug())
                .build());

        // Setting mLoadManager last means a call that returned early above leaves the object
        // uninitialized, and a later initChannel call can still try again.
        mLoadManager = KsAdSDK.getLoadManager();
        Log.d("kwai", "init finish");
    }

    /**
     * Reports true when the SDK is not usable: no load manager from initChannel, no SDK context,
     * or an exception from the probe call.
     */
    private boolean unInit() {
        try {
            // The result of this call is not used; it only checks that asking the SDK for its load
            // manager does not throw.
            KsAdSDK.getLoadManager();
            return mLoadManager == null || KsAdSDK.getContext() == null;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Maps a load failure whose message starts with "40001" to code 107, for example (101,
     * "40001-x") from loadVideo's onError becomes (107, ADCode.code2msg(107)); any other pair
     * passes through unchanged.
     */
    @Override
    public Pair<Integer, String> convertSDKErrorCode(int code, String msg) {
        if (code == 101 && !TextUtils.isEmpty(msg) && msg.startsWith("40001")) {
            return Pair.create(107, ADCode.code2msg(107));
        }
        return Pair.create(code, msg);
    }

    /**
     * Routes the cache check to the per-type helper; an unknown type returns false.
     */
    @Override
    public boolean hasCacheSuccess(String slotId, int type) {
        switch (type) {
            case 4:
                return hasCacheSuccessSplash(slotId);
            case 2:
                return hasCacheSuccessVideo(slotId);
            case 0:
                return hasCacheSuccessBannerAD(slotId);
            case 1:
                return hasCacheSuccessInteraction(slotId);
            case 3:
                return hasCacheSuccessRewardVideoAD(slotId);
            case 6:
                return hasCacheDrawAd(slotId);
            case 5:
                return hasCacheFeedAd(slotId);
        }
        return false;
    }

    /**
     * With a slot id, a loaded holder that has not expired returns true, and an expired one is
     * removed and returns false. If the slot has no loaded holder, or no slot id is given, the
     * method returns true when any holder in the map is loaded, without an expiry check.
     */
    private boolean hasCacheFeedAd(String slotId) {
        if (mFeedMap == null || mFeedMap.size() <= 0) {
            return false;
        }
        if (!TextUtils.isEmpty(slotId)) {
            HolderFeed holder = mFeedMap.get(slotId);
            if (holder != null && holder.isLoadSuccess()) {
                if (holder.isCacheAdExp()) {
                    mFeedMap.remove(slotId);
                    Log.d("kwai", "feed ad:" + slotId + "is expired");
                    return false;
                }
                return true;
            }
        }
        // Iterates over a copy of the values, so the map is not walked directly while it is read.
        List<HolderFeed> holderList = new ArrayList<>(mFeedMap.values());
        for (HolderFeed holder : holderList) {
            if (holder != null && holder.isLoadSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rules as hasCacheFeedAd, applied to mDrawMap; the fallback scan can answer true because
     * of another slot's loaded ad.
     */
    private boolean hasCacheDrawAd(String slotId) {
        if (mDrawMap == null || mDrawMap.size() <= 0) {
            return false;
        }
        if (!TextUtils.isEmpty(slotId)) {
            HolderDraw holder = mDrawMap.get(slotId);
            if (holder != null && holder.isLoadSuccess()) {
                if (holder.isCacheAdExp()) {
                    mDrawMap.remove(slotId);
                    Log.d("kwai", "draw ad:" + slotId + "is expired");
                    return false;
                }
                return true;
            }
        }
        List<HolderDraw> holderList = new ArrayList<>(mDrawMap.values());
        for (HolderDraw holder : holderList) {
            if (holder != null && holder.isLoadSuccess()) {
                return true;
            }
        }
        return false;
    }


    /**
     * With a slot id, the answer is about that slot alone: a null placeholder or a holder that is
     * not loaded gives false, and an expired holder is also removed. An empty slot id instead
     * reports whether any loaded video holder exists.
     */
    private boolean hasCacheSuccessVideo(String slotId) {
        if (mVideoMap == null || mVideoMap.size() <= 0) {
            return false;
        }
        if (!TextUtils.isEmpty(slotId)) {
            HolderVideo video = mVideoMap.get(slotId);
            if (video != null && video.isLoadSuccess()) {
                if (video.isCacheAdExp()) {
                    mVideoMap.remove(slotId);
                    Log.d("kwai", "video ad:" + slotId + " is expired");
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
        // Placeholders are null values, so the null check skips slots that are still loading.
        List<HolderVideo> videoList = new ArrayList<>(mVideoMap.values());
        for (HolderVideo video : videoList) {
            if (video != null && video.isLoadSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a specific slot can be checked; an empty slot id returns false, and an expired loaded
     * splash is removed so the next loadSplashAd call starts over.
     */
    private boolean hasCacheSuccessSplash(String slotId) {
        if (mHolderSplashHashMap.isEmpty()) {
            return false;
        }
        if (!TextUtils.isEmpty(slotId)) {
            HolderSplash holderSplash = mHolderSplashHashMap.get(slotId);
            if (holderSplash != null && holderSplash.getLoadState() == HolderSplash.LOAD_SUCCESS) {
                if (holderSplash.isCacheAdExp()) {
                    mHolderSplashHashMap.remove(slotId);
                    Log.d("kwai", "splash ad:" + slotId + " is expired");
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any slot, although banner loads are reported as unsupported.
     */
    private boolean hasCacheSuccessBannerAD(String slotId) {
        return true;

    }

    /**
     * Returns true for any slot, like the banner check, although interstitial loads are reported
     * as unsupported.
     */
    private boolean hasCacheSuccessInteraction(String slotId) {
        return true;
    }

    /**
     * Same rules as hasCacheSuccessVideo on mRewardMap: a named slot answers for itself alone, and
     * an expired loaded holder is removed.
     */
    private boolean hasCacheSuccessRewardVideoAD(String slotId) {
        if (mRewardMap == null || mRewardMap.size() <= 0) {
            return false;
        }
        if (!TextUtils.isEmpty(slotId)) {
            HolderRewardVideo holderCache = mRewardMap.get(slotId);
            if (holderCache != null && holderCache.isLoadSuccess()) {
                if (holderCache.isCacheAdExp()) {
                    mRewardMap.remove(slotId);
                    Log.d("kwai", "reward ad:" + slotId + " is expired");
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
        // With no slot id, any loaded reward holder counts, and the scan does not check expiry.
        List<HolderRewardVideo> holderCacheList = new ArrayList<>(mRewardMap.values());
        for (HolderRewardVideo holderCache : holderCacheList) {
            if (holderCache != null && holderCache.isLoadSuccess()) {
                return true;
            }
        }
        return false;
    }
}
