package com.dalsarix.video;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The test device's videos: real MP4 files written with jcodec, listed in a MediaStore and known to
 * the platform's media retriever. Robolectric has neither a MediaStore provider (an in-memory SQLite
 * table stands in) nor a decoder behind MediaMetadataRetriever (its shadow is told what jcodec reads
 * from each file: a video track and the first frame).
 */
public class DeviceVideos {

    private final Context context;
    final Store store;

    public DeviceVideos(Context context) {
        this.context = context;
        store = Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
    }

    /** Writes a 64x48, three-frame MP4 of one colour and lists it; returns its MediaStore Uri. */
    public Uri addVideo(String name, int color, long dateTaken) throws Exception {
        File file = new File(context.getCacheDir(), name);
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
        Picture picture = Picture.create(64, 48, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0; i < rgb.length; i += 3) {
            rgb[i] = (byte) (((color >> 16) & 0xff) - 128);
            rgb[i + 1] = (byte) (((color >> 8) & 0xff) - 128);
            rgb[i + 2] = (byte) ((color & 0xff) - 128);
        }
        for (int i = 0; i < 3; i++) {
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        return add(file, dateTaken);
    }

    /** Writes a file that is no video under a video name and lists it. */
    public Uri addNonVideo(String name, long dateTaken) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a video".getBytes("UTF-8"));
        }
        return add(file, dateTaken);
    }

    private Uri add(File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getPath());
        values.put(Media.DISPLAY_NAME, file.getName());
        values.put(Media.MIME_TYPE, "video/mp4");
        values.put(Media.DURATION, 300);
        values.put(Media.DATE_TAKEN, dateTaken);
        values.put(Media.DATE_ADDED, dateTaken / 1000);
        Uri uri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        Bitmap frame = firstFrame(file);
        if (frame != null) {
            for (DataSource source : new DataSource[]{DataSource.toDataSource(file.getPath()),
                    DataSource.toDataSource(context, uri)}) {
                ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                ShadowMediaMetadataRetriever.addFrame(source, 0, frame);
            }
        }
        return uri;
    }

    /** The first frame as jcodec decodes it, or null when the file has no video track. */
    private static Bitmap firstFrame(File file) {
        Picture picture;
        try {
            picture = FrameGrab.getFrameFromFile(file, 0);
        } catch (Exception e) {
            return null;
        }
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = new int[rgb.getWidth() * rgb.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
        }
        return Bitmap.createBitmap(pixels, rgb.getWidth(), rgb.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** MediaStore's video table: rows are inserted and queried with SQL as given. */
    public static class Store extends ContentProvider {
        private SQLiteDatabase db;
        /** Every cursor handed out, so that a test can see each one closed. */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, duration INTEGER, datetaken INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPathSegments().size() > 3) {
                selection = "_id=" + ContentUris.parseId(uri);
            }
            cursors.add(db.query("video", projection, selection, args, null, null, sort));
            return cursors.get(cursors.size() - 1);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
