package com.dalsarix.video;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Click listener of the "get" button of the frame picker of GetBGFromVideo, which takes the frame
 * of the current page.
 */
class GetClickListener implements View.OnClickListener {

    private final GetBGFromVideo activity;
    private final AlertDialog dialog;
    private final ArrayList<Long> frameTimes;

    GetClickListener(GetBGFromVideo activity, AlertDialog dialog, ArrayList<Long> frameTimes) {
        this.activity = activity;
        this.dialog = dialog;
        this.frameTimes = frameTimes;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The full-size frame at the page's time, which the retriever takes in microseconds.
        Long time = frameTimes.get(activity.viewPager.getCurrentItem());
        activity.background = activity.retriever.getFrameAtTime(time * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
        if (!activity.rotation.equals("0")) {
            activity.background = activity.rotateBitmap(activity.background, Float.parseFloat(activity.rotation));
        }
        activity.startProcessing(activity.background);
    }
}
