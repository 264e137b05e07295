/* Stand-in for the gdt ad SDK: only the members this library calls. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * show() puts the ad in a dialog: a click on it is the ad's click, dismissing the dialog closes it.
 * A full-screen ad plays its video through the media listener, then closes. Each load shows once.
 */
public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    private void load(final boolean video) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!GDTADManager.getInstance().isInitialized() || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "sdk not inited or posId is empty"));
                    return;
                }
                loaded = true;
                listener.onADReceive();
                if (video) {
                    listener.onVideoCached();
                }
            }
        });
    }

    /**
     * The dialog in this stub shows an empty frame rather than the ad's creative.
     */
    public void show(Activity activity) {
        if (!loaded) {
            listener.onNoAD(new AdError(5002, "no ad to show"));
            return;
        }
        loaded = false;
        FrameLayout view = new FrameLayout(activity);
        view.setMinimumWidth(300);
        view.setMinimumHeight(300);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onADClosed();
            }
        });
        dialog.show();
        listener.onADExposure();
    }

    /**
     * No video plays in this stub: the activity is ignored and exposure, completion and close fire
     * at once.
     */
    public void showFullScreenAD(Activity activity) {
        if (!loaded) {
            listener.onNoAD(new AdError(5002, "no ad to show"));
            return;
        }
        loaded = false;
        listener.onADExposure();
        if (mediaListener != null) {
            mediaListener.onVideoComplete();
        }
        listener.onADClosed();
    }
}
