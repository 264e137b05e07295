package com.kwai.allin.ad.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

/** Full-screen dialog holding a draw ad; back closes it, and a dismiss is the ad's close. */
public class DrawAdDialog extends Dialog {

    /** cancelOnTouchOutside: whether a touch outside the ad view also closes it. */
    public DrawAdDialog(Activity activity, boolean cancelOnTouchOutside) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(true);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    public void setAdView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
