/* Stand-in for the gdt ad SDK: only the members this library calls. */
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

/** SDK entry: initWith records the app id; the ads answer loads only after it. */
public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    public boolean isInitialized() {
        return appId != null;
    }
}
