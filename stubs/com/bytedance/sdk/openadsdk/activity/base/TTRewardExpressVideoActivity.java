/* Stand-in for the bytedance ad SDK: only the members this library calls. */
package com.bytedance.sdk.openadsdk.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** The reward video screen: its close layout starts GONE; the close image finishes the screen. */
public class TTRewardExpressVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The real screen plays the ad's video; this one holds only the close layout, which
        // nothing here ever makes visible.
        FrameLayout closeLayout = new FrameLayout(this);
        closeLayout.setId(id("tt_video_ad_close_layout"));
        closeLayout.setVisibility(View.GONE);
        ImageView close = new ImageView(this);
        close.setId(id("tt_video_ad_close"));
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        closeLayout.addView(close);
        FrameLayout root = new FrameLayout(this);
        root.addView(closeLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
