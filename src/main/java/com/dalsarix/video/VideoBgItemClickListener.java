package com.dalsarix.video;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener of the video grid of GetAllVideosBG, which opens the tapped video in the frame
 * screen under request 9092, whose result GetAllVideosBG hands back.
 */
class VideoBgItemClickListener implements AdapterView.OnItemClickListener {

    private final GetAllVideosBG activity;

    VideoBgItemClickListener(GetAllVideosBG activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, GetBGFromVideo.class);
        intent.putExtra("path", parent.getItemAtPosition(position).toString());
        activity.startActivityForResult(intent, 9092);
    }
}
