/*
 * Serves the "gdt" ad channel. It starts the SDK once an app id is known, loads banner,
 * interstitial, video, reward-video, splash and feed ads for each slot, and hands every loaded ad
 * to the game with an ADHandler whose showImpl calls the matching show method. Banner,
 * interstitial, video and reward loads, and feed nearly alike, follow one order: report the
 * request, fill an empty slot id from Param, answer 102 if it is still empty, answer at once from
 * a loaded holder, check that the SDK started (and for most types that a main activity exists),
 * ask ADLoadStrategy, report, mark the slot loading, build the SDK object, store the holder and
 * start the load. SDK callbacks, or the reward and feed proxies, clear the mark and then either
 * mark the ad loaded and answer the game, or drop it and answer 101. hasCacheSuccess says whether
 * a slot holds a loaded ad that has not expired.
 */
package com.kwai.allin.ad.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.impl.gdt.FeedAdProxy;
import com.kwai.allin.ad.impl.gdt.GdtHolder;
import com.kwai.allin.ad.impl.gdt.HolderBanner;
import com.kwai.allin.ad.impl.gdt.HolderFeed;
import com.kwai.allin.ad.impl.gdt.HolderInteraction;
import com.kwai.allin.ad.impl.gdt.HolderRewardVideo;
import com.kwai.allin.ad.impl.gdt.HolderSplash;
import com.kwai.allin.ad.impl.gdt.HolderVideo;
import com.kwai.allin.ad.impl.gdt.RewardVideoAdProxy;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad channel "gdt", built on the impl.gdt holders and proxies. Each per-type map is keyed by slot id
 * and holds at most one ad per slot; show consumes it, a failure drops it. ADLoadStrategy marks the
 * loads in flight. Splash (4) and feed (5) load through loadAd; draw is not served here.
 */
public class GdtAd implements IAD {
    /**
     * Channel name put into every report and listener callback from this class.
     */
    private static final String CHANNEL = "gdt";
    /**
     * Null until initParam; it supplies the default slot ids and the feed size.
     */
    private Param mParam;
    private String mAppId;
    /**
     * Holds the SDK's answer from initWith. While it is false, every load answers 101 "not init",
     * and initChannel tries again on its next call.
     */
    private boolean mStarted;
    private HashMap<String, HolderBanner> mBannerMap = new HashMap<>();
    private HashMap<String, HolderInteraction> mInteractionMap = new HashMap<>();
    private HashMap<String, HolderVideo> mVideoMap = new HashMap<>();
    private HashMap<String, HolderRewardVideo> mRewardMap = new HashMap<>();
    private HashMap<String, HolderFeed> mFeedMap = new HashMap<>();
    /**
     * Unlike the other maps, this one keeps splash holders in any state (fetching, loaded or
     * failed), and loadSplash acts on that state.
     */
    public HashMap<String, HolderSplash> mSplashHashMap = new HashMap<>();

    @Override
    public void onAppCreate(Context context) {
        // Does nothing until initParam has set an app id; initParam later starts the SDK itself
        // when an app context is known.
        initChannel(context);
    }

    @Override
    public void initParam(Param param) {
        mParam = param;
        // After a null param, mAppId keeps its old value but isInit reports false because mParam
        // is null.
        if (mParam == null) {
            Log.i(CHANNEL, "params is null");
            return;
        }
        mAppId = mParam.getAppId();
        // When LifeUtil already knows the app context, the SDK starts now. Otherwise it waits for
        // initWithActivity or onAppCreate.
        if (LifeUtil.getInstance().getAppContext() != null) {
            initChannel(LifeUtil.getInstance().getAppContext());
        }
    }

    @Override
    public void initWithActivity(Activity activity) {
        initChannel(activity);
    }

    private void initChannel(Context context) {
        // Starts once, and only after initParam has given the app id.
        if (mStarted || TextUtils.isEmpty(mAppId)) {
            return;
        }
        // The application context is used even when an activity is passed in. If initWith returns
        // false, mStarted stays false and the next initChannel call retries.
        mStarted = GDTADManager.getInstance().initWith(context.getApplicationContext(), mAppId);
        Log.d(CHANNEL, "init finish:" + mStarted);
    }

