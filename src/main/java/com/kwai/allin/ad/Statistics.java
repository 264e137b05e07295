/*
 * Sends one Log.report event for each stage of a load, each with the same eight keys that build
 * fills in: channel, slot, type, caller, seq, position, scene and start timestamp. The stages are
 * the game asking the library, the library asking a channel, the channel failing or answering, and
 * the library answering the game. Only that last stage adds whether the answer came from a cache.
 * Unlike ADCell's reports, the strings go in as given, so a null slot id or seq is put into the
 * map as null.
 */
package com.kwai.allin.ad;

import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

/** Reports each step of a load: game to library, library to channel, and the answers back. */
public class Statistics {

    /**
     * Called by GdtAd's typed loads before an empty slot id is replaced by Param's default, so
     * such a request is reported with the slot id exactly as the game gave it.
     */
    public static void reportLoadStartFromGameToAllin(String channel, String slotId, int type, int callFrom,
                                                      String seq, String position, long startTimestamp, String scene) {
        Log.report("allin_sdk_ad_game_request", build(channel, slotId, type, callFrom, seq, position, startTimestamp, scene));
    }

    public static void reportLoadStartFromAllinToChannel(String channel, String slotId, int type, int callFrom,
                                                         String seq, String position, long startTimestamp, String scene) {
        Log.report("allin_sdk_ad_channel_request", build(channel, slotId, type, callFrom, seq, position, startTimestamp, scene));
    }

    public static void reportFailureFromChannelToAllin(String channel, String slotId, int type, int callFrom,
                                                       String seq, String position, long startTimestamp, String scene) {
        Log.report("allin_sdk_ad_channel_fail", build(channel, slotId, type, callFrom, seq, position, startTimestamp, scene));
    }

    public static void reportResultFromChannelToAllin(String channel, String slotId, int type, int callFrom,
                                                      String seq, String position, long startTimestamp, String scene) {
        Log.report("allin_sdk_ad_channel_result", build(channel, slotId, type, callFrom, seq, position, startTimestamp, scene));
    }

    /** cached: the answer came from an ad loaded earlier. */
    public static void reportResultFromAllinToGame(String channel, String slotId, int type, int callFrom, boolean cached,
                                                   String seq, String position, long startTimestamp, String scene) {
        Map<String, String> map = build(channel, slotId, type, callFrom, seq, position, startTimestamp, scene);
        // The boolean is turned into text, so true becomes "true".
        map.put("cached", "" + cached);
        Log.report("allin_sdk_ad_game_result", map);
    }

    private static Map<String, String> build(String channel, String slotId, int type, int callFrom,
                                             String seq, String position, long startTimestamp, String scene) {
        Map<String, String> map = new HashMap<>();
        map.put("ad_product", channel);
        map.put("ad_slot", slotId);
        map.put("ad_type", "" + type);
        map.put("ad_source", "" + callFrom);
        map.put("seq", seq);
        map.put("position", position);
        map.put("scene", scene);
        // A timestamp of 0, which GdtAd passes when there is no listener, is reported as "0".
        map.put("start_timestamp", "" + startTimestamp);
        return map;
    }
}
