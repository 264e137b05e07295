/*
 * Loads a GDT native express feed ad and drives its whole lifecycle through one anonymous listener
 * that captures the constructor arguments. A successful load wraps the first returned view in a
 * HolderFeed and stores it in the shared feedMap under slotId. Later render, exposure, click and
 * close callbacks look that holder up and forward events to whatever listener it holds at that
 * moment. Loading results also clear the slot from ADLoadStrategy's loading set and send
 * Statistics reports. Rendered views are attached directly to the activity's decor view and are
 * destroyed on render failure or close.
 */
package com.kwai.allin.ad.impl.gdt;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Position;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.loadstrategy.ADLoadStrategy;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.List;

public class FeedAdProxy extends NativeExpressAD {

    /**
     * feedMap is owned by the caller and changed here: an entry is added on a successful load and
     * removed on close, so the caller sees the same state.
     */
    public FeedAdProxy(final Activity activity, ADSize adSize, final String slotId, final int type, final int callFrom, final IAD iad, final String channel, final Position finalPosition, final OnADListener listener, final ADHandler handler, final HashMap<String, HolderFeed> feedMap) {
        super(activity, adSize, slotId, new NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                Log.d(channel,"onADLoaded");
                // The slot leaves the loading set before the list is checked, so a null or empty
                // result also ends the loading state.
                ADLoadStrategy.getInstance().removeLoadingSlotId(iad, slotId, type);
                if (list != null && list.size() > 0) {
                    // Only the first view is kept even if the SDK returns several. A later
                    // successful load for the same slotId replaces the earlier HolderFeed in
                    // feedMap.
                    NativeExpressADView ad = list.get(0);
                    HolderFeed holderFeed = new HolderFeed(slotId, ad, finalPosition, listener, callFrom);
                    // Stamps the holder's load time, which GdtHolder.isCacheAdExp later measures
                    // against feedExpTime.
                    holderFeed.setLoadSuccess(true);
                    feedMap.put(slotId, holderFeed);
                    if (listener != null) {
                        // Code 0 with the handler marks success; the failure paths pass 101 and a
                        // null handler.
                        listener.onAdDidLoad(type, callFrom, channel, slotId, 0, "success", handler);
                    }
                    Statistics.reportResultFromChannelToAllin(channel, slotId, type, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                    Statistics.reportResultFromAllinToGame(channel, slotId, type, callFrom, false, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
                }else{
                    // A null or empty list is reported to the listener as a failure, but it sends
                    // no Statistics report and stores nothing in feedMap.
                    if (listener != null) {
                        listener.onAdDidLoad(type, callFrom, channel, slotId, 101, "load null", null);
                    }
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                Log.d(channel,"feed onRenderFail");
                // After load, events go through the holder's listener rather than the captured
                // one, so HolderFeed.updateListener redirects them.
                HolderFeed holderFeed = feedMap.get(slotId);
                if (holderFeed != null) {
                    if (holderFeed.getOnADListener() != null) {
                        holderFeed.getOnADListener().onAdDidClose(type, callFrom, channel, slotId);
                    }
                }
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Log.d(channel,"onRenderSuccess");
                // Params default to WRAP_CONTENT. When the Position asks for fitting, its gravity
                // and pixel margins are applied; otherwise a non-null LayoutParams from the
                // Position replaces them entirely. Example: isNeedFit true with margins 0,20,0,0
                // places the view 20 px below its gravity anchor.
                FrameLayout.LayoutParams expParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                if (finalPosition.isNeedFit()) {
                    expParams.gravity = finalPosition.getGravity();
                    expParams.setMargins(finalPosition.getMarginLeft(), finalPosition.getMarginTop(), finalPosition.getMarginRight(), finalPosition.getMarginBottom());
                }else if (finalPosition.getParams() != null){
                    expParams = finalPosition.getParams();
                }
                try {
                    // A View can have only one parent, so it is detached first; otherwise addView
                    // would throw IllegalStateException.
                    ViewParent viewParent = nativeExpressADView.getParent();
                    if (viewParent != null) {
                        ((ViewGroup) viewParent).removeView(nativeExpressADView);
                    }
                    ((ViewGroup)activity.getWindow().getDecorView()).addView(nativeExpressADView,expParams);
                } catch (Exception e) {
                    // A failure to attach is only printed, and no listener callback reports it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Log.d(channel,"onADExposure");
                HolderFeed holderFeed = feedMap.get(slotId);
                if (holderFeed != null) {
                    if (holderFeed.getOnADListener() != null) {
                        holderFeed.getOnADListener().onAdDidShow(type, callFrom, channel, slotId);
                    }
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Log.d(channel,"onADClicked");
                HolderFeed holderFeed = feedMap.get(slotId);
                if (holderFeed != null) {
                    if (holderFeed.getOnADListener() != null) {
                        holderFeed.getOnADListener().onAdDidClick(type, callFrom, channel, slotId);
                    }
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                Log.d(channel,"onADClosed");
                HolderFeed feed = feedMap.get(slotId);
                if (feed != null) {
                    if (feed.getOnADListener() != null) {
                        feed.getOnADListener().onAdDidClose(type, callFrom, channel, slotId);
                    }
                }
                // The listener is told first. The view is then detached and its holder dropped
                // from feedMap, so later lookups for this slotId find nothing. The view is
                // destroyed last.
                ViewGroup parent = (ViewGroup) nativeExpressADView.getParent();
                if (parent != null) {
                    parent.removeView(nativeExpressADView);
                }
                feedMap.remove(slotId);
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                Log.d(channel,"onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                Log.d(channel,"onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                Log.d(channel,"onADCloseOverlay");
            }

            @Override
            public void onNoAD(AdError adError) {
                // A null AdError falls back to 101 and "onNoAD". The SDK's own error code is only
                // logged; the listener always receives 101 together with the message.
                int errorCode = adError == null ? 101 : adError.getErrorCode();
                String errorMsg = adError == null ? "onNoAD" : adError.getErrorMsg();
                Log.i(channel,"feedAd load error:" + errorCode + "/" + errorMsg);

                if (listener != null) {
                    listener.onAdDidLoad(type, callFrom, channel, slotId, 101, errorMsg, null);
                }
                // Unlike onADLoaded, the listener is notified before the slot leaves the loading
                // set.
                ADLoadStrategy.getInstance().removeLoadingSlotId(iad, slotId, type);
                Statistics.reportFailureFromChannelToAllin(channel, slotId, type, callFrom, listener == null ? "" : listener.getSeq(), listener == null ? "" : listener.getPosition(), listener == null ? 0 : listener.getStartTimestamp(), listener == null ? "" : listener.getScene());
            }
        });
    }
}
