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
        throw new UnsupportedOperationException("onClick");
    }
}
