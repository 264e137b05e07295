/* Stand-in for the Mintegral ad SDK: only the members this library calls. */
package com.mintegral.msdk.video.module;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The end card shown after a video; it shows the text its confirm dialog hands back. */
public class MintegralH5EndCardView extends FrameLayout {
    private final TextView text;

    public MintegralH5EndCardView(Context context) {
        super(context);
        text = new TextView(context);
        addView(text);
    }

    private void showConfirmed(String s) {
        text.setText(s);
    }

    static void access$800(MintegralH5EndCardView view, String s) {
        view.showConfirmed(s);
    }
}
