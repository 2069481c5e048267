package com.dalsarix.video;

import android.view.View;

/**
 * Click listener of the back button of GetBGFromVideo.
 */
class BackClickListener implements View.OnClickListener {

    private final GetBGFromVideo activity;

    BackClickListener(GetBGFromVideo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.releaseResources();
        activity.finish();
    }
}
