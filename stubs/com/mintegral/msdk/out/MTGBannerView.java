/* Stand-in for the Mintegral ad SDK: only the members this library calls. */
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A banner ad view: a click on it is the ad's click, its close control closes the banner, and
 * being attached to a window after a load logs the impression. Ads are not rotated.
 */
public class MTGBannerView extends RelativeLayout {
    private String unitId;
    private BannerAdListener listener;
    private TextView closeButton;
    private boolean loaded;

    public MTGBannerView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
        setMinimumWidth(size.getWidth());
        setMinimumHeight(size.getHeight());
    }

    public void setRefreshTime(int seconds) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
        if (closeButton == null) {
            closeButton = new TextView(getContext());
            closeButton.setText("X");
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCloseBanner();
                    }
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(closeButton, params);
        }
        closeButton.setVisibility(allow ? VISIBLE : GONE);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * No request is sent in this stub: the result only reflects whether init succeeded and the
     * unit id is non-empty, where the real view fetches an ad over the network.
     */
    public void load() {
        final String error = !MIntegralSDKFactory.getMIntegralSDK().isInit() ? "sdk not init"
                : TextUtils.isEmpty(unitId) ? "unit id is empty" : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = error == null;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onLoadSuccessed();
                    if (isAttachedToWindow()) {
                        listener.onLogImpression();
                    }
                } else {
                    listener.onLoadFailed(error);
                }
            }
        });
    }

    /** Drops the ad and its listener; the view shows nothing more. */
    public void release() {
        loaded = false;
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) {
            listener.onLogImpression();
        }
    }
}
