package com.dalsarix.video;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener of the video grid of GetAllVideos, which opens the tapped video (its path) in
 * the frame screen.
 */
class VideoItemClickListener implements AdapterView.OnItemClickListener {

    private final GetAllVideos activity;

    VideoItemClickListener(GetAllVideos activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, GetBGFromVideo.class);
        intent.putExtra("path", parent.getItemAtPosition(position).toString());
        activity.startActivity(intent);
    }
}
