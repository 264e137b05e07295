package com.kwai.allin.ad.example;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the example game under Robolectric; it prints the callbacks and checks nothing. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The player taps each banner's close control: the clickable leaf views of the shown ads.
        List<View> closes = new ArrayList<>();
        findClickableLeaves(game.getWindow().getDecorView(), closes);
        for (View close : closes) {
            close.performClick();
        }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    private static void findClickableLeaves(View view, List<View> out) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findClickableLeaves(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view.hasOnClickListeners()) {
            out.add(view);
        }
    }
}
