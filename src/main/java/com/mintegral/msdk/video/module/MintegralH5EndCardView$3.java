/*
 * Dialog callback tied to one end-card view and one string: confirming hands that string to the
 * view's access$800 method, while cancelling does nothing.
 */
package com.mintegral.msdk.video.module;

import com.mintegral.msdk.videocommon.dialog.DialogListener;

final class MintegralH5EndCardView$3 implements DialogListener {
    final MintegralH5EndCardView outer;
    /**
     * Fixed at construction and passed unchanged on each confirm.
     */
    final String text;

    MintegralH5EndCardView$3(MintegralH5EndCardView view, String text) {
        this.outer = view;
        this.text = text;
    }

    @Override
    public final void onConfirm() {
        MintegralH5EndCardView.access$800(this.outer, this.text);
    }

    @Override
    public final void onCancel() {
    }
}
