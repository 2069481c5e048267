/*
 * Stand-in for the FFmpegMediaMetadataRetriever library, whose native code cannot load here: only
 * the members the video screens use, with the library's key and option values. It reads MP4 files
 * with jcodec (pure Java): metadata from the MP4 demuxer, frames decoded by jcodec's FrameGrab.
 */
package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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

    private final Map<String, String> metadata = new HashMap<>();
    private File file;
    /** Seconds of one frame and of the last frame's start (times past the end take that frame). */
    private double frameSec;
    private double lastFrameSec;

    public FFmpegMediaMetadataRetriever() {
    }

    /** Reads the video track's metadata; a file that is not a readable MP4 video throws. */
    public void setDataSource(String path) throws IllegalArgumentException {
        metadata.clear();
        file = null;
        try (FileChannelWrapper channel = NIOUtils.readableChannel(new File(path))) {
            DemuxerTrack track = MP4Demuxer.createMP4Demuxer(channel).getVideoTrack();
            DemuxerTrackMeta meta = track.getMeta();
            Size size = meta.getVideoCodecMeta().getSize();
            double seconds = meta.getTotalDuration();
            int frames = meta.getTotalFrames();
            metadata.put(METADATA_KEY_VIDEO_WIDTH, String.valueOf(size.getWidth()));
            metadata.put(METADATA_KEY_VIDEO_HEIGHT, String.valueOf(size.getHeight()));
            metadata.put(METADATA_KEY_DURATION, String.valueOf(Math.round(seconds * 1000)));
            metadata.put(METADATA_KEY_FRAMERATE, String.valueOf((float) (frames / seconds)));
            // As in the library, whose "rotate" tag comes only from a turned track: an upright
            // video has none.
            if (meta.getOrientation() != null && meta.getOrientation() != DemuxerTrackMeta.Orientation.D_0) {
                metadata.put(METADATA_KEY_VIDEO_ROTATION, meta.getOrientation().name().substring(2));
            }
            frameSec = seconds / frames;
            lastFrameSec = seconds - frameSec;
        } catch (Exception e) {
            metadata.clear();
            throw new IllegalArgumentException("not a readable video: " + path, e);
        }
        file = new File(path);
    }

    /** The value of the key, or null when the video has none. */
    public String extractMetadata(String key) {
        return metadata.get(key);
    }

    /** Time is in microseconds; the frame is always the closest one (OPTION_CLOSEST); null when none decodes. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (file == null) {
            return null;
        }
        try (FileChannelWrapper channel = NIOUtils.readableChannel(file)) {
            // The frame whose start is closest to the time is the one playing half a frame later.
            double seconds = Math.max(0, Math.min(timeUs / 1000000.0, lastFrameSec)) + frameSec / 2;
            Picture picture = FrameGrab.createFrameGrab(channel).seekToSecondPrecise(seconds).getNativeFrame();
            return picture == null ? null : toBitmap(picture);
        } catch (Exception e) {
            return null;
        }
    }

    /** Time is in microseconds; the frame is scaled to width x height. */
    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        Bitmap frame = getFrameAtTime(timeUs, option);
        return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
    }

    /** The library frees its native decoder here; this one only forgets the file. */
    public void release() {
        file = null;
        metadata.clear();
    }

    /** jcodec keeps each RGB byte shifted down by 128. */
    private static Bitmap toBitmap(Picture picture) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = 3 * (y * rgb.getWidth() + x);
                pixels[y * width + x] = 0xff000000 | ((data[i] + 128) << 16)
                        | ((data[i + 1] + 128) << 8) | (data[i + 2] + 128);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
