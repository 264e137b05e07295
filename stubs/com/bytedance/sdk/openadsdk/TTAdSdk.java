/* Stand-in for the bytedance ad SDK: only the members this library calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    static Context sContext;
    static TTAdConfig sConfig;
    static boolean sWriteExternal;

    public static void init(Context context, TTAdConfig config) {
        sContext = context.getApplicationContext();
        sConfig = config;
        // Asked once at start: whether material may be kept on external storage.
        sWriteExternal = config.controller != null && config.controller.isCanUseWriteExternal();
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
