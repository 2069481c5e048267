/*
 * Builds an ExoPlayer for one URL, attaches it to a PlayerView and keeps the playback position
 * across releases. play picks a media source from the URL's inferred content type, seeks to the
 * saved position and prepares paused. releaseAndSavePosition stores the current position before
 * freeing the player so the next play resumes there, while release frees it without saving.
 */
package app.player;

import android.content.Context;
import android.net.Uri;

import com.dalsarix.cutpasteframes.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class VideoPlayerManager {

    private ExoPlayer player;
    /**
     * Content position in milliseconds; starts at 0 and changes only in releaseAndSavePosition and
     * getPlaybackPosition.
     */
    private long position;
    PlayerControlView playerControlView;

    private final DataSource.Factory dataSourceFactory;
    /**
     * Same as dataSourceFactory but reporting transfers to a bandwidth meter; used for media
     * loads, while DASH and SmoothStreaming manifests go through the plain factory.
     */
    private final DataSource.Factory meteredDataSourceFactory;

    public VideoPlayerManager(Context context) {
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));
        meteredDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)), new DefaultBandwidthMeter.Builder(context).build());

    }


    /**
     * Frees the player without touching position, so a later play starts from whatever position
     * was last saved, or 0.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void releaseAndSavePosition() {
        if (player != null) {
            position = player.getContentPosition();
            player.release();
            player = null;
        }
    }

    private MediaSource createMediaSource(Uri url) {
        // The type comes from the URI path, typically its extension: for example, a path ending in
        // .m3u8 gives HLS, .mpd gives DASH and .mp4 gives OTHER.
        int type = Util.inferContentType(url);

        switch (type) {
            case C.CONTENT_TYPE_HLS:
                return new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(meteredDataSourceFactory).createMediaSource(MediaItem.fromUri(url));
            case C.CONTENT_TYPE_DASH:
                return new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(new DefaultDashChunkSource.Factory(meteredDataSourceFactory), dataSourceFactory).createMediaSource(MediaItem.fromUri(url));
            case C.CONTENT_TYPE_SS:
                return new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(new DefaultSsChunkSource.Factory(meteredDataSourceFactory), dataSourceFactory).createMediaSource(MediaItem.fromUri(url));
            case C.CONTENT_TYPE_OTHER:
                // Constant-bitrate seeking lets the extractor seek in files that have no seek
                // index by assuming a fixed bitrate.
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
                return new ProgressiveMediaSource.Factory(meteredDataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(url));

            default:
                // Any inferred type not listed above ends play with this exception before
                // setMediaSource is reached.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Refreshes position from the live player when one exists; otherwise returns the last saved
     * value.
     */
    public long getPlaybackPosition() {
        if (player != null) {
            position = player.getContentPosition();
        }
        return position;
    }

    /**
     * Each call builds a new player with adaptive track selection and assigns it to the field.
     */
    public void play(Context context, PlayerView playerView, String url) {

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);
        player = new com.google.android.exoplayer2.ExoPlayer.Builder(context, new com.google.android.exoplayer2.DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setLoadControl(new com.google.android.exoplayer2.DefaultLoadControl()).build();

        playerControlView = new PlayerControlView(context);
        playerControlView.setShowMultiWindowTimeBar(false);
        playerView.setPlayer(player);

        // Uri.encode percent-escapes every reserved character, slashes and colons included, so the
        // whole string parses as one path without a scheme, and getPath decodes it back for type
        // inference.
        MediaSource mediaSource = createMediaSource(Uri.parse(Uri.encode(url)));

        player.setMediaSource(mediaSource);
        // Seeking before prepare makes loading begin at the saved position instead of at 0.
        player.seekTo(position);
        player.prepare();
        // The player prepares but stays paused until playback is started through the view's
        // controls.
        player.setPlayWhenReady(false);
        player.setVolume(1.0f);
        player.setRepeatMode(ExoPlayer.REPEAT_MODE_OFF);

        playerView.setShowMultiWindowTimeBar(false);

    }




}
