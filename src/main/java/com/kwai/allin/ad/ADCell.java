/*
 * Carries one ad request's identity (slot, type, caller, seq, channel) together with the game's
 * listener and optional params, and reports each stage of the request through Log.report. Every
 * report builds the same five keys and puts "" in place of a null string, so no report carries a
 * null value; onComplete adds code and msg. onLoadStart first copies the loading ad's channel name
 * into the cell, so that every later report names that channel.
 */
package com.kwai.allin.ad;

import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

/** One ad request: slot, type, caller and listener, and the reports of its life. */
public class ADCell {
    public String slotId;
    public int type;
    public int callFrom;
    public String seq;
    public String channel;
    public OnADListener listener;
    public Map<String, Object> params;

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /** Load only: the ad waits for the game to show it through the handler. */
    public boolean isJustLoad() {
        // Only Boolean true or the string "true" counts. Any other value, a missing key or null
        // params give false.
        Object value = params == null ? null : params.get("just_load");
        return Boolean.TRUE.equals(value) || "true".equals(value);
    }

    /** The channel ad starts loading this cell. */
    public void onLoadStart(IAD ad) {
        // A null ad keeps the channel the cell was created with.
        if (ad != null) {
            channel = ad.getSDKChannel();
        }
        report("allin_sdk_ad_cell_load_start", null);
    }

    public void onShow() {
        report("allin_sdk_ad_show", null);
    }

    public void onCallShow() {
        report("allin_sdk_ad_call_show", null);
    }

    public void onClick() {
        report("allin_sdk_ad_click", null);
    }

    public void onClose() {
        report("allin_sdk_ad_close", null);
    }

    public void onComplete(int code, String msg) {
        Map<String, String> extra = new HashMap<>();
        extra.put("code", "" + code);
        // A null msg is sent as "", so the map never holds null; for example, onComplete(104,
        // null) reports code "104" and msg "".
        extra.put("msg", msg == null ? "" : msg);
        report("allin_sdk_ad_complete", extra);
    }

    private void report(String event, Map<String, String> extra) {
        Map<String, String> map = new HashMap<>();
        map.put("ad_product", channel == null ? "" : channel);
        map.put("ad_slot", slotId == null ? "" : slotId);
        map.put("ad_type", "" + type);
        map.put("ad_source", "" + callFrom);
        map.put("seq", seq == null ? "" : seq);
        if (extra != null) {
            map.putAll(extra);
        }
        Log.report(event, map);
    }
}
