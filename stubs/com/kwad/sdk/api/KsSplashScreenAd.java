/* Stand-in for the Kwai ad SDK: only the members this library calls. */
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A splash ad: its view starts when attached and ends after five seconds or on its skip child. */
public class KsSplashScreenAd {
    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();
    }

    KsSplashScreenAd() {
    }

    public boolean isAdEnable() {
        return true;
    }

    /**
     * The view here holds only a "skip" label, with none of the ad content the real SDK shows, and
     * onAdShowError never fires.
     */
    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        return new SplashView(context, listener);
    }

    private static class SplashView extends FrameLayout
            implements View.OnClickListener, View.OnAttachStateChangeListener, Runnable {
        private final SplashScreenAdInteractionListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final TextView skip;
        private boolean over;

        SplashView(Context context, SplashScreenAdInteractionListener listener) {
            super(context);
            this.listener = listener;
            skip = new TextView(context);
            skip.setText("skip");
            skip.setOnClickListener(this);
            addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            setOnClickListener(this);
            addOnAttachStateChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v != skip) {
                listener.onAdClicked();
            } else if (!over) {
                over = true;
                handler.removeCallbacks(this);
                listener.onSkippedAd();
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            if (!over) {
                listener.onAdShowStart();
                handler.postDelayed(this, 5000);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            over = true;
            listener.onAdShowEnd();
        }
    }
}
