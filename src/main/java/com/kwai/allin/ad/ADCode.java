/*
 * Maps the library's result codes to short messages for the listeners: 0 is success, each code
 * from 101 to 107 names one failure, and any other code gives "unknown".
 */
package com.kwai.allin.ad;

/** Result codes passed to the listeners. */
public class ADCode {

    public static String code2msg(int code) {
        switch (code) {
            case 0:
                return "success";
            case 101:
                return "load failed";
            case 102:
                return "slot id is empty or illegal";
            case 103:
                return "un support";
            case 104:
                return "skipped";
            case 105:
                return "expired";
            case 106:
                return "please not repeat load";
            case 107:
                return "network error";
            // For example, 108, 1 or a negative code all end up here.
            default:
                return "unknown";
        }
    }
}
