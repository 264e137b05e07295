/*
 * Gives the current splash holder a full-screen activity to draw into. The activity builds an
 * empty FrameLayout as its content view, hands itself to BaseHolderSplash.holder on create and on
 * each resume, and exposes that container through getContentView. With no holder set, it finishes
 * at once.
 */
package com.kwai.allin.ad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.kwai.allin.ad.holder.BaseHolderSplash;

/**
 * Full-screen container for the current splash holder (BaseHolderSplash.holder).
 */
public class SplashContainActivity extends Activity {
    private FrameLayout mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseHolderSplash.holder == null) {
            finish();
            // Returning here skips the window setup, so mContentView stays null for this
            // short-lived activity.
            return;
        }
        // The window feature has to be requested before setContentView, which Android otherwise
        // rejects with an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContentView = new FrameLayout(this);
        setContentView(mContentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        BaseHolderSplash.holder.dispatchActivityCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The holder is checked again because it may have been cleared while this activity stayed
        // alive.
        if (BaseHolderSplash.holder != null) {
            BaseHolderSplash.holder.onActivityResume(this);
        }
    }

    public ViewGroup getContentView() {
        return mContentView;
    }
}
