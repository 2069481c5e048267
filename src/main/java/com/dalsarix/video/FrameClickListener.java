package com.dalsarix.video;

import android.view.View;

/**
 * Click listener of the "get frame" button of GetBGFromVideo, which loads the frames around the
 * playback position.
 */
class FrameClickListener implements View.OnClickListener {

    private final GetBGFromVideo activity;

    FrameClickListener(GetBGFromVideo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.new FrameLoaderTask().execute();
    }
}
