/*
 * Supplies grid cells for a list of video Uris, one ImageView per position. The bitmap for a
 * position is read from the video on the first getView call for it and kept in an array that runs
 * parallel to the list. getView reuses a recycled cell when given one, fills the empty cache slot,
 * and then sets the bitmap. firstFrame opens a MediaMetadataRetriever on the path, scales the
 * frame down, and releases the retriever in a finally block.
 */
package com.dalsarix.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.common.ErrorReporter;
import com.dalsarix.cutpasteframes.R;

import java.util.List;

/**
 * Grid adapter of GetAllVideos and GetAllVideosBG, one thumbnail cell per video Uri (a file path):
 * the video's first frame, cropped square, read once per position.
 */
public class VideoAdapter extends BaseAdapter {

    /**
     * Edge length in pixels, passed to extractThumbnail as both the width and the height of the
     * square.
     */
    private static final int THUMBNAIL_SIZE = 256;

    private final Context context;
    private final List<Uri> videos;
    /**
     * Indexed like videos, with its length fixed from the list's size at construction, so
     * positions must stay below that size. A slot stays null when the file gave no frame, so
     * getView tries that file again on its next call.
     */
    private final Bitmap[] thumbnails;

    public VideoAdapter(Context context, List<Uri> videos) {
        this.context = context;
        this.videos = videos;
        this.thumbnails = new Bitmap[videos.size()];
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
        // A recycled cell was inflated here before, so the cast holds as long as the layout's root
        // is an ImageView.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = (ImageView) LayoutInflater.from(context).inflate(R.layout.video_thumbnail_item, parent, false);
        }
        if (thumbnails[position] == null) {
            thumbnails[position] = firstFrame(videos.get(position).toString());
        }
        // Setting the bitmap even when it is null clears whatever a recycled cell showed before.
        cell.setImageBitmap(thumbnails[position]);
        return cell;
    }

    /** The first frame cropped to a square thumbnail, or null when the file gives none. */
    private static Bitmap firstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Time 0 microseconds asks for the frame at the very start; the result is null when
            // the retriever finds no frame.
            Bitmap frame = retriever.getFrameAtTime(0);
            // OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the full-size frame, so frame
            // must not be used after this call.
            return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, THUMBNAIL_SIZE,
                    THUMBNAIL_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            new ErrorReporter().logError(e, "Exception");
            return null;
        } finally {
            try {
                // Runs on success and on failure. Its own exception is only logged, so it cannot
                // replace the value already being returned.
                retriever.release();
            } catch (Exception e) {
                new ErrorReporter().logError(e, "Exception");
            }
        }
    }
}
