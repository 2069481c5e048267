package com.dalsarix.video;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener of the video grid of GetAllVideos, which opens the tapped video.
 */
class VideoItemClickListener implements AdapterView.OnItemClickListener {

    private final GetAllVideos activity;

    VideoItemClickListener(GetAllVideos activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        throw new UnsupportedOperationException("onItemClick");
    }
}
