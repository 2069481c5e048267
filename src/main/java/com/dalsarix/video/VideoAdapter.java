package com.dalsarix.video;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Grid adapter of GetAllVideos and GetAllVideosBG, one thumbnail cell per video Uri.
 */
public class VideoAdapter extends BaseAdapter {

    private final Context context;
    private final List<Uri> videos;

    public VideoAdapter(Context context, List<Uri> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException("getView");
    }
}
