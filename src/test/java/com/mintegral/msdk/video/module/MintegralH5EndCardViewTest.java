/*
 * Runs under Robolectric and checks the object built from a MintegralH5EndCardView and a string:
 * cancel must leave the view's first child, a TextView, empty, and confirm must set its text to
 * that string.
 */
package com.mintegral.msdk.video.module;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MintegralH5EndCardViewTest {

    @Test
    public void confirmHandsTheTextBackAndCancelDoesNothing() {
        MintegralH5EndCardView view = new MintegralH5EndCardView(RuntimeEnvironment.getApplication());
        TextView text = (TextView) view.getChildAt(0);
        MintegralH5EndCardView$3 dialog = new MintegralH5EndCardView$3(view, "reward");
        dialog.onCancel();
        // Cancel runs first, so an empty text here shows it wrote nothing before confirm could.
        assertEquals("", text.getText().toString());
        dialog.onConfirm();
        assertEquals("reward", text.getText().toString());
    }
}
