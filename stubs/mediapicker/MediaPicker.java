/*
 * Stand-in for the media-picker library, which cannot be had here: a grid of the device's videos
 * from MediaStore (newest first, with a first-frame thumbnail and the duration); tapping one
 * reports it to the Listener as the selection, and back asks the host to close.
 */
package mediapicker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Loads the device's videos in init(), keeping each one's content URI and an m:ss duration label
 * in two parallel lists with matching indices, and display() builds a grid over those lists.
 * Tapping a cell sends that single video to Listener.onMediaSelected as a one-item list, and
 * onBackPressed always calls onBackRequested. init() must run before display(), because display()
 * sizes its thumbnail cache from the list as it stands at that moment.
 */
public class MediaPicker {

    /** Told about selection changes, the final choice and back presses of the picker. */
    public interface Listener {
        void onSelectionChanged(Uri uri, boolean state);

        void onMediaSelected(ArrayList<Uri> uris);

        void onCancelled();

        /** The picker has no earlier step left, so the host screen should close. */
        void onBackRequested();

        void onItemChecked(int position);

        void onItemUnchecked(int position);
    }

    private final Context context;
    /**
     * Of the Listener's six callbacks, this picker calls only onMediaSelected and onBackRequested.
     */
    private final Listener listener;
    private final List<String> formats;
    private final int spanCount;
    private final int backgroundColor;
    private final int textColor;
    private final List<Uri> videos = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();

    MediaPicker(Context context, Listener listener, String[] formats, int spanCount, int backgroundColor,
            int textColor) {
        this.context = context;
        this.listener = listener;
        this.formats = formats == null ? Collections.<String>emptyList() : Arrays.asList(formats);
        this.spanCount = spanCount;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /** Loads the media; runs before display. Lists the videos whose extension or MIME subtype is a format. */
    public void init() {
        videos.clear();
        labels.clear();
        Uri table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION};
        try (Cursor cursor = context.getContentResolver().query(table, projection, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                String mime = cursor.getString(2);
                if (formats.contains(suffix(name, '.')) || formats.contains(suffix(mime, '/'))) {
                    videos.add(ContentUris.withAppendedId(table, cursor.getLong(0)));
                    long seconds = cursor.getLong(3) / 1000;
                    labels.add(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
                }
            }
        }
    }

    private static String suffix(String text, char separator) {
        return text == null ? "" : text.substring(text.lastIndexOf(separator) + 1);
    }

    /** Returns the picker's root view, for the host to attach. */
    public View display() {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(backgroundColor);
        GridView grid = new GridView(context);
        grid.setNumColumns(spanCount);
        TextView empty = new TextView(context);
        empty.setText("No videos found");
        empty.setTextColor(textColor);
        empty.setGravity(Gravity.CENTER);
        root.addView(grid);
        root.addView(empty);
        grid.setEmptyView(empty);
        final Bitmap[] thumbnails = new Bitmap[videos.size()];
        grid.setAdapter(new ArrayAdapter<Uri>(context, 0, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = Math.round(100 * context.getResources().getDisplayMetrics().density);
                cell.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, size);
                if (thumbnails[position] == null) {
                    thumbnails[position] = firstFrame(videos.get(position));
                }
                image.setImageBitmap(thumbnails[position]);
                TextView label = new TextView(context);
                label.setText(labels.get(position));
                label.setTextColor(textColor);
                label.setGravity(Gravity.CENTER);
                cell.addView(label);
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) ->
                listener.onMediaSelected(new ArrayList<>(Collections.singletonList(videos.get(position)))));
        return root;
    }

    private Bitmap firstFrame(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** A single-level grid has no earlier step, so back goes to the host. */
    public void onBackPressed() {
        listener.onBackRequested();
    }
}
