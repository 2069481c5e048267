package com.dalsarix.video;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener of the video grid of GetAllVideosBG, which opens the tapped video.
 */
class VideoBgItemClickListener implements AdapterView.OnItemClickListener {

    private final GetAllVideosBG activity;

    VideoBgItemClickListener(GetAllVideosBG activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        throw new UnsupportedOperationException("onItemClick");
    }
}
