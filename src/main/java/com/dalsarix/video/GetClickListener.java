package com.dalsarix.video;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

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
        throw new UnsupportedOperationException("onClick");
    }
}
