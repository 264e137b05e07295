/*
 * Builds a white, centred, horizontal bar from the application's icon and label, read through the
 * package manager.
 */
package com.kwai.allin.ad.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The bar under a splash ad: the app's own icon and label. */
public class SplashLogoLayout extends LinearLayout {

    public SplashLogoLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        // 48 dp in pixels: at density 2 this is 96 px, used for both icon sides.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);

        ImageView icon = new ImageView(context);
        icon.setImageDrawable(info.loadIcon(pm));
        addView(icon, new LayoutParams(size, size));

        TextView label = new TextView(context);
        label.setText(info.loadLabel(pm));
        label.setTextColor(Color.BLACK);
        label.setTextSize(20);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap is a quarter of the icon size, 24 px at density 2.
        lp.leftMargin = size / 4;
        addView(label, lp);
    }
}
