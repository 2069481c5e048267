package com.dalsarix.video;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Item click listener of the video grid of GetAllVideosBG, which opens the tapped video in the frame
 * screen that returns the chosen frame, under request 9092, whose result GetAllVideosBG hands back.
 */
class VideoBgItemClickListener implements AdapterView.OnItemClickListener {

    private final GetAllVideosBG activity;

    VideoBgItemClickListener(GetAllVideosBG activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, ExtractBGFromVideo.class);
        intent.setData(Uri.fromFile(new File(parent.getItemAtPosition(position).toString())));
        intent.putExtra("comingActivity", "background");
        activity.startActivityForResult(intent, 9092);
    }
}
