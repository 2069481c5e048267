package com.dalsarix.video;

import android.view.View;

/**
 * Click listener of the back button of GetAllVideosBG.
 */
class VideoBgBackClickListener implements View.OnClickListener {

    private final GetAllVideosBG activity;

    VideoBgBackClickListener(GetAllVideosBG activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
