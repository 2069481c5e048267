package com.dalsarix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;

/**
 * MP4 files made at run time with jcodec's encoder: 10 frames a second for 2 s, frame k filled
 * with colourOf(k) beside a white strip 16 px wide on the left, so a frame's pixels tell its time.
 */
final class TestVideos {

    static int colourOf(int frame) {
        return Color.rgb(20 + 11 * frame, 230 - 11 * frame, 60);
    }

    /** rotated: the track header says the video is to be shown turned by 90 degrees. */
    static File make(File dir, String name, int width, int height, boolean rotated) throws Exception {
        File file = new File(dir, name);
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
        for (int k = 0; k < 20; k++) {
            Picture picture = Picture.create(width, height, ColorSpace.RGB);
            byte[] data = picture.getPlaneData(0);
            for (int i = 0; i < width * height; i++) {
                int c = i % width < 16 ? Color.WHITE : colourOf(k);
                data[3 * i] = (byte) (Color.red(c) - 128);
                data[3 * i + 1] = (byte) (Color.green(c) - 128);
                data[3 * i + 2] = (byte) (Color.blue(c) - 128);
            }
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        if (rotated) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            int matrix = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("tkhd") + 4 + 40;
            ByteBuffer.wrap(bytes).putInt(matrix, 0).putInt(matrix + 4, 0x10000)
                    .putInt(matrix + 12, 0xFFFF0000).putInt(matrix + 16, 0);
            Files.write(file.toPath(), bytes);
        }
        return file;
    }

    /** The image in the file of a file Uri. */
    static Bitmap decode(Uri file) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(file.getPath()).toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The pixel shows frame k: of the 20 frames' red and green it is nearest to k's. (The decoder
     * reads the encoder's full-range colours as video range, which pushes them apart a little.)
     */
    static void assertFrame(int frame, Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        int nearest = 0;
        for (int k = 1; k < 20; k++) {
            if (distance(colourOf(k), pixel) < distance(colourOf(nearest), pixel)) {
                nearest = k;
            }
        }
        assertEquals(Integer.toHexString(pixel), frame, nearest);
        assertTrue(Integer.toHexString(pixel), distance(colourOf(frame), pixel) < 40);
    }

    static void assertWhite(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        assertTrue(Integer.toHexString(pixel), Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel))) > 235);
    }

    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b));
    }

    /** Runs the main looper until the background work lets the supplier give a value. */
    static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            T value = supplier.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }
}