    private boolean unInit() {
        return !mStarted;
    }

    // A request goes out to the SDK: reported as the other channels report it.
    private void reportLoadStart(String slotId, int type, int callFrom, OnADListener listener) {
        // Sends two events for each outgoing request: this class's own load-start event and the
        // Statistics channel-request stage. Without a listener, seq, position and scene are "" and
        // the timestamp is 0.
        Map<String, String> properties = new HashMap<>();
        properties.put("ad_product", getSDKChannel());
        properties.put("ad_slot", slotId);
        properties.put("ad_type", String.valueOf(type));
        properties.put("ad_source", callFrom + "");
        properties.put("seq", listener == null ? "" : listener.getSeq());
        Log.report("allin_sdk_ad_load_start", properties);
        Statistics.reportLoadStartFromAllinToChannel(CHANNEL, slotId, type, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
    }

    @Override
    public String getSDKVersion() {
        return SDKStatus.getSDKVersion();
    }

    @Override
    public String getSDKChannel() {
        return CHANNEL;
    }

    @Override
    public boolean isInit() {
        // True only when a param is set, an app id is present and the SDK reported a successful
        // start.
        return mParam != null && !TextUtils.isEmpty(mAppId) && !unInit();
    }

    @Override
    public synchronized void loadBanner(final int callFrom, String slotId, Map<String, Object> params, final OnADListener listener) {
        // Reported before the default slot id is filled in, so an empty slot id appears in this
        // report exactly as the game passed it.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 0, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
        Position position = null;
        // A "position" entry has to be a Position; any other type makes this cast throw
        // ClassCastException.
        if (params != null && params.containsKey("position")) {
            position = (Position) params.get("position");
        }
        if (TextUtils.isEmpty(slotId) && mParam != null) {
            slotId = mParam.getBannerId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                // Answered with code 102 and a null handler; the slotId passed back is the empty
                // or null value.
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        // Without a caller Position, the shared position for key 0 is used, then a default one.
        if (position == null) {
            position = ADApi.getApi().getPositionMap().get(0);
            if (position == null) {
                position = new Position();
            }
        }
        final String finalSlotId = slotId;
        // A new handler is made on every call, whether or not the answer comes from cache. It
        // keeps only the slot id, so showing looks up whatever banner the map holds for that slot
        // at that moment.
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, 0, listener == null ? "" : listener.getSeq()) {
            // Set when the ad is shown. Until then isHidden reports hidden and the others do nothing.
            HolderBanner holderBanner;

            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                // The holder is taken from the map before showBannerAd runs, so later hide and
                // dismiss calls act on this holder even if the map later holds another one for the
                // slot.
                holderBanner = mBannerMap.get(mSlotId);
                GdtAd.this.showBannerAd(mSlotId, activity);
            }

            @Override
            public boolean isHidden() {
                // A view set to INVISIBLE counts as shown here; only GONE counts as hidden.
                return holderBanner == null || holderBanner.getTempBanner().getVisibility() == View.GONE;
            }

            @Override
            public void setHidden(boolean hidden) {
                if (holderBanner != null) {
                    holderBanner.getTempBanner().setVisibility(hidden ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void dismiss() {
                // Reports the close to the holder's current listener, then detaches and destroys
                // the view. Clearing the field turns a second dismiss into a no-op.
                if (holderBanner != null) {
                    if (holderBanner.getOnADListener() != null) {
                        holderBanner.getOnADListener().onAdDidClose(0, holderBanner.getCallFrom(), CHANNEL, mSlotId);
                    }
                    removeBanner(holderBanner);
                    holderBanner = null;
                }
            }
        };

        // showBannerAd leaves the holder in the map, so a banner that has already been shown also
        // answers here; showing it again moves the same view. The cached answer makes no request
        // and skips ADLoadStrategy.
        HolderBanner tempBanner = mBannerMap.get(slotId);
        if (tempBanner != null && tempBanner.isLoadSuccess()) {
            // A callFrom of 3 leaves the cached holder's listener and caller unchanged; any other
            // caller takes over its later callbacks.
            if (callFrom != 3) {
                tempBanner.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 0, "has cache", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 0, callFrom, true, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            return;
        }

        // The banner view is built on the main activity. Without one, the load answers 101 "not
        // init", the same as when the SDK has not started.
        Activity activity = ADApi.getApi().getMainActivity();
        if (unInit() || activity == null) {
            if (listener != null) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 101, "not init", null);
            }
            return;
        }
        // The rules for refusing live in ADLoadStrategy. A refused request answers 106, and
        // nothing is reported or marked.
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 0)) {
            if (listener != null) {
                listener.onAdDidLoad(0, callFrom, CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }
        reportLoadStart(slotId, 0, callFrom, listener);
        // This mark is cleared only in onNoAD or onADReceive below, and each of them clears it
        // before doing anything else it needs.
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 0);

        // The holder goes into the map with the view, before the SDK answers; every callback reads
        // the listener from it, so a cached banner that got a new listener reports to that one.
        UnifiedBannerView bannerView = new UnifiedBannerView(activity, slotId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.i(CHANNEL, "banner load error:" + error.getErrorCode() + "/" + error.getErrorMsg());
                if (listener != null) {
                    // The game gets code 101 with the SDK's message; the SDK's own error code
                    // appears only in the log line.
                    listener.onAdDidLoad(0, callFrom, CHANNEL, finalSlotId, 101, error.getErrorMsg(), null);
                }
                // The holder put in the map below is dropped here, so the next loadBanner for this
                // slot makes a new request instead of finding an ad that never loaded.
                mBannerMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(GdtAd.this, finalSlotId, 0);
                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, 0, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            }

            @Override
            public void onADReceive() {
                ADLoadStrategy.getInstance().removeLoadingSlotId(GdtAd.this, finalSlotId, 0);
                HolderBanner holder = mBannerMap.get(finalSlotId);
                // The null check covers a holder that was already dropped from the map. The game
                // is still told about the success, with the handler made for this call.
                if (holder != null) {
                    holder.setLoadSuccess(true);
                }
                if (listener != null) {
                    // The listener given to this call is answered here, even if a cached load has
                    // since moved the holder's callbacks to another listener.
                    listener.onAdDidLoad(0, callFrom, CHANNEL, finalSlotId, 0, "success", handler);
                }
                Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 0, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 0, callFrom, false, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            }

            @Override
            public void onADExposure() {
                HolderBanner holder = mBannerMap.get(finalSlotId);
                if (holder != null && holder.getOnADListener() != null) {
                    holder.getOnADListener().onAdDidShow(0, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onADClicked() {
                HolderBanner holder = mBannerMap.get(finalSlotId);
                if (holder != null && holder.getOnADListener() != null) {
                    holder.getOnADListener().onAdDidClick(0, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onADClosed() {
                // The player closed it: the ad is taken off the window and dropped, so the next
                // loadBanner makes a new request.
                HolderBanner holder = mBannerMap.get(finalSlotId);
                if (holder != null) {
                    if (holder.getOnADListener() != null) {
                        holder.getOnADListener().onAdDidClose(0, holder.getCallFrom(), CHANNEL, finalSlotId);
                    }
                    removeBanner(holder);
                }
            }
        });
        // The new holder replaces any holder already stored under this slot id, and it starts
        // unloaded, so showBannerAd refuses it until onADReceive runs.
        mBannerMap.put(slotId, new HolderBanner(slotId, bannerView, position, listener, callFrom));
        bannerView.loadAD();
    }

    /**
     * Detaches and destroys the view. The map entry is dropped only if it still holds this exact
     * holder, so a newer banner stored under the same slot id survives.
     */
    private void removeBanner(HolderBanner holder) {
        UnifiedBannerView view = holder.getTempBanner();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
        if (mBannerMap.get(holder.getSlotId()) == holder) {
            mBannerMap.remove(holder.getSlotId());
        }
    }

    @Override
    public boolean showBannerAd(String slotId, Activity activity) {
        HolderBanner holder = mBannerMap.get(slotId);
        // A holder that is still loading counts as missing: nothing is shown and false is
        // returned.
        if (holder == null || !holder.isLoadSuccess()) {
            Log.i(CHANNEL, "banner show fail is null");
            return false;
        }
        // For example, needFit with gravity Gravity.BOTTOM and margins of 0 places a wrap-content
        // banner at the bottom of the window. Without needFit, the Position's own LayoutParams
        // object is passed to addView unchanged, and its gravity and margins are ignored.
        Position position = holder.getPosition();
        // With fitting on, gravity and margins come from Position; otherwise its own params if
        // set, else wrap_content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (position.isNeedFit()) {
            layoutParams.gravity = position.getGravity();
            layoutParams.setMargins(position.getMarginLeft(), position.getMarginTop(), position.getMarginRight(), position.getMarginBottom());
        } else if (position.getParams() != null) {
            layoutParams = position.getParams();
        }
        // A banner shown before is first taken off its old parent, because a view can have only
        // one parent and addView would throw otherwise. The view is then added straight onto the
        // window's decor view.
        UnifiedBannerView view = holder.getTempBanner();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, layoutParams);
        return true;
    }

    @Override
    public synchronized void loadInterstitial(final int callFrom, String slotId, Map<String, Object> params, final OnADListener listener) {
        // Same order as loadBanner, with type 1 and Param's interact id as the default slot.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 1, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId) && mParam != null) {
            slotId = mParam.getInteractId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        final String finalSlotId = slotId;
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, 1, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                GdtAd.this.showInterstitialAd(mSlotId, activity);
            }
        };

        HolderInteraction tempInteraction = mInteractionMap.get(slotId);
        if (tempInteraction != null && tempInteraction.isLoadSuccess()) {
            // Same listener rule as for banners: callFrom 3 keeps the cached holder's listener and
            // caller.
            if (callFrom != 3) {
                tempInteraction.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 0, "has cache", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 1, callFrom, true, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            return;
        }

        // The interstitial is built on the main activity, so without one the load answers 101.
        Activity activity = ADApi.getApi().getMainActivity();
        if (unInit() || activity == null) {
            if (listener != null) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 101, "not init", null);
            }
            return;
        }
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 1)) {
            if (listener != null) {
                listener.onAdDidLoad(1, callFrom, CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }
        reportLoadStart(slotId, 1, callFrom, listener);
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 1);

        // The holder is made before the SDK object, and the callbacks below use it directly
        // instead of going through the map. They still reach it after showInterstitialAd has
        // removed it from the map.
        final HolderInteraction holder = new HolderInteraction(slotId, listener, callFrom);
        holder.setAD(new UnifiedInterstitialAD(activity, slotId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // An interstitial counts as loaded as soon as the ad arrives; onVideoCached below
                // only logs.
                ADLoadStrategy.getInstance().removeLoadingSlotId(GdtAd.this, finalSlotId, 1);
                holder.setLoadSuccess(true);
                if (listener != null) {
                    listener.onAdDidLoad(1, callFrom, CHANNEL, finalSlotId, 0, "success", handler);
                }
                Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 1, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 1, callFrom, false, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            }

            @Override
            public void onVideoCached() {
                Log.d(CHANNEL, "interstitial onVideoCached");
            }

            @Override
            public void onNoAD(AdError error) {
                Log.i(CHANNEL, "interstitial error:" + error.getErrorCode() + "/" + error.getErrorMsg());
                if (listener != null) {
                    listener.onAdDidLoad(1, callFrom, CHANNEL, finalSlotId, 101, error.getErrorMsg(), null);
                }
                // The failed holder is dropped, so the next call requests again.
                mInteractionMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(GdtAd.this, finalSlotId, 1);
                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, 1, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            }

            @Override
            public void onADExposure() {
                if (holder.getOnADListener() != null) {
                    holder.getOnADListener().onAdDidShow(1, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onADClicked() {
                if (holder.getOnADListener() != null) {
                    holder.getOnADListener().onAdDidClick(1, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onADClosed() {
                if (holder.getOnADListener() != null) {
                    holder.getOnADListener().onAdDidClose(1, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }
        }));
        // The holder is stored before loadAD, so onNoAD's remove finds it even if the SDK answers
        // at once.
        mInteractionMap.put(slotId, holder);
        holder.getTemp().loadAD();
    }

    @Override
    public boolean showInterstitialAd(String slotId, Activity activity) {
        HolderInteraction holder = mInteractionMap.get(slotId);
        if (holder == null || !holder.isLoadSuccess()) {
            Log.i(CHANNEL, "call Interstitial show fail is null");
            return false;
        }
        // Removed before showing, so each loaded interstitial is shown once.
        mInteractionMap.remove(slotId);
        // The SDK shows the ad on the given activity; exposure, click and close then reach the
        // holder's listener.
        holder.getTemp().show(activity);
        return true;
    }

    @Override
    public synchronized void loadVideo(final int callFrom, String slotId, Map<String, Object> params, final OnADVideoListener listener) {
        // Same order again, with type 2 and Param's video id as the default; the video is a
        // full-screen interstitial.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 2, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId) && mParam != null) {
            slotId = mParam.getVideoId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        final String finalSlotId = slotId;
        // Captured by the callbacks below, so it is final.
        final ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, 2, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                GdtAd.this.showVideoAd(mSlotId, activity);
            }
        };

        HolderVideo tempVideo = mVideoMap.get(slotId);
        if (tempVideo != null && tempVideo.isLoadSuccess()) {
            if (callFrom != 3) {
                tempVideo.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, slotId, 0, "has cache", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 2, callFrom, true, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            return;
        }

        Activity activity = ADApi.getApi().getMainActivity();
        if (unInit() || activity == null) {
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, slotId, 101, "not init", null);
            }
            return;
        }
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 2)) {
            if (listener != null) {
                listener.onAdDidLoad(2, callFrom, CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }
        reportLoadStart(slotId, 2, callFrom, listener);
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 2);

        final HolderVideo holder = new HolderVideo(slotId, listener, callFrom);
        UnifiedInterstitialAD ad = new UnifiedInterstitialAD(activity, slotId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // For videos this step only logs; the game learns of the load in onVideoCached.
                Log.d(CHANNEL, "video onADReceive");
            }

            @Override
            public void onVideoCached() {
                // The game is told the video loaded only once it is cached, as with reward video.
                ADLoadStrategy.getInstance().removeLoadingSlotId(GdtAd.this, finalSlotId, 2);
                holder.setLoadSuccess(true);
                if (listener != null) {
                    listener.onAdDidLoad(2, callFrom, CHANNEL, finalSlotId, 0, "success", handler);
                }
                Statistics.reportResultFromChannelToAllin(CHANNEL, finalSlotId, 2, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                Statistics.reportResultFromAllinToGame(CHANNEL, finalSlotId, 2, callFrom, false, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            }

            @Override
            public void onNoAD(AdError error) {
                Log.i(CHANNEL, "video error:" + error.getErrorCode() + "/" + error.getErrorMsg());
                if (listener != null) {
                    listener.onAdDidLoad(2, callFrom, CHANNEL, finalSlotId, 101, error.getErrorMsg(), null);
                }
                // Dropped, so a later load of this slot makes a new request.
                mVideoMap.remove(finalSlotId);
                ADLoadStrategy.getInstance().removeLoadingSlotId(GdtAd.this, finalSlotId, 2);
                Statistics.reportFailureFromChannelToAllin(CHANNEL, finalSlotId, 2, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            }

            @Override
            public void onADExposure() {
                if (holder.getOnVideoADListener() != null) {
                    holder.getOnVideoADListener().onAdDidShow(2, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onADClicked() {
                if (holder.getOnVideoADListener() != null) {
                    holder.getOnVideoADListener().onAdDidClick(2, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }

            @Override
            public void onADClosed() {
                if (holder.getOnVideoADListener() != null) {
                    holder.getOnVideoADListener().onAdDidClose(2, holder.getCallFrom(), CHANNEL, finalSlotId);
                }
            }
        });
        // Only a play-through is reported, as completion code 0 "success"; this listener sends no
        // 104 or 101 outcome.
        ad.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoComplete() {
                if (holder.getOnVideoADListener() != null) {
                    holder.getOnVideoADListener().onAdDidCompletion(finalSlotId, 2, holder.getCallFrom(), CHANNEL, 0, "success");
                }
            }
        });
        holder.setAD(ad);
        // Stored before the load starts, for the same reason as the interstitial holder.
        mVideoMap.put(slotId, holder);
        ad.loadFullScreenAD();
    }

    @Override
    public boolean showVideoAd(String slotId, Activity activity) {
        HolderVideo holder = mVideoMap.get(slotId);
        if (holder == null || !holder.isLoadSuccess()) {
            Log.i(CHANNEL, "call video show fail is null");
            return false;
        }
        // Removed before showing, so each loaded video plays once; the callbacks keep working
        // through the captured holder.
        mVideoMap.remove(slotId);
        holder.getTemp().showFullScreenAD(activity);
        return true;
    }

    @Override
    public synchronized void loadRewardVideo(final int callFrom, String slotId, Map<String, Object> params, final OnADRewardListener listener) {
        // Same order once more, with type 3, except that no main activity is needed.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, 3, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId) && mParam != null) {
            slotId = mParam.getRewardVideoId();
        }
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, 3, listener == null ? "" : listener.getSeq()) {
            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                GdtAd.this.showRewardVideoAd(mSlotId, activity);
            }
        };

        HolderRewardVideo tempReward = mRewardMap.get(slotId);
        if (tempReward != null && tempReward.isLoadSuccess()) {
            if (callFrom != 3) {
                // The reward callbacks live in the proxy, so the new listener and caller are
                // handed to the proxy rather than to the holder.
                tempReward.getTemp().updateOnADRewardListener(slotId, callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, slotId, 0, "has cache", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, 3, callFrom, true, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            return;
        }

        // Only the SDK start is checked here. The proxy is built on the app context, so a missing
        // main activity does not stop the load.
        if (unInit()) {
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, slotId, 101, "not init", null);
            }
            return;
        }
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, 3)) {
            if (listener != null) {
                listener.onAdDidLoad(3, callFrom, CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }
        reportLoadStart(slotId, 3, callFrom, listener);
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, 3);
        // The proxy answers the game and clears the loading mark; the map lets it mark the holder
        // loaded or drop it.
        RewardVideoAdProxy proxy = new RewardVideoAdProxy(ADApi.getApi().getContext(), this, mAppId, slotId, listener, 3, callFrom, handler, mRewardMap);
        // Stored before loadAD and unloaded at first, so showRewardVideoAd refuses it until the
        // proxy marks it loaded.
        mRewardMap.put(slotId, new HolderRewardVideo(slotId, proxy));
        proxy.loadAD();
    }

    @Override
    public boolean showRewardVideoAd(String slotId, Activity activity) {
        HolderRewardVideo holder = mRewardMap.get(slotId);
        if (holder == null || !holder.isLoadSuccess()) {
            Log.i(CHANNEL, "call rewardVideo show fail is null");
            return false;
        }
        // Removed before showing, so a second show of the same slot finds no holder and returns
        // false. The proxy shows the ad without using the activity argument.
        mRewardMap.remove(slotId);
        holder.getTemp().showAD();
        return true;
    }

    @Override
    public boolean loadAd(String slotId, int type, ADCell cell) {
        // Splash (4) and feed (5) load through here; any other type returns false and loads nothing.
        switch (type) {
            case 4:
                loadSplash(cell);
                break;
            case 5:
                loadFeedAd(cell);
                break;
            default:
                return false;
        }
        // True only means the type is handled here; the load's outcome reaches the game through
        // the cell's listener.
        return true;
    }

    /**
     * With no holder, one is made and fetches; the game shows it through the handler it is given.
     * With a fetched one, it is shown at once and dropped; with a failed one, it is dropped so the
     * next call fetches again. A holder still fetching is left alone.
     */
    private void loadSplash(ADCell cell) {
        // Reported with the cell's seq, an empty position and scene, and timestamp 0, not with
        // values read from the listener.
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, cell.slotId, cell.type, cell.callFrom, cell.seq, "", 0, "");
        if (unInit()) {
            if (cell.listener != null) {
                // Only answers when the SDK has not started; the other branches below do not call
                // the listener.
                cell.listener.onAdDidLoad(4, cell.callFrom, CHANNEL, cell.slotId, 101, "not init", null);
            }
            return;
        }
        HolderSplash holderSplash = mSplashHashMap.get(cell.slotId);
        if (holderSplash == null) {
            holderSplash = new HolderSplash(cell, mAppId, this);
            mSplashHashMap.put(cell.slotId, holderSplash);
            // Sets the cell's channel to "gdt" and reports the load start before the fetch begins.
            cell.onLoadStart(this);
            holderSplash.fetchSplashAD();
        } else if (holderSplash.getState() == HolderSplash.LOAD_SUCCESS) {
            // With just_load set, a fetched splash is left waiting: nothing is shown and the
            // listener is not called.
            if (cell.isJustLoad()) {
                return;
            }
            // The newest caller's listener takes over the splash's callbacks before it is shown.
            holderSplash.updateCPListener(cell.listener);
            holderSplash.show();
        } else if (holderSplash.getState() == HolderSplash.LOAD_FAILED) {
            // This call only drops the failed holder; the listener gets no answer from it.
            mSplashHashMap.remove(cell.slotId);
        }
    }

    private void loadFeedAd(ADCell cell) {
        final int type = cell.type;
        final int callFrom = cell.callFrom;
        final OnADListener listener = cell.listener;
        // Unlike the typed loads, the default feed id is filled in before the game-request report,
        // so the report shows the slot id actually used.
        String slotId = TextUtils.isEmpty(cell.slotId) && mParam != null ? mParam.getFeedId() : cell.slotId;
        Statistics.reportLoadStartFromGameToAllin(CHANNEL, slotId, type, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
        if (TextUtils.isEmpty(slotId)) {
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 102, ADCode.code2msg(102), null);
            }
            return;
        }
        // Built the same way as the banner handler, with the cell's type kept as mType.
        ADHandler handler = new ADHandler(slotId, CHANNEL, callFrom, type, listener == null ? "" : listener.getSeq()) {
            // Set when the ad is shown. Until then isHidden reports hidden and the others do nothing.
            HolderFeed holderFeed;

            @Override
            public void showImpl(Activity activity, Map<String, String> params) {
                // When the map holds no feed for the slot, nothing is rendered and isHidden keeps
                // reporting hidden.
                holderFeed = mFeedMap.get(mSlotId);
                if (holderFeed != null) {
                    // The proxy puts the rendered view on the window.
                    holderFeed.getTempFeed().render();
                }
            }

            @Override
            public boolean isHidden() {
                return holderFeed == null || holderFeed.getTempFeed().getVisibility() == View.GONE;
            }

            @Override
            public void setHidden(boolean hidden) {
                if (holderFeed != null) {
                    holderFeed.getTempFeed().setVisibility(hidden ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void dismiss() {
                if (holderFeed != null) {
                    if (holderFeed.getOnADListener() != null) {
                        // Uses mType, which is 5 when this load came through loadAd.
                        holderFeed.getOnADListener().onAdDidClose(mType, holderFeed.getCallFrom(), CHANNEL, mSlotId);
                    }
                    View view = holderFeed.getTempFeed();
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    holderFeed.getTempFeed().destroy();
                    // Dropped only if the map still holds this exact holder, as in removeBanner.
                    if (mFeedMap.get(mSlotId) == holderFeed) {
                        mFeedMap.remove(mSlotId);
                    }
                    holderFeed = null;
                }
            }
        };

        HolderFeed tempFeed = mFeedMap.get(slotId);
        // A cached feed answers at once with code 0 "has cache" and makes no new request.
        if (tempFeed != null && tempFeed.isLoadSuccess()) {
            if (callFrom != 3) {
                // Same listener rule as the other types: callFrom 3 keeps the cached holder's
                // listener and caller.
                tempFeed.updateListener(callFrom, listener);
            }
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 0, "has cache", handler);
            }
            Statistics.reportResultFromAllinToGame(CHANNEL, slotId, type, callFrom, true, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            return;
        }

        Activity activity = ADApi.getApi().getMainActivity();
        // The feed is built on the main activity, so without one the load answers 101.
        if (unInit() || activity == null) {
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 101, "not init", null);
            }
            return;
        }
        // A refused request answers 106 with the cell's type, and nothing is marked.
        if (!ADLoadStrategy.getInstance().canLoadAD(this, callFrom, slotId, type)) {
            if (listener != null) {
                listener.onAdDidLoad(type, callFrom, CHANNEL, slotId, 106, " please not repeat load", null);
            }
            return;
        }
        reportLoadStart(slotId, type, callFrom, listener);
        ADLoadStrategy.getInstance().addLoadingSlotId(this, slotId, type);

        // The layout position is looked up by ad type and falls back to a default Position. The
        // size is the feed params' where set, else full width and automatic height.
        Position position = ADApi.getApi().getPositionMap().get(type);
        if (position == null) {
            position = new Position();
        }
        // For example, feed sizes of 0 by 0 give ADSize(FULL_WIDTH, AUTO_HEIGHT), and 640 by 0
        // gives ADSize(640, AUTO_HEIGHT).
        int w = mParam.getFeedWidth() != 0 ? mParam.getFeedWidth() : ADSize.FULL_WIDTH;
        int h = mParam.getFeedHeight() != 0 ? mParam.getFeedHeight() : ADSize.AUTO_HEIGHT;
        // Nothing else here keeps the proxy. From this point the load's outcome reaches the game
        // only through the proxy, which receives the map, the listener and the handler.
        new FeedAdProxy(activity, new ADSize(w, h), slotId, type, callFrom, this, CHANNEL, position, listener, handler, mFeedMap).loadAD(1);
    }

    @Override
    public boolean checkSlotIdIllegal(String slotId, int type) {
        // Only a null or empty slot id is rejected; any non-empty string passes.
        return TextUtils.isEmpty(slotId);
    }

    @Override
    public void onNetworkConnect() {

    }

    @Override
    public Pair<Integer, String> convertSDKErrorCode(int code, String msg) {
        // The gdt codes have no library code of their own; they pass through unchanged.
        return Pair.create(code, msg);
    }

    @Override
    public boolean hasCacheSuccess(String slotId, int type) {
        // A loaded holder counts while its expiry rule allows; an expired one is dropped.
        switch (type) {
            // The type numbers match the loads: 0 banner, 1 interstitial, 2 video, 3 reward video,
            // 4 splash, 5 feed.
            case 0:
                HolderBanner banner = mBannerMap.get(slotId);
                return isFresh(mBannerMap, slotId, banner, banner != null && banner.isLoadSuccess());
            case 1:
                HolderInteraction interaction = mInteractionMap.get(slotId);
                return isFresh(mInteractionMap, slotId, interaction, interaction != null && interaction.isLoadSuccess());
            case 2:
                HolderVideo video = mVideoMap.get(slotId);
                return isFresh(mVideoMap, slotId, video, video != null && video.isLoadSuccess());
            case 3:
                HolderRewardVideo reward = mRewardMap.get(slotId);
                return isFresh(mRewardMap, slotId, reward, reward != null && reward.isLoadSuccess());
            case 4:
                HolderSplash splash = mSplashHashMap.get(slotId);
                // A splash counts only in the LOAD_SUCCESS state; one that is fetching or failed
                // gives false and stays in the map.
                if (splash == null || splash.getState() != HolderSplash.LOAD_SUCCESS) {
                    return false;
                }
                // An expired splash is dropped from the map, so the next loadSplash creates a new
                // holder and fetches again.
                if (splash.isCacheAdExp()) {
                    mSplashHashMap.remove(slotId);
                    return false;
                }
                return true;
            case 5:
                HolderFeed feed = mFeedMap.get(slotId);
                return isFresh(mFeedMap, slotId, feed, feed != null && feed.isLoadSuccess());
        }
        // Any other type, such as draw, is never cached here.
        return false;
    }

    /**
     * The loaded flag is checked first, so a null holder is never dereferenced. An expired holder
     * is removed: for example, an expired banner makes this return false, and the next loadBanner
     * sends a new request instead of answering "has cache".
     */
    private boolean isFresh(Map<String, ?> map, String slotId, GdtHolder holder, boolean loaded) {
        if (!loaded) {
            return false;
        }
        if (holder.isCacheAdExp()) {
            map.remove(slotId);
            Log.d(CHANNEL, "ad:" + slotId + " is expired");
            return false;
        }
        return true;
    }
}
