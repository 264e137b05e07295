/* Stand-in for the Mintegral ad SDK: only the members this library calls. */
package com.mintegral.msdk;

import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private String appId;
    private Context context;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", appId);
        map.put("app_key", appKey);
        return map;
    }

    public void init(Map<String, String> map, Context context, SDKInitStatusListener listener) {
        if (TextUtils.isEmpty(map.get("app_id"))) {
            listener.onInitFail();
            return;
        }
        appId = map.get("app_id");
        this.context = context.getApplicationContext();
        listener.onInitSuccess();
    }

    /** Ads are made when a handler loads, so there is nothing to fetch ahead. */
    public void preload(Map<String, Object> map) {
    }

    /** Read by the stand-in's handlers: loads before a successful init fail. */
    public boolean isInit() {
        return appId != null && context != null;
    }
}
