/* Stand-in for the Mintegral ad SDK: only the members this library calls. */
package com.mintegral.msdk.videocommon.dialog;

public interface DialogListener {
    void onConfirm();

    void onCancel();
}
