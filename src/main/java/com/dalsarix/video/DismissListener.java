package com.dalsarix.video;

import android.content.DialogInterface;

/**
 * Dismiss listener of the progress dialog of GetBGFromVideo.startProcessing, which moves on once
 * the chosen frame is processed.
 */
class DismissListener implements DialogInterface.OnDismissListener {

    private final GetBGFromVideo activity;

    DismissListener(GetBGFromVideo activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        throw new UnsupportedOperationException("onDismiss");
    }
}
