/* Stand-in for the Kwai ad SDK: only the members this library calls. */
package com.kwad.sdk.api;

import android.content.Context;

/** SDK entry: init records the app's context and config; loads need it. */
public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();
    private static Context sContext;
    private static SdkConfig sConfig;

    public static void init(Context context, SdkConfig config) {
        sContext = context;
        sConfig = config;
    }

    public static Context getContext() {
        return sContext;
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    public static String getSDKVersion() {
        return "3.3.0";
    }
}
