/*
 * Each test first sets up LifeUtil with the Robolectric application, then builds a plain Activity
 * taken through create, start and resume by setup(), and destroys it afterwards. Channel callbacks
 * are often posted to the main looper, so tests call idle before reading results. Recorder turns
 * every listener callback into a short line in arrival order, so a test can compare the whole
 * sequence with one list.
 */
package com.kwai.allin.ad;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The game's side: its Application registers LifeUtil, its activity is the main one, and a listener records every callback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    protected ActivityController<Activity> controller;
    protected Activity activity;

    @Before
    public void startGame() {
        // LifeUtil gets the application before any activity exists.
        LifeUtil.getInstance().init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopGame() {
        // Each test builds a fresh activity, so the old one is destroyed here.
        controller.destroy();
    }

    protected static void idle() {
        // Runs every task already posted to the main looper, without advancing the clock.
        ShadowLooper.idleMainLooper();
    }

    /** Records each callback as one line, e.g. "load 3 kwai 456 0", and keeps the last handler. */
    public static class Recorder implements OnADRewardListener {
        public final List<String> events = new ArrayList<>();
        public ADHandler handler;

        @Override
        public void onAdDidLoad(int type, int callFrom, String channel, String slotId, int code, String msg, ADHandler handler) {
            events.add("load " + type + " " + channel + " " + slotId + " " + code);
            // A callback without a handler leaves the earlier one in place.
            if (handler != null) {
                this.handler = handler;
            }
        }

        @Override
        public void onAdDidShow(int type, int callFrom, String channel, String slotId) {
            // Show, click and close lines carry only the ad type, so tests that share a recorder
            // cannot tell slots apart by them.
            events.add("show " + type);
        }

        @Override
        public void onAdDidClick(int type, int callFrom, String channel, String slotId) {
            events.add("click " + type);
        }

        @Override
        public void onAdDidClose(int type, int callFrom, String channel, String slotId) {
            events.add("close " + type);
        }

        @Override
        public void onAdDidCompletion(String slotId, int type, int callFrom, String channel, int code, String msg) {
            // Completion lines carry the code, which separates a normal end from a skip or an
            // error.
            events.add("complete " + type + " " + code);
        }

        @Override
        public void onAdDidReward(int callFrom, String channel, String slotId, int code, String msg) {
            events.add("reward " + code);
        }

        @Override
        public void onAdClose(String channel, String slotId) {
            events.add("adclose");
        }

        @Override
        public String getSeq() {
            // Fixed values give every load the same tracking fields.
            return "seq";
        }

        @Override
        public String getPosition() {
            return "";
        }

        @Override
        public long getStartTimestamp() {
            return 0;
        }

        @Override
        public String getScene() {
            return "";
        }
    }
}
