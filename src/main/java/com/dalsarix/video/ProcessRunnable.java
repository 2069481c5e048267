package com.dalsarix.video;

import android.graphics.Bitmap;

/**
 * Background work of GetBGFromVideo.startProcessing on the chosen frame, run while the progress
 * dialog is shown.
 */
class ProcessRunnable implements Runnable {

    private final GetBGFromVideo activity;
    private final Bitmap bitmap;

    ProcessRunnable(GetBGFromVideo activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("run");
    }
}
