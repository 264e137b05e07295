/*
 * Static helpers that read from the context's resources and window service, so each call needs a
 * context with resources.
 */
package com.kwai.allin.ad.base;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/** Screen sizes, unit conversion and resource ids by name. */
public class ViewUtil {

    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest dip: 100 px at density 3 gives
        // 33.33 + 0.5, which truncates to 33.
        return (int) (px / density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The full display size in pixels, system bars included. */
    public static Point getRealScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            // Without a window manager, this falls back to the display metrics, which may leave
            // out the system bars.
            point.set(getScreenWidth(context), getScreenHeight(context));
        }
        return point;
    }

    public static int getId(Context context, String name) {
        // getIdentifier returns 0 when the package has no id with that name.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
