package com.dalsarix.video;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

/**
 * Click listener of the cancel button of the frame picker of GetBGFromVideo.
 */
class CancelClickListener implements View.OnClickListener {

    private final GetBGFromVideo activity;
    private final ArrayList<Long> frameTimes;
    private final AlertDialog dialog;

    CancelClickListener(GetBGFromVideo activity, ArrayList<Long> frameTimes, AlertDialog dialog) {
        this.activity = activity;
        this.frameTimes = frameTimes;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (activity.positions != null) {
            activity.positions.clear();
            activity.positions = null;
        }
        // frameTimes is the activity's list, so this empties it as well.
        if (frameTimes != null) {
            frameTimes.clear();
        }
        activity.pagerAdapter = null;
        activity.viewPager = null;
        if (activity.frames != null) {
            activity.frames.clear();
            activity.frames = null;
        }
        dialog.dismiss();
    }
}
