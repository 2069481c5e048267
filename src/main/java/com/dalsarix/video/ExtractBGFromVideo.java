/*
 * Lets the user pick a still from a playing video and passes it to the next editing screen.
 * onCreate reads the video's size, frame rate, duration and rotation through
 * FFmpegMediaMetadataRetriever and sizes the player and preview boxes, while onResume and onPause
 * start and release playback through VideoPlayerManager. A tap on the action area runs
 * FrameLoadTask, which decodes up to eleven small frames around the current playback position into
 * the parallel lists frameBitmaps and frameTimes, and showFramePicker pages through them. Choosing
 * a page decodes that time again at full size on a HandlerThread and rotates it. The frame is then
 * saved on a background thread, and when the wait dialog closes the code opens CropActivity or
 * returns the file Uri to the caller.
 */
package com.dalsarix.video;

import com.dalsarix.cutpasteframes.R;

import util.BitmapLoader;
import util.BitmapSaver;
import util.DensityUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dalsarix.cutpasteframes.AddBackgroundActivity;
import com.dalsarix.cutpasteframes.CropActivity;
import com.dalsarix.cutpasteframes.EraserActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import app.common.BitmapUtils;
import app.common.ErrorReporter;

import app.player.VideoPlayerManager;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class ExtractBGFromVideo extends AppCompatActivity {

    /**
     * Set from the "comingActivity" extra; the value "main" sends the saved frame on to
     * CropActivity, and any other value returns it to the calling screen as the result.
     */
    String comingActivity = "";
    float playerHeight;
    String videoPath;
    /**
     * Raw metadata strings from the retriever; duration is in milliseconds and is parsed with
     * Float.parseFloat wherever it is used, and rotation becomes "0" when the tag is missing.
     */
    String videoWidth;
    String videoHeight;
    String frameRate;
    String duration;
    String rotation;
    FFmpegMediaMetadataRetriever metadataRetriever;
    float playerWidth;
    /**
     * Width at index 0 and height at index 1 from calculateFitSize against the screen less 50 dp;
     * used only for the player's minimum size.
     */
    float[] displaySize;
    /**
     * The same kind of pair, bounded by the picker's maximum area; it sizes the picker's preview
     * box and, halved, the frames decoded for it.
     */
    float[] previewSize;
    /**
     * Parallel to frameTimes: entry i is the frame decoded at the millisecond time in entry i of
     * frameTimes, so the pager's page index also picks the time to decode again.
     */
    ArrayList frameBitmaps;
    /**
     * Candidate times in milliseconds, stored as boxed longs; times whose frame fails to decode
     * are left out of frameTimes.
     */
    ArrayList framePositions;
    ArrayList frameTimes;
    RelativeLayout rootLayout;
    private PlayerView playerView;
    int displayWidth;
    int displayHeight;
    Typeface typeface;
    private TextView[] dotViews;
    FrameAdapter frameAdapter;
    DetailViewPager framePager;
    ImageButton closeButton;
    RelativeLayout actionLayout;
    TextView titleView;
    Dialog loadingDialog;
    Uri photoUri;
    /**
     * Full-size frame for the chosen time; written on frameThread, saved by saveAndOpenEditor and
     * recycled by doMemClear.
     */
    Bitmap extractedBitmap = null;
    int previewMaxWidth;
    int previewMaxHeight;
    int videoWidthPx;
    int videoHeightPx;
    /**
     * elapsedRealtime of the last accepted tap, read and updated by isClickAllowed.
     */
    private long lastClickTime = 0;

    /**
     * Started lazily by showFramePicker and quit in onDestroy; it runs the full-size decode away
     * from the UI thread.
     */
    private HandlerThread frameThread = new HandlerThread("FrameProcessingThread");
    /**
     * Bound to frameThread's looper when the thread starts, so it is null until the first picker
     * is shown.
     */
    private Handler frameHandler;

    private VideoPlayerManager playbackTracker;

    /**
     * Starts frame loading from a tap on the action area, but only when the tap passes the
     * debounce and the player manager exists.
     */
    View.OnClickListener pickClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            // The 1.5 s guard keeps a double tap from starting two FrameLoadTasks that would both
            // reset the shared frame lists.
            if (isClickAllowed()){
                if(playbackTracker != null){
                    new FrameLoadTask().execute();
                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.player_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Pages over frameBitmaps, inflating one zoomable image view per page; it keeps no list of its
     * own, so its count follows whatever frameBitmaps holds when the pager asks.
     */
    public class FrameAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;
        public FrameAdapter (Context context){
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return frameBitmaps.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast requires the root of pager_single_image to be a LinearLayout; a page
            // matches only the exact view returned by instantiateItem.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.pager_single_image, container, false);
            SubsamplingScaleImageView imageView = itemView.findViewById(R.id.singleImage);
            // Each page shows a preview frame already decoded by FrameLoadTask; nothing is decoded
            // here.
            imageView.setImage(ImageSource.bitmap((Bitmap) frameBitmaps.get(position)));
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Rebuilds the whole row of bullet TextViews on every call, one grey dot per frame, then
     * darkens the dot at index.
     */
    private void updateDots(int index, LinearLayout dotLayout) {
        dotViews = new TextView[frameBitmaps.size()];
        dotLayout.removeAllViews();

        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setGravity(Gravity.CENTER);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(25);
            dotViews[i].setTextColor(Color.parseColor("#757575"));
            dotLayout.addView(dotViews[i]);
        }

        if (dotViews.length > 0) {
            try {
                // An overrun throws ArrayIndexOutOfBoundsException, a subclass of the caught type,
                // so an out-of-range index is logged and the first dot is highlighted instead.
                dotViews[index].setTextColor(Color.parseColor("#000000"));
            } catch (IndexOutOfBoundsException ioob) {
                ioob.printStackTrace();
                ErrorReporter crashReport = new ErrorReporter();
                crashReport.logError(ioob, "Exception");
                dotViews[0].setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    /**
     * Drops the frame lists, adapter and pager references, recycles the chosen full-size bitmap
     * and releases the player; reached from back, the close button and onDestroy.
     */
    private void doMemClear(){
        if (framePositions != null) {
            framePositions.clear();
            framePositions = null;
        }
        if (frameTimes != null) {
            frameTimes.clear();
            frameTimes = null;
        }
        if(frameAdapter!=null){
            frameAdapter = null;
        }
        if(framePager != null){
            framePager = null;
        }
        if(frameBitmaps != null){
            frameBitmaps.clear();
            frameBitmaps = null;
        }
        if(extractedBitmap != null){
            extractedBitmap.recycle();
            extractedBitmap=null;
        }

        // playbackTracker is assigned in init, which onCreate runs before any of this method's
        // callers can fire.
        playbackTracker.release();
    }

    private void stopFrameThread() {
        if (frameThread != null && frameThread.isAlive()) {
            // quitSafely lets messages already due, such as a pending full-size decode, finish
            // before the looper stops.
            frameThread.quitSafely();
        }
    }

    /**
     * Works in three stages: onPreExecute on the UI thread builds the progress dialog and the
     * candidate times, doInBackground decodes frames, and onPostExecute opens the picker or the
     * no-frames dialog.
     */
    class FrameLoadTask extends AsyncTask<String, String, Void> {

        Dialog progressDialog;
        TextView countView;
        ProgressBar progressBar;

        int durationMs;

        /**
         * Counts frames that decoded, which can be fewer than framePositions when the retriever
         * returns null.
         */
        int loadedCount = 0;

        /**
         * Written by the stop button on the UI thread and read by the decode loop on the worker
         * thread, hence volatile.
         */
        volatile boolean cancelled = false;

        /**
         * Playback position in milliseconds, clamped to the duration; each candidate time is
         * compared with it to find the picker's opening page.
         */
        long startTime;
        /**
         * Stays 0 when the frame at the start time does not decode.
         */
        int selectedIndex;

        float previewWidth = 0f;
        float previewHeight = 0f;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String progressText = getResources().getString(R.string.loading);

            progressDialog = new Dialog(ExtractBGFromVideo.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.progress_bar_dialog);
            TextView loadingText = (TextView) progressDialog.findViewById(R.id.textLoading);
            countView = (TextView) progressDialog.findViewById(R.id.countView);
            progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            Button stopButton = (Button) progressDialog.findViewById(R.id.stop_button);

            loadingText.setText(progressText);

            // apply typeface
            loadingText.setTypeface(typeface);
            countView.setTypeface(typeface);
            stopButton.setTypeface(typeface);

            progressDialog.setCancelable(false);
            progressDialog.show();
            // Fresh lists for each run, so one run never shows frames from an earlier one.
            frameBitmaps = new ArrayList();
            frameTimes = new ArrayList();
            startTime = playbackTracker.getPlaybackPosition();
            durationMs = (int) Float.parseFloat(duration);
            // Clamping keeps the centre time inside the video; e.g. a position of 10100 with a
            // duration of 10000 becomes 10000.
            if (startTime > durationMs) {
                startTime = durationMs;
            }

            // Worked example: a frame rate of "30" gives 30 / 1000 * 10 = 0.3, which
            // buildFramePositions treats as seconds, so frames are 300 ms apart.
            float normFps = Float.parseFloat(frameRate) / 1000f * 10;
            framePositions = buildFramePositions(startTime, normFps);
            previewWidth = previewSize[0];
            previewHeight = previewSize[1];
            // Stopping only dismisses the dialog and sets the flag; the loop checks it before each
            // time, so the frame already being decoded still finishes.
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                    cancelled = true;
                }
            });
            // The bar's maximum is the number of candidate times, not the number that will decode.
            progressBar.setMax(framePositions.size());
            countView.setText(framePositions.size() + "");
        }

        @Override
        protected Void doInBackground(String... params) {
            try{
                for (int i = 0; i < framePositions.size(); i++) {
                    if (cancelled) {
                        break;
                    }
                    // Unboxes the stored Long before widening to float for the microsecond
                    // conversion and the start-time comparison.
                    float currentMs = (float) (long) framePositions.get(i);
                    try {
                        // Milliseconds become microseconds for the retriever, and frames are asked
                        // at half the preview size; e.g. a 1080 x 608 preview asks for 540 x 304,
                        // since the int cast binds before the division.
                        Bitmap frame = metadataRetriever.getScaledFrameAtTime((long) (currentMs * 1000), FFmpegMediaMetadataRetriever.OPTION_CLOSEST, (int) previewWidth / 2, (int) previewHeight / 2);
                        if (frame != null) {
                            loadedCount++;
                            if (startTime == currentMs) {
                                // Records the index the frame of the playback start gets among
                                // the loaded frames, so the picker can open on that frame.
                                selectedIndex = frameBitmaps.size();
                            }
                            // Any rotation tag other than "0" is applied so the picker shows the
                            // frame upright, as it plays.
                            if(!rotation.equals("0")){
                                Bitmap rotatedBitmap = rotateBitmap(frame, Float.parseFloat(rotation));
                                frameBitmaps.add(rotatedBitmap);
                                // Each bitmap is added together with its time, so the two lists
                                // stay index-aligned even when some times give no frame.
                                frameTimes.add(framePositions.get(i));
                            }else{
                                frameBitmaps.add(frame);
                                frameTimes.add(framePositions.get(i));
                            }
                            progressBar.setProgress(loadedCount);
                            ExtractBGFromVideo.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (cancelled) return;
                                    countView.setText(loadedCount + "");
                                }
                            });
                        }
                    } catch (OutOfMemoryError oom) {
                        oom.printStackTrace();
                        ErrorReporter crashReport = new ErrorReporter();
                        crashReport.logError(oom, "Exception");
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
                ErrorReporter crashReport = new ErrorReporter();
                crashReport.logError(e, "Exception");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // After a stop the picker is not shown and the partial results are dropped.
            if (cancelled) {
                if (framePositions != null) {
                    framePositions.clear();
                    framePositions = null;
                }
                if (frameBitmaps != null) {
                    frameBitmaps.clear();
                    frameBitmaps = null;
                }
                return;
            }

            if (frameBitmaps != null) {
                if (frameBitmaps.size() > 0) {
                    // Falling back to page 0 keeps setCurrentItem and updateDots within the list.
                    if (selectedIndex < frameBitmaps.size()) {
                        showFramePicker(selectedIndex, frameTimes);
                    } else {
                        showFramePicker(0, frameTimes);
                    }
                } else {
                    showNoFramesDialog();
                }
            } else {
                showNoFramesDialog();
            }
        }
    }

    // Up to five positions before the start time, the start time itself and up to five after it,
    // spaced by the given gap in seconds and kept within the video duration.
    private ArrayList buildFramePositions(long startTime, float gap) {
        ArrayList positions = new ArrayList<>();

        long tempEndTimeMilli = startTime;
        long tempStartTimeMilli = startTime;
        // Worked example with startTime 1000, gap 0.3 and duration 10000: before-steps give 700,
        // 400 and 100, then -200 and -500, which are skipped; after-steps give 1300 to 2500, so
        // nine times in all.
        float gapInMilli = gap * 1000;
        int endTimeMilli = (int) Float.parseFloat(duration);
        Log.i("posArr", startTime + ".." + gap + ".." + gapInMilli + ".." + endTimeMilli);

        for (int i = 0; i <= 10; i++) {
            if (i < 5) {
                // The running value keeps falling once it is negative, so every later before-step
                // is skipped as well.
                tempEndTimeMilli = (long) (tempEndTimeMilli - gapInMilli);
                if (tempEndTimeMilli >= 0l) {
                    positions.add(tempEndTimeMilli);
                }
            }
            if (i == 5) {
                positions.add(startTime);
                tempEndTimeMilli = startTime;
                tempStartTimeMilli = startTime;
            }
            if (i > 5) {
                tempStartTimeMilli = (long) (tempStartTimeMilli + gapInMilli);
                // Times past the duration are dropped; the running value keeps growing, so once
                // one is out all later ones are too.
                if (tempStartTimeMilli <= endTimeMilli) {
                    positions.add(tempStartTimeMilli);
                    tempEndTimeMilli = tempStartTimeMilli;
                }
            }
        }

        // Before-steps are added nearest first, so sorting puts every time in ascending order to
        // match the pager's left-to-right pages.
        Collections.sort(positions);

        return positions;
    }

    private void startFrameThread() {
        // Starts the thread only once; later calls find it alive and reuse frameHandler. getLooper
        // waits until the new thread has its looper.
        if (frameThread != null && !frameThread.isAlive()) {
            frameThread.start();
            frameHandler = new Handler(frameThread.getLooper());
        }
    }

    /**
     * Builds a non-cancelable dialog with a pager over frameBitmaps opened at selectedIndex; times
     * is the list aligned with frameBitmaps and is indexed by the current page when Select is
     * pressed.
     */
    private void showFramePicker(int selectedIndex, ArrayList times) {
        startFrameThread();

        final AlertDialog alert = new AlertDialog.Builder(ExtractBGFromVideo.this).create();
        alert.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.frame_preview_alert_dialog, null);

        LinearLayout mediaPreviewLayout = (LinearLayout) alertLayout.findViewById(R.id.media_preview);
        LinearLayout sliderDots = (LinearLayout) alertLayout.findViewById(R.id.sliderDots);
        Button cancelButton = (Button) alertLayout.findViewById(R.id.cancel_button);
        Button selectButton = (Button) alertLayout.findViewById(R.id.select_button);
        TextView titleText = (TextView) alertLayout.findViewById(R.id.title);
        framePager = (DetailViewPager) alertLayout.findViewById(R.id.pager);

        titleText.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        selectButton.setTypeface(typeface);

        // The preview box takes the fitted preview size, and the half-size frames are shown inside
        // it.
        mediaPreviewLayout.getLayoutParams().width = (int) previewSize[0];
        mediaPreviewLayout.getLayoutParams().height = (int) previewSize[1];
        mediaPreviewLayout.requestLayout();

        frameAdapter = new FrameAdapter(ExtractBGFromVideo.this);
        framePager.setAnimationEnabled(true);
        framePager.setFadeEnabled(true);
        framePager.setFadeFactor(0.6f);
        framePager.setAdapter(frameAdapter);
        framePager.setCurrentItem(selectedIndex);

        updateDots(selectedIndex, sliderDots);

        // The title shows the raw metadata width and height, not the size of the preview frames.
        titleText.setText(getResources().getString(R.string.choose_saved_frame) + " (" + videoWidth + "*" + videoHeight + ")");

        framePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position, sliderDots);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        alert.setView(alertLayout);

        // Cancel clears the shared lists so the next tap starts from nothing; the alert is
        // dismissed last.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (framePositions != null) {
                    framePositions.clear();
                    framePositions = null;
                }
                if (times != null) {
                    times.clear();
                }
                if (frameAdapter != null) {
                    frameAdapter = null;
                }
                if (framePager != null) {
                    framePager = null;
                }
                if (frameBitmaps != null) {
                    frameBitmaps.clear();
                    frameBitmaps = null;
                }
                alert.dismiss();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // The full-size decode runs on frameThread, and the alert is already dismissed, so
                // its buttons are gone before the decode starts.
                frameHandler.post(() ->  {
                    // The page index maps to the same index in times because both lists were
                    // filled together; the millisecond value is multiplied by 1000 for the
                    // retriever's microseconds.
                    Long selectedTime = (Long) times.get(framePager.getCurrentItem());
                    extractedBitmap = metadataRetriever.getFrameAtTime(selectedTime * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                    if(!rotation.equals("0")) {
                        extractedBitmap = rotateBitmap(extractedBitmap, Float.parseFloat(rotation));
                    }
                    // Saving builds and shows a dialog, so it is handed back to the UI thread.
                    runOnUiThread(() -> saveAndOpenEditor(extractedBitmap));
                });
            }
        });

        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Shows a non-cancelable wait dialog, writes the bitmap to a file on a plain thread and lets
     * the dialog's dismissal drive the next screen.
     */
    private void saveAndOpenEditor(Bitmap bitmap) {
        String loadingText = getResources().getString(R.string.please_wait);

        loadingDialog = new Dialog(ExtractBGFromVideo.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.processing_dialog);
        TextView loadingTxtView = (TextView) loadingDialog.findViewById(R.id.progress_text);

        loadingTxtView.setText(loadingText);

        // apply typeface
        loadingTxtView.setTypeface(typeface);

        loadingDialog.setCancelable(false);
        loadingDialog.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Every save uses the name Photo_temp.jpg through BitmapSaver; photoUri is set
                    // before writing so the dismiss handler can read it.
                    File imagePath = BitmapSaver.createFile(ExtractBGFromVideo.this, "Photo_temp.jpg", new ErrorReporter());
                    photoUri = Uri.fromFile(imagePath);
                    try (FileOutputStream fos = new FileOutputStream(imagePath)) {
                        // Writes PNG data, which is lossless, so the quality argument of 90 has no
                        // effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.flush();
                    } catch (Exception e) {
                        ErrorReporter crashReport = new ErrorReporter();
                        crashReport.logError(e, "Exception");
                    }
                    // The pause keeps the wait dialog up for at least one second after the write.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter crashReport = new ErrorReporter();
                    crashReport.logError(e, "Exception");
                }
                // Reached whether or not saving succeeded, so the dismiss handler still runs; if
                // createFile throws, photoUri keeps its earlier value, which is null on the first
                // save.
                loadingDialog.dismiss();
            }
        }).start();

        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Request code 5 is matched in onActivityResult, which passes the crop result on
                // to EraserActivity.
                if (comingActivity.equals("main")) {
                    Intent cropIntent = new Intent(ExtractBGFromVideo.this, CropActivity.class);
                    cropIntent.setData(photoUri);
                    startActivityForResult(cropIntent, 5);
                } else {
                    Intent resultIntent = new Intent(ExtractBGFromVideo.this, AddBackgroundActivity.class);
                    resultIntent.setData(photoUri);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Shown when the task ends with a null or empty frame list, that is, when no time around the
     * playback position decoded.
     */
    private void showNoFramesDialog() {
        final Dialog noFramesDialog = new Dialog(ExtractBGFromVideo.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        noFramesDialog.setContentView(R.layout.video_no_sub_save_dialog);
        noFramesDialog.setCancelable(false);
        TextView title = (TextView) noFramesDialog.findViewById(R.id.heading);
        TextView question = (TextView) noFramesDialog.findViewById(R.id.question);
        title.setTypeface(typeface);
        question.setTypeface(typeface);
        Button ok = (Button) noFramesDialog.findViewById(R.id.button_ok);
        ok.setTypeface(typeface);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noFramesDialog.dismiss();
            }
        });
        noFramesDialog.getWindow().getAttributes().windowAnimations = R.style.DialogNoAnimation;
        noFramesDialog.show();
    }

    /**
     * Worked example: with an accepted tap at 10000 ms, a tap at 11000 ms is refused and leaves
     * lastClickTime unchanged, while a tap at 11600 ms is accepted.
     */
    private boolean isClickAllowed() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < 1500) {
            return false;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * Must run after setContentView because it binds views, and before the metadata reads in
     * onCreate, which use the retriever created here.
     */
    private void init() {
        typeface = Typeface.createFromAsset(getAssets(),"Roboto_Medium.ttf");
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        playerView = findViewById(R.id.playerView);
        actionLayout = (RelativeLayout) findViewById(R.id.actionLayout);
        closeButton = (ImageButton) findViewById(R.id.close_button);
        titleView = (TextView) findViewById(R.id.heading);
        actionLayout.setOnClickListener(pickClickListener);
        metadataRetriever = new FFmpegMediaMetadataRetriever();
        titleView.setTypeface(typeface, Typeface.BOLD);
        TextView choosePhotoLink = (TextView) findViewById(R.id.click_to_choose_photo);
        choosePhotoLink.setTypeface(typeface);
        playbackTracker = new VideoPlayerManager(this);
    }

    /**
     * Rotates about the centre; createBitmap sizes the result to the rotated bounds, so 90 degrees
     * turns a 640 x 360 frame into 360 x 640, and the true filter flag smooths resampling.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        // Set the rotation
        matrix.postRotate(angle, source.getWidth() / 2f, source.getHeight() / 2f);
        // Create a rotated bitmap from the source
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop request from saveAndOpenEditor is followed; its result Uri goes to the
        // eraser screen, which opens on top of this one.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            Intent eraserIntent = new Intent(ExtractBGFromVideo.this, EraserActivity.class);
            eraserIntent.setData(data.getData());
            startActivity(eraserIntent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the frames and releases the player on top of the default back handling.
        doMemClear();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.window_bg));
        int buildVersion = Build.VERSION.SDK_INT;
        // VANILLA_ICE_CREAM is API 35; there the layout draws behind the bars with dark bar icons
        // and takes padding from insets, while earlier versions go full screen with no title.
        if (buildVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Status & nav bars ko app ke hisaab se chhodo
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.window_bg));

            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_extract_video_frames);

        init();

        if (buildVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View root = findViewById(R.id.main);

            // Fixed padding of 24 dp on top and 16 dp below stays until applyInsets sees both
            // bars.
            int basePadding = DensityUtils.dpToPx(this, 24);

            root.setPadding(0, basePadding,0, DensityUtils.dpToPx(this, 16));

            ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
                return applyInsets(v, insets);
            });

            ViewCompat.requestApplyInsets(root);
        }

        try {
            // Any failure from here on, including a missing width or height that makes parseInt
            // throw, shows the error toast and finishes.
            videoPath = BitmapLoader.getPathFromUri(this, getIntent().getData(), new ErrorReporter());
            comingActivity = getIntent().getStringExtra("comingActivity");
            // get video width, height, frame rate, duration & rotation
            metadataRetriever.setDataSource(videoPath);
            videoWidth = metadataRetriever.extractMetadata(
                    FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeight = metadataRetriever.extractMetadata(
                    FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            frameRate = metadataRetriever.extractMetadata(
                    FFmpegMediaMetadataRetriever.METADATA_KEY_FRAMERATE);
            duration = metadataRetriever.extractMetadata(
                    FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION);
            rotation = metadataRetriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A video without the rotate tag is upright.
            if (rotation == null) {
                rotation = "0";
            }
            Size displaySize = BitmapUtils.getScreenSize(this);
            int screenHeight = displaySize.getHeight();
            displayWidth = displaySize.getWidth();
            // Example, taking 50 dp as 150 px and 150 dp as 450 px: a 2000 px tall screen gives a
            // player box 1850 px tall and a preview box at most 1800 - 450 = 1350 px tall.
            displayHeight = screenHeight - DensityUtils.dpToPx(this, 50);
            previewMaxWidth = displayWidth;
            previewMaxHeight = (int) (screenHeight * 0.9f) - DensityUtils.dpToPx(this, 150);
            videoWidthPx = Integer.parseInt(videoWidth);
            videoHeightPx = Integer.parseInt(videoHeight);
            this.displaySize = BitmapLoader.calculateFitSize(videoWidthPx, videoHeightPx, displayWidth, displayHeight, new ErrorReporter());
            previewSize = BitmapLoader.calculateFitSize(videoWidthPx, videoHeightPx, previewMaxWidth, previewMaxHeight, new ErrorReporter());
            playerWidth = this.displaySize[0];
            playerHeight = this.displaySize[1];
            playerView.setMinimumWidth((int) playerWidth);
            playerView.setMinimumHeight((int) playerHeight);
        } catch (Exception | Error e) {
            ErrorReporter crashReport = new ErrorReporter();
            crashReport.logError(e, "Exception");
            Toast.makeText(this, getResources().getString(R.string.video_error), Toast.LENGTH_SHORT).show();
            // finish does not stop onCreate, so the close button listener below is still attached.
            finish();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMemClear();
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        doMemClear();
        // Releases the native retriever opened in onCreate; the frame thread is stopped last.
        metadataRetriever.release();
        super.onDestroy();
        stopFrameThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is released on every pause and started again in onResume with the same path.
        playbackTracker.releaseAndSavePosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, so playback starts when the screen first shows.
        playbackTracker.play(this, playerView, videoPath);
    }

    /**
     * Pads the root by the system bar insets only when both top and bottom are non-zero, so the
     * fixed padding from onCreate stays otherwise; the insets are returned unchanged for the child
     * views.
     */
    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int top = bars.top;
        int bottom = bars.bottom;

        if (top > 0 && bottom > 0) {
            view.setPadding(bars.left, top, bars.right, bottom);
        }
        return insets;
    }
}
