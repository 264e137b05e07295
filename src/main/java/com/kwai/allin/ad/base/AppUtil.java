/*
 * Builds a JSON error string from a code and a message, and reads and writes strings in the
 * private "allin_ad" shared preferences file, skipping storage whenever the context is null.
 */
package com.kwai.allin.ad.base;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Error text and the library's shared preferences. */
public class AppUtil {
    private static final String SP_NAME = "allin_ad";

    public static String getErrorMsgAsJSON(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            // If building the JSON fails, plain text is returned instead; code 404 with msg "x"
            // gives "404-x".
            return code + "-" + msg;
        }
        return json.toString();
    }

    /** The stored value, or "" when absent or without a context. */
    public static String getSP(Context context, String key) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putSP(Context context, String key, String value) {
        if (context != null) {
            // apply() queues the write, so the method returns before the value reaches disk.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }
}
