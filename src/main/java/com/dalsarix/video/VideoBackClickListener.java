package com.dalsarix.video;

import android.view.View;

/**
 * Click listener of the back button of GetAllVideos.
 */
class VideoBackClickListener implements View.OnClickListener {

    private final GetAllVideos activity;

    VideoBackClickListener(GetAllVideos activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
