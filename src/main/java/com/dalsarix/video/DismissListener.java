package com.dalsarix.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalsarix.cutpasteframes.CropActivity;

import java.io.File;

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
        Intent intent = new Intent(activity, CropActivity.class);
        intent.setData(Uri.fromFile(new File(activity.pendingPath)));
        activity.startActivityForResult(intent, 5);
    }
}
