package com.dalsarix.video;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import app.common.ErrorReporter;
import util.BitmapSaver;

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
        try {
            // Written as PNG; the dismiss listener hands the file on to cropping.
            File file = BitmapSaver.createFile(activity, "Photo_temp.png", new ErrorReporter());
            activity.pendingPath = file.getPath();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            new ErrorReporter().logError(e, "Exception");
        }
        activity.progressDialog.dismiss();
    }
}
