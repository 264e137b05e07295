/*
 * Extends the SDK's rewarded express video activity to force its close button into view after a
 * delay. A handler ticks once a second from onCreate and counts the ticks in nowTime. Once the
 * count passes ACTIVITY_SHOW_TIME, it makes a hidden close layout and icon visible. onDestroy
 * stops the ticks.
 */
package com.kwai.allin.ad.impl.pangolin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity;
import com.kwai.allin.ad.base.ViewUtil;

public class TTRewardExpressVideoProxyActivity extends TTRewardExpressVideoActivity {

    private static final int MESSAGE_TYPE_CHECK_NEED_SHOW_CLOSE = 1;
    private static final int ACTIVITY_SHOW_TIME = 9;

    private int nowTime = 0;

    /**
     * Created during field initialisation of the activity, so this no-argument Handler runs on the
     * main thread's looper.
     */
    private Handler mainThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The views are looked up by resource name on every tick, so a null result is
            // tolerated.
            View closeLayout = findViewById(ViewUtil.getId(TTRewardExpressVideoProxyActivity.this, "tt_video_ad_close_layout"));
            ImageView closeIcon = findViewById(ViewUtil.getId(TTRewardExpressVideoProxyActivity.this, "tt_video_ad_close"));
            switch (msg.what) {
                case MESSAGE_TYPE_CHECK_NEED_SHOW_CLOSE:
                    // Ticks count from 0, so the check first passes when nowTime is 10, on the
                    // eleventh tick, about 11 seconds after onCreate. Only a GONE layout is
                    // changed.
                    if (nowTime > ACTIVITY_SHOW_TIME) {
                        if (closeLayout != null) {
                            if (closeLayout.getVisibility() == View.GONE) {
                                closeLayout.setVisibility(View.VISIBLE);
                                if (closeIcon != null) {
                                    closeIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }
                    nowTime++;

                    // Rescheduling every time keeps the loop running until onDestroy removes
                    // pending messages.
                    sendEmptyMessageDelayed(MESSAGE_TYPE_CHECK_NEED_SHOW_CLOSE, 1000);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainThreadHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_CHECK_NEED_SHOW_CLOSE, 1000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainThreadHandler.removeMessages(MESSAGE_TYPE_CHECK_NEED_SHOW_CLOSE);
    }
}
