package com.dalsarix.cutpasteframes;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.common.BitmapUtils;

/**
 * Test fixtures of the save / gallery / share screens: a real photo file, the cut-out the Eraser
 * hands on, waiting for the screens' worker threads, reading saved images back, a Pictures store.
 */
final class SavedPhotos {

    static final int ORANGE = Color.rgb(255, 128, 0);
    static final int TEAL = Color.rgb(0, 128, 128);

    /** A 200x160 PNG photo, orange on the left half, teal on the right, in the cache folder. */
    static Uri photoFile(Context context) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(ORANGE);
        Paint teal = new Paint();
        teal.setColor(TEAL);
        new Canvas(photo).drawRect(100, 0, 200, 160, teal);
        File file = new File(context.getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * What EraserActivity's Next leaves for FeatherActivity: the photo loaded at 100x80 and the
     * cut-out (a disc of radius 25 in the middle, the rest erased) masked from it.
     */
    static void eraserHandsOn(Context context) throws Exception {
        EraserActivity.imageUri = photoFile(context);
        EraserActivity.imageWidth = 100;
        EraserActivity.imageHeight = 80;
        EraserActivity.backgroundIndex = 3;
        Bitmap original;
        try (InputStream in = context.getContentResolver().openInputStream(EraserActivity.imageUri)) {
            original = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), 100, 80, true);
        }
        Bitmap erased = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        new Canvas(erased).drawCircle(50, 40, 25, paint);
        EraserActivity.resultBitmap = BitmapUtils.maskBitmap(original, erased);
    }

    static Bitmap read(Context context, Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Runs the main looper until the condition holds (worker threads post their results there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the screens' 1.5 s double-tap guard pass. */
    static void pastClickGuard() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    static boolean near(int expected, int actual, int tolerance) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
    }

    /**
     * The device's Pictures store where a test needs one: it refuses the next {@code refusals} new
     * images, as a full storage does, and a listing waits for {@code listed}, then finds none.
     */
    public static class PicturesStore extends ContentProvider {
        static int refusals;
        static CountDownLatch listed = new CountDownLatch(0);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return refusals-- > 0 ? null : Uri.withAppendedPath(uri, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            try {
                listed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    private SavedPhotos() {
    }
}
