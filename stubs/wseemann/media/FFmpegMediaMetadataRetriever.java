/*
 * Stand-in for the FFmpegMediaMetadataRetriever library, whose native code cannot load here: only
 * the members the video screens use, with the library's key and option values.
 */
package wseemann.media;

import android.graphics.Bitmap;

public class FFmpegMediaMetadataRetriever {
    /** Frame option: the frame closest to the given time, not necessarily a key frame. */
    public static final int OPTION_CLOSEST = 0x03;

    /** Metadata key for the duration, in milliseconds. */
    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_FRAMERATE = "framerate";
    public static final String METADATA_KEY_VIDEO_WIDTH = "video_width";
    public static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";
    /** Metadata key for the rotation in degrees, the same key as the raw "rotate" tag. */
    public static final String METADATA_KEY_VIDEO_ROTATION = "rotate";

    public FFmpegMediaMetadataRetriever() {
    }

    public void setDataSource(String path) throws IllegalArgumentException {
        throw new UnsupportedOperationException("setDataSource");
    }

    public String extractMetadata(String key) {
        throw new UnsupportedOperationException("extractMetadata");
    }

    /** Time is in microseconds. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        throw new UnsupportedOperationException("getFrameAtTime");
    }

    /** Time is in microseconds; the frame is scaled to width x height. */
    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        throw new UnsupportedOperationException("getScaledFrameAtTime");
    }
}
