/*
 * Plays the video named by the "path" intent extra and lets the user pick one of its frames.
 * onCreate reads the video's size, frame rate, duration and rotation through one
 * FFmpegMediaMetadataRetriever, then fits that size into the screen for the player and into a
 * smaller box for the picker dialog. FrameLoaderTask decodes up to eleven frames around the
 * current playback position into the shared frames and frameTimes lists. showFramePicker shows
 * those lists through FramePagerAdapter with one dot per frame. onCreate must run before the task,
 * because the task relies on duration, frameRate, rotation and dialogFrameSize, and
 * releaseResources empties the shared lists again.
 */
package com.dalsarix.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dalsarix.cutpasteframes.EraserActivity;
import app.common.ErrorReporter;
import com.dalsarix.cutpasteframes.R;
import app.player.VideoPlayerManager;
import util.BitmapLoader;
import util.DensityUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.Collections;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class GetBGFromVideo extends Activity {
    RelativeLayout videoLayout;

    private PlayerView playerView;

    TextView headerText;

    /**
     * Raw metadata strings from the retriever; duration and frameRate are parsed with
     * Float.parseFloat and the sizes with Integer.parseInt, so non-numeric metadata throws.
     */
    String  rotation, duration, frameRate, videoWidth, videoHeight, path;

    String pendingPath;
    VideoPlayerManager playerHelper;
    /**
     * Pixel limits computed once in onCreate from the display metrics.
     */
    int screenWidth, availableHeight, dialogMaxWidth, dialogMaxHeight;
    int videoWidthPx, videoHeightPx;
    /**
     * Two-element arrays read as [width, height]; the first sizes the player, the second sizes the
     * picker pages and the decode size of frames.
     */
    float[] scaledFrameSize, dialogFrameSize;
    int playerWidth, playerHeight;
    FFmpegMediaMetadataRetriever retriever;
    /**
     * positions holds every requested time from computeFrameTimes; frameTimes holds only the times
     * whose frame decoded, index-aligned with frames.
     */
    ArrayList<Long> positions, frameTimes;
    ArrayList<Bitmap> frames;
    private TextView[] dotViews;
    DetailViewPager viewPager;
    FramePagerAdapter pagerAdapter;
    Typeface typeface;
    ImageButton backButton;
    RelativeLayout frameButton;
    /**
     * The only bitmap that releaseResources recycles explicitly.
     */
    Bitmap background = null;
    /**
     * Set by startProcessing; FrameLoaderTask keeps its own separate dialog field with the same
     * name.
     */
    Dialog progressDialog;

    /** Uri returned by the crop screen, passed on to the eraser */
    public Uri croppedUri;
    /**
     * Built during field initialization so initViews can attach it before onCreate reads any
     * metadata.
     */
    View.OnClickListener frameClickListener = new FrameClickListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 5 is forwarded; its data Uri is stored in croppedUri
        // and handed to EraserActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            // get the picked data
            croppedUri = data.getData();
            Intent intent = new Intent(this, EraserActivity.class);
            intent.setData(croppedUri);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Resources are released before finish, and onDestroy calls releaseResources again, so
        // that method must tolerate a second call.
        releaseResources();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_video);
        initViews();
        // Read after initViews, because initViews creates the retriever that setDataSource needs.
        path = getIntent().getStringExtra("path");

        try {
            // Any Exception or Error in this block, including a parse of missing width metadata,
            // shows a toast and finishes, but onCreate still continues to the back-button setup.
            retriever.setDataSource(path);
            videoWidth = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeight = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            frameRate = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_FRAMERATE);
            duration = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            rotation = retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A video without the rotation tag is upright.
            if (rotation == null) {
                rotation = "0";
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int displayHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

            // Screen height minus 50dp
            availableHeight = displayHeight - DensityUtils.dpToPx(this, 50);

            // Dialog space: full width, 90% of screen height minus 150dp
            dialogMaxWidth = screenWidth;
            // For a 2000 px tall display this is 1800 px minus 150dp in pixels, so the dialog box
            // is always shorter than the player area.
            dialogMaxHeight = (int) (displayHeight * 0.9f) - DensityUtils.dpToPx(this, 150);

            videoWidthPx = Integer.parseInt(videoWidth);
            videoHeightPx = Integer.parseInt(videoHeight);

            // Fit the video size into the screen area
            scaledFrameSize = BitmapLoader.calculateFitSize(videoWidthPx, videoHeightPx, screenWidth, availableHeight, new ErrorReporter());

            // Fit the video size into the dialog area
            dialogFrameSize = BitmapLoader.calculateFitSize(videoWidthPx, videoHeightPx, dialogMaxWidth,
                    dialogMaxHeight, new ErrorReporter());

            playerWidth = (int) scaledFrameSize[0];
            playerHeight = (int) scaledFrameSize[1];

            Log.i("widthheight", videoWidth + ".." + videoHeight + ".." + rotation);
            Log.i("widthheight1", playerWidth + ".." + playerHeight);
            Log.i("widthheight1", dialogFrameSize[0] + ".." + dialogFrameSize[1]);

            // These are only minimum sizes, so the layout may still make the player larger.
            playerView.setMinimumWidth(playerWidth);
            playerView.setMinimumHeight(playerHeight);

        } catch (Exception| Error e) {
            Toast.makeText(this, getResources().getString(R.string.video_error), Toast.LENGTH_SHORT).show();
            new ErrorReporter().logError(e, "Exception");
            finish();
        }

        backButton.setOnClickListener(new BackClickListener(this));
    }

    @Override
    public void onDestroy() {
        releaseResources();
        // The retriever is released only here, after releaseResources, so frame decoding stays
        // possible until the activity is destroyed.
        retriever.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the player
        playerHelper.releaseAndSavePosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the player
        playerHelper.play(this, playerView, path);
    }



    private void initViews() {
        typeface = Typeface.createFromAsset(this.getAssets(), "Roboto_Medium.ttf");
        videoLayout = findViewById(R.id.videoView1);
        playerView = findViewById(R.id.player_view);
        frameButton = findViewById(R.id.btn_frame);
        backButton = findViewById(R.id.btn_back);
        headerText = findViewById(R.id.headertext);

        frameButton.setOnClickListener(frameClickListener);
        // A single retriever serves both metadata reads and frame decoding on the task's
        // background thread.
        retriever = new FFmpegMediaMetadataRetriever();

        headerText.setTypeface(typeface, Typeface.BOLD);
        ((TextView) findViewById(R.id.btn_frame1)).setTypeface(typeface);
        playerHelper = new VideoPlayerManager(this);
    }

    /**
     * The dialog cannot be cancelled, so it gets no back-key or outside-touch dismissal;
     * OkClickListener receives the dialog to handle it.
     */
    private void showNoFrameDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.no_frame_dialog);
        dialog.setCancelable(false);
        TextView txtHeader = dialog.findViewById(R.id.headertext);
        TextView txt1 = dialog.findViewById(R.id.txt1);

        txtHeader.setTypeface(typeface);
        txt1.setTypeface(typeface);

        Button ok_btn = dialog.findViewById(R.id.ok_btn);
        ok_btn.setTypeface(typeface);
        ok_btn.setOnClickListener(new OkClickListener(this, dialog));

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog, then hands the chosen bitmap to ProcessRunnable on a
     * new thread instead of the UI thread.
     */
    final void startProcessing(Bitmap bitmap) {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.prograss_bar_dialog);

        TextView progress_text = progressDialog.findViewById(R.id.progress_text);
        progress_text.setText(getResources().getString(R.string.processing_image));
        progress_text.setTypeface(typeface);

        progressDialog.setCancelable(false);
        progressDialog.show();

        Thread thread = new Thread(new ProcessRunnable(this, bitmap));
        thread.start();
        progressDialog.setOnDismissListener(new DismissListener(this));
    }

    /**
     * Release resources.
     */
    final void releaseResources() {
        // Each shared list is cleared and nulled under a null guard, so a second call skips them.
        // Frame bitmaps are dropped rather than recycled.
        if (positions != null) {
            positions.clear();
            positions = null;
        }
        if (frameTimes != null) {
            frameTimes.clear();
            frameTimes = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (viewPager != null) {
            viewPager = null;
        }
        if (frames != null) {
            frames.clear();
            frames = null;
        }

        if (background != null) {
            background.recycle();
            background = null;
        }

        // This runs on every call, so playerHelper.release is reached twice when back is pressed
        // and the activity is then destroyed.
        playerHelper.release();

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Shows the dots.
     *
     * @param current       the current
     * @param layoutDots the layout dots
     */
    void showDots(int current, LinearLayout
            layoutDots) {
        // The dots are rebuilt from scratch on every call, one per loaded frame, so their count
        // always follows frames.size().
        dotViews = new TextView[frames.size()];
        layoutDots.removeAllViews();

        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setGravity(Gravity.CENTER);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(25);
            dotViews[i].setTextColor(Color.parseColor("#757575"));
            layoutDots.addView(dotViews[i]);
        }

        // If current is past the last dot, the IndexOutOfBoundsException is caught and the first
        // dot is highlighted instead.
        if (dotViews.length > 0) {
            try {
                dotViews[current].setTextColor(Color.parseColor("#000000"));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                new ErrorReporter().logError(e, "Exception");
                dotViews[0].setTextColor(Color.parseColor("#000000"));
            }
        }
    }


    /**
     * Show frame picker.
     *
     */
    private void showFramePicker(int index, ArrayList<Long> frame_pos) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();
        alertDialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_image, null);

        LinearLayout image_lay = alertLayout.findViewById(R.id.image_lay);
        LinearLayout layoutDots = alertLayout.findViewById(R.id.layoutDots);
        Button btn_no = alertLayout.findViewById(R.id.btn_no);
        Button btn_yes = alertLayout.findViewById(R.id.btn_get);
        TextView txt_width = alertLayout.findViewById(R.id.txt_width);
        viewPager = alertLayout.findViewById(R.id.pager_item);

        txt_width.setTypeface(typeface);
        btn_no.setTypeface(typeface);
        btn_yes.setTypeface(typeface);

        // The pager area takes the dialog-fitted size, the same box that FrameLoaderTask halves to
        // choose the decode size.
        image_lay.getLayoutParams().width = (int) dialogFrameSize[0];
        image_lay.getLayoutParams().height = (int) dialogFrameSize[1];
        image_lay.requestLayout();

        pagerAdapter = new FramePagerAdapter(this);

        viewPager.setAnimationEnabled(true);
        viewPager.setFadeEnabled(true);
        viewPager.setFadeFactor(0.6f);
        viewPager.setAdapter(pagerAdapter);
        // The pager and the dots both start from index, so the highlighted dot matches the visible
        // page before any swipe.
        viewPager.setCurrentItem(index);
        showDots(index, layoutDots);
        // Shows the raw metadata width and height, which are not swapped for rotated videos.
        txt_width.setText(getResources().getString(R.string.captured_frame) + " (" + videoWidth + "*"
                + videoHeight + ")");

        viewPager.addOnPageChangeListener(new PageChangeListener(this, layoutDots));

        alertDialog.setView(alertLayout);

        // Both buttons receive the frameTimes list, whose indexes line up with the pager pages.
        btn_no.setOnClickListener(new CancelClickListener(this,frame_pos, alertDialog));

        btn_yes.setOnClickListener(new GetClickListener(this, alertDialog, frame_pos));

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Loads the frames around the current playback position into frames and frameTimes.
     */
    class FrameLoaderTask extends AsyncTask<String, String, Void> {
        /**
         * selectedIndex is the position in frames of the frame taken at the playback position.
         * loadedCount counts successful decodes for the progress bar.
         */
        int selectedIndex = 0, loadedCount = 0, durationSec;
        TextView txt_count;
        /**
         * Checked in onPostExecute; when true, no picker or no-frame dialog follows.
         */
        boolean cancel = false;
        int vWidth = 0, vHeight = 0;
        ProgressBar progressBar;
        Dialog progressDialog;
        long position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String title = getResources().getString(R.string.fetching);
            progressDialog = new Dialog(GetBGFromVideo.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.line_prograss_bar_dialog);

            TextView txt_title = progressDialog.findViewById(R.id.title_text);
            txt_count = progressDialog.findViewById(R.id.size_text);
            progressBar = progressDialog.findViewById(R.id.progress_bar);
            Button cancelBtn = progressDialog.findViewById(R.id.btn_cancel);

            txt_title.setText(title);

            txt_title.setTypeface(typeface);
            txt_count.setTypeface(typeface);
            cancelBtn.setTypeface(typeface);

            progressDialog.setCancelable(false);
            progressDialog.show();

            frames = new ArrayList<>();
            frameTimes = new ArrayList<>();

            // The position is capped at the duration metadata truncated to an int, so a value of
            // "12345.6" caps it at 12345.
            position = playerHelper.getPlaybackPosition();
            durationSec = (int) Float.parseFloat(duration);
            if (position > durationSec) {
                position = durationSec;
            }

            // For example, 25 fps gives 25 / 1000 * 10 = 0.25, which computeFrameTimes turns into
            // a 250 ms interval.
            float frameStep = Float.parseFloat(frameRate) / 1000;
            frameStep = frameStep * 10;
            positions = computeFrameTimes(position, frameStep);

            // Frames are decoded at half the dialog box size, so a 600x400 box gives 300x200
            // requests.
            vWidth = (int) dialogFrameSize[0];
            vHeight = (int) dialogFrameSize[1];

            cancelBtn.setOnClickListener(new CancelLoadingListener(this));

            // The bar's maximum is the number of requested times, while progress counts only
            // decoded frames, so failures leave it short of full.
            progressBar.setMax(positions.size());
            txt_count.setText("" + positions.size());
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                for (int i = 0; i < positions.size(); i++) {
                    // Times are in milliseconds; multiplying by 1000 gives the microseconds that
                    // getScaledFrameAtTime expects.
                    float current = positions.get(i);
                    Log.i("posArr", "" + current);
                    try {
                        Bitmap bmp = retriever.getScaledFrameAtTime((long) (current * 1000),
                                FFmpegMediaMetadataRetriever.OPTION_CLOSEST,
                                vWidth / 2, vHeight / 2);

                        if (bmp != null) {
                            loadedCount++;

                            // positions is sorted, so the index taken before the add is the index
                            // the centre frame receives in frames.
                            if (position == current) {
                                selectedIndex = frames.size();
                            }

                            // Any rotation tag other than "0" is applied as degrees, so stored
                            // frames appear upright while the player shows the video itself.
                            if (!rotation.equals("0")) {
                                Bitmap rotated = rotateBitmap(bmp,
                                        Float.parseFloat(rotation));

                                frames.add(rotated);
                                frameTimes.add(positions.get(i));

                            } else {
                                frames.add(bmp);
                                frameTimes.add(positions.get(i));
                            }
                            progressBar.setProgress(loadedCount);
                            runOnUiThread(new UiUpdateRunnable(this));
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        new ErrorReporter().logError(e, "Exception");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorReporter().logError(e, "Exception");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A picker opens only when at least one frame decoded; an empty or null list shows the
            // no-frame dialog instead.
            if (!cancel) {
                if (frames != null) {
                    if (frames.size() > 0) {
                        // The picker falls back to the first page when selectedIndex is out of
                        // range.
                        if (selectedIndex < frames.size()) {
                            showFramePicker(selectedIndex, frameTimes);
                        } else {
                            showFramePicker(0, frameTimes);
                        }
                    } else {
                        showNoFrameDialog();
                    }
                } else {
                    showNoFrameDialog();
                }
            }
            // The dialog was already dismissed at the top of this method; this second call repeats
            // it under a null check.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Compute frame times: up to five steps before and after the center position.
     */
    private ArrayList<Long> computeFrameTimes(long centerPosition, float frameStep) {
        // With centre 1000, interval 300 and duration 2000, the steps back give 700, 400 and 100,
        // while -200 and -500 are dropped. The centre adds 1000, and the steps forward give 1300,
        // 1600 and 1900, while 2200 is dropped. The sorted result is [100, 400, 700, 1000, 1300,
        // 1600, 1900], at most eleven entries.
        ArrayList<Long> frameTimes = new ArrayList<>();
        // With frameRate "30", frameStep is 30 / 1000 * 10 = 0.3, so frames are taken 300 ms apart.
        // All times here are in the same millisecond units as the duration metadata.
        float intervalMs = 1000.0f * frameStep;
        int durationMs = (int) Float.parseFloat(duration);
        Log.i("posArr", centerPosition + ".." + frameStep + ".." + intervalMs + ".." + durationMs);
        long currentPos = centerPosition;
        for (int i = 0; i <= 10; i++) {
            if (i < 5) {
                // The cast truncates fractional intervals, so 1000 - 333.3 becomes 666. currentPos
                // keeps falling below zero, so once one step is negative every later step is too.
                currentPos = (long) (currentPos - intervalMs);
                if (currentPos >= 0) {
                    frameTimes.add(currentPos);
                }
            }
            if (i == 5) {
                // The centre is always added, even when it equals zero or the duration.
                frameTimes.add(centerPosition);
                currentPos = centerPosition;
            }
            if (i > 5) {
                long nextPos = (long) (currentPos + intervalMs);
                // A rejected step leaves currentPos unchanged, so each later step fails the same
                // test. A zero interval, from a frame rate of 0, adds the centre time up to eleven
                // times.
                if (nextPos <= durationMs) {
                    frameTimes.add(nextPos);
                    currentPos = nextPos;
                }
            }
        }
        // Sorting is needed because the backward steps are added in descending order before the
        // centre and the forward steps.
        Collections.sort(frameTimes);
        return frameTimes;
    }

    /**
     * Pager Adapter
     */
    public class FramePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public FramePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            // The cast requires the pager_item layout's root to be a LinearLayout, the same
            // assumption isViewFromObject makes.
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            return frames.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pagerView = inflater.inflate(R.layout.pager_item, container,
                    false);
            SubsamplingScaleImageView imageView = pagerView.findViewById(R.id.imageView);
            // Each page wraps the stored bitmap directly, so the frames must not be recycled while
            // the picker is showing.
            imageView.setImage(ImageSource.bitmap(frames.get(position)));
            container.addView(pagerView);
            return pagerView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }
    }

    /**
     * Rotate bitmap.
     */
    Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
        // Rotates about the centre. createBitmap sizes the output to the rotated bounds, so a
        // 90-degree turn swaps width and height, and filtering smooths the result.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
