/*
 * Static pass-throughs to android.util.Log; report prints the event and its map's toString at info
 * level under the fixed tag allin_report and sends it nowhere else.
 */
package com.kwai.allin.ad.base;

import java.util.Map;

/** Logging and event reporting for the library, written to android.util.Log. */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void report(String event, Map<String, String> params) {
        android.util.Log.i("allin_report", event + " " + params);
    }
}
