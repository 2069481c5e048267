/*
 * Builds and themes a video-only, single-selection MediaPicker in the constructor, puts its view
 * into the host PickerView, and reacts to the picker's callbacks. When media is chosen, the first
 * Uri gets a read grant and is checked for a video track with MediaMetadataRetriever. It is then
 * opened in ExtractBGFromVideo, either directly when comingFrom is "main" or for result with
 * request code 9082. handleResult turns that result into an OK result for the host and finishes
 * the host. Context, view and activity are weak references to the one object given to the Builder,
 * which must be an Activity that implements PickerView.
 */
package com.dalsarix.video_picker;

import com.dalsarix.cutpasteframes.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.common.ErrorReporter;

import com.dalsarix.cutpasteframes.AddBackgroundActivity;
import com.dalsarix.video.ExtractBGFromVideo;

import mediapicker.MediaPicker;
import mediapicker.MediaPickerOptions;

import pickermodel.AspectRatio;
import pickermodel.SelectionConfig;

import pickertheme.PickerTheme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import picker.PickerController;
import picker.PickerView;

public class VideoPicker implements PickerController, MediaPicker.Listener {

    private MediaPicker mediaPicker;
    /**
     * Weak references, so the picker does not keep a destroyed activity alive. onDestroy clears
     * the activity and view references.
     */
    private WeakReference<PickerView> pickerViewRef = null;
    /**
     * Always -1 here and passed unchanged to setSelectedPosition.
     */
    private int selectedPosition = -1;
    private int maxSelection = 1;
    /**
     * The value "main" makes openVideo start the next screen without waiting for a result. Any
     * other value requests a result.
     */
    private String comingFrom = "";
    private WeakReference<Context> contextRef = null;
    private WeakReference<Activity> activityRef = null;

    /**
     * Checks run in order: a null context, then a context that is not a PickerView, then one that
     * is not an Activity, each throws before any picker is built. A plain Activity that does not
     * implement PickerView fails at the second check.
     */
    public VideoPicker(Builder builder) {
        if (builder.context == null) {
            throw new RuntimeException("Context Cannot Be Null");
        } else {
            contextRef = new WeakReference<>(builder.context);
        }

        maxSelection = builder.maxSelection;

        comingFrom = builder.comingFrom;

        if (builder.context instanceof PickerView) {
            pickerViewRef = new WeakReference<>((PickerView) builder.context);
        } else {
            throw new RuntimeException("MediaPickerView can not be null");
        }

        if (builder.context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) builder.context);
        } else {
            throw new RuntimeException("Context should be an Activity");
        }

        // The builder still holds a strong reference to the context, so this is non-null during
        // construction.
        if (contextRef.get() != null) {
            String[] VIDEO_FORMATES = {"mp4", "m4v", "mov", "MOV", "quicktime"};

            // Most of the named text colors below resolve to the same title_txt_color resource.
            int theme_color = ContextCompat.getColor(contextRef.get(), R.color.background_color);
            int app_bar_color = ContextCompat.getColor(contextRef.get(), R.color.app_bar_color);
            int NOT_SELECTED_DURATION_TXT_COLOR = ContextCompat.getColor(contextRef.get(), R.color.title_txt_color);
            int THUMBNAIL_ALBUM_TXT_COLOR = ContextCompat.getColor(contextRef.get(), R.color.title_txt_color);
            int EMPTY_VIEW_TXT_COLOR = ContextCompat.getColor(contextRef.get(), R.color.title_txt_color);
            int BACK_DIALOG_COLOR = ContextCompat.getColor(contextRef.get(), R.color.title_txt_color);
            int TITLE_TXT_COLOR = ContextCompat.getColor(contextRef.get(), R.color.title_txt_color);
            ContextCompat.getColor(contextRef.get(), R.color.title_txt_color);

            // set up the theme
            Bitmap IMAGE_BACKdwn = BitmapFactory.decodeResource(contextRef.get().getResources(),
                    R.drawable.green_color_btn);
            Bitmap previewImageSelect = BitmapFactory.decodeResource(contextRef.get().getResources(),
                    R.drawable.media_picker_uncheck_circle_filled);

            // Five separate theme builders are created and later passed to the album, preview,
            // all-album, thumbnail and video theme setters.
            PickerTheme.Builder mediapickerTheme = PickerTheme.builder(contextRef.get())
                    .setShadowEnabled(false)
                    .setTextColors(THUMBNAIL_ALBUM_TXT_COLOR, THUMBNAIL_ALBUM_TXT_COLOR)
                    .setBackgroundColors(theme_color, theme_color)
                    .setTextSize(14)
                    .setStroke(TITLE_TXT_COLOR, TITLE_TXT_COLOR, 2)
                    .setFont("Eras_Demi_ITC.ttf")
                    .setTextGravity(Gravity.CENTER)

                    .setTitleMaxLines(2)
                    .setSubtitleMaxLines(2)

                    .setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingImage("loading", 50, 50)
                    .setErrorImage("img_error")
                    ;

            PickerTheme.Builder previewtheme = PickerTheme.builder(contextRef.get())
                    /*---Thumbnail Album properties--*/
                    .setShadowEnabled(false)
                    .setTextColors(THUMBNAIL_ALBUM_TXT_COLOR, THUMBNAIL_ALBUM_TXT_COLOR)
                    .setBackgroundColors(theme_color, theme_color)
                    .setTextSize(12)
                    .setFont("Eras_Demi_ITC.ttf")
                    .setTextGravity(Gravity.CENTER)
                    .setStroke(TITLE_TXT_COLOR, TITLE_TXT_COLOR, 2)
                    .setTitleMaxLines(2)
                    .setSubtitleMaxLines(2)
                    .setLoadingImage("loading", 50, 50)
                    .setErrorImage("img_error")
                    .setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setSelectionOverlayEnabled(false)

                    /*-----When selected image to add view------*/
                    .setSelectionIcon(30, 30, 5, IMAGE_BACKdwn, 13, 13)
                    ;

            PickerTheme.Builder thumbnailTheme = PickerTheme.builder(contextRef.get())
                    /*---Thumbnail properties--*/
                    .setShadowEnabled(false)
                    .setCornerRadius(5)
                    .setTitleMaxLines(1)
                    .setBackgroundColors(app_bar_color, app_bar_color)
                    .setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setSelectionOverlayEnabled(true)
                    .setSelectionIcon(18, 18, 2, previewImageSelect, 11, -1)
                    .setLoadingImage("loading", 50, 50)
                    .setStroke(TITLE_TXT_COLOR, TITLE_TXT_COLOR, 2)
                    .setTitleMaxLines(2)
                    .setSubtitleMaxLines(2)
                    .setErrorImage("img_error")
                    .setTextGravity(Gravity.CENTER);

            PickerTheme.Builder allAlbumTheme = PickerTheme.builder(contextRef.get())
                    /*---Empty view properties--*/
                    .setBackgroundColors(app_bar_color, app_bar_color)
                    .setTextColors(EMPTY_VIEW_TXT_COLOR, EMPTY_VIEW_TXT_COLOR)
                    .setFont("Eras_Demi_ITC.ttf")
                    .setTextGravity(Gravity.CENTER_VERTICAL)
                    .setTextSize(15)

                    /*---Selection properties--*/
                    .setCheckIcons(true, "check", "uncheck", 20, 20, 5, 15)
                    ;

            PickerTheme.Builder videoTheme = PickerTheme.builder(contextRef.get())
                    /*---Thumbnail properties--*/
                    .setCornerRadius(0)
                    .setScaleType(ImageView.ScaleType.FIT_XY)
                    .setSelectionOverlayEnabled(true)
                    .setErrorImage("img_error");

            // Limits the picker to the video formats above, single selection and a duration label
            // per item, with the camera off. maxSelection comes from the builder, and the activity
            // sets it to 1.
            mediaPicker = MediaPickerOptions.with(contextRef.get(), this)
                    .setMediaType(MediaPickerOptions.MediaType.VIDEO)
                    .setThemeColor(theme_color)
                    .setAppBarColor(app_bar_color)
                    .setToolbarIcons("ic_back", "ic_done", 25, 25, 5)
                    .setTitleFont("Eras_Demi_ITC.ttf")
                    /*---Switch Case layout properties-*/
                    .setSwitchLayoutEnabled(true)
                    .setTitleTextSize(20)
                    .setTitleTextColor(EMPTY_VIEW_TXT_COLOR)
                    .setBottomBarColor(app_bar_color)
                    .setBottomBarTextColor(NOT_SELECTED_DURATION_TXT_COLOR)
                    .setDoneIcon("ic_done")

                    .setCountFormat(MediaPickerOptions.CountFormat.SELECTED_NUMBER_OUT_OF_MAX_ALLOWED)

                    /*---Thumbnails toggle setting-*/
                    .setAlbumTheme(mediapickerTheme)
                    .setPreviewTheme(previewtheme)
                    .setAllAlbumTheme(allAlbumTheme)
                    .setThumbnailTheme(thumbnailTheme)
                    .setVideoTheme(videoTheme)

                    /*---Back press dialog properties-*/
                    .setDialogColor(BACK_DIALOG_COLOR)

                    /*---IMAGE properties-*/
                    .setLabelEnabled(true)
                    .setMaxSelection(maxSelection)
                    .setLabelType(MediaPickerOptions.LabelType.DURATION)
                    .setFormats(VIDEO_FORMATES)
                    .setSelectedPosition(selectedPosition)

                    /*---title top header*/
                    .setTitleGravity(Gravity.CENTER)
                    .setAlbumGrid(2, new AspectRatio(1f, 1f))
                    .setMediaGrid(3, new AspectRatio(1f, 1f))
                    .setPreviewSpanCount(3)

                    /*---range of selection properties-*/
                    .setPortraitSpanCount(3)
                    .setLandscapeSpanCount(2)
                    .setTitleGravity(Gravity.CENTER)

                    .setFolderSpanCount(2)

                    .setCameraEnabled(false)

                    .setPreviewScaleType(ImageView.ScaleType.CENTER_CROP)

                    /*---SINGLE selection properties--*/
                    .setSelectionMode(SelectionConfig.SelectionMode.SINGLE, false)

                    .setCounterStyle(false, "Eras_Demi_ITC.ttf")
                    .build();

            // init has to run before display; display returns the root view that is handed to the
            // host for placement.
            mediaPicker.init();
            /*---get the root layout of the media picker--*/
            View view = mediaPicker.display();

            if (pickerViewRef.get() != null) {
                pickerViewRef.get().setDisplayMediaPickerView(view);
            }
        }
    }

    /**
     * Does nothing when either the context or the activity has been released. A file without a
     * video track shows an error that does not finish the host, so the user can pick again.
     */
    private void openVideo(Uri uri) {
        if (contextRef.get() != null && activityRef.get() != null) {
            if (hasVideo(uri)) {
                Intent mIntent = new Intent(contextRef.get(), ExtractBGFromVideo.class);
                mIntent.setData(uri);
                mIntent.putExtra("comingActivity", comingFrom);

                if (comingFrom.equals("main")) {
                    activityRef.get().startActivity(mIntent);
                } else {
                    // Request code 9082 is the only code handleResult acts on.
                    activityRef.get().startActivityForResult(mIntent, 9082);
                }
            } else {
                if (pickerViewRef.get() != null) {
                    String error_txt = contextRef.get().getResources().getString(R.string.error_txt);
                    pickerViewRef.get().showErrorDialog(error_txt, false);
                }
            }
        }
    }

    /**
     * True only when the metadata key for a video track reads "yes", so a missing value gives
     * false. Errors as well as exceptions from setDataSource are caught and give false. release
     * runs in finally with its own catch, so a failing release cannot replace the result.
     */
    private boolean hasVideo(Uri videoUri) {
        boolean hasVideo;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(contextRef.get(), videoUri);
            String hasVideoStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            Log.i("hasVideo", "" + hasVideoStr);
            hasVideo = hasVideoStr != null && hasVideoStr.equals("yes");
        } catch (Exception | Error e) {
            new ErrorReporter().logError(e, "Exception");
            hasVideo = false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                new ErrorReporter().logError(e, "Exception");
            }
        }
        return hasVideo;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public void back() {
        if (mediaPicker != null) {
            mediaPicker.onBackPressed();
        }
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 9082 is handled; anything else is ignored. The returned
        // Uri is wrapped in an intent addressed to AddBackgroundActivity, set as the host's OK
        // result, and the host is then finished.
        if (resultCode == Activity.RESULT_OK && requestCode == 9082) {
            Intent resultIntent = new Intent(contextRef.get(), AddBackgroundActivity.class);
            resultIntent.setData(data.getData());
            activityRef.get().setResult(Activity.RESULT_OK, resultIntent);
            activityRef.get().finish();
        }
    }

    @Override
    public void onSelectionChanged(Uri uri, boolean state) {

    }

    @Override
    public void onMediaSelected(ArrayList<Uri> arrayList) {
        // Only the first Uri is used, and an empty list does nothing.
        if (contextRef.get() != null) {
            if (arrayList.size() > 0) {
                Uri uri = arrayList.get(0);

                // Grants read access on the chosen Uri to this app's own package before the Uri is
                // read or passed to the next screen.
                activityRef.get().getApplicationContext().grantUriPermission(activityRef.get().getPackageName(),
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);

                openVideo(uri);
            }
        }
    }

    @Override
    public void onCancelled() {
    }

    /**
     * The picker's own back request closes the host through goBack.
     */
    @Override
    public void onBackRequested() {
        if (pickerViewRef.get() != null) {
            pickerViewRef.get().goBack();
        }
    }

    @Override
    public void onItemChecked(int Position) {
    }

    @Override
    public void onItemUnchecked(int Position) {
    }

    /**
     * Clears and nulls the activity and view references; the context reference is kept.
     */
    @Override
    public void onDestroy() {
        if (activityRef.get() != null) {
            activityRef.clear();
            activityRef = null;
        }

        if (pickerViewRef.get() != null) {
            pickerViewRef.clear();
            pickerViewRef = null;
        }
    }

    /**
     * Collects the options for VideoPicker, with a default of maxSelection 1 and an empty
     * comingFrom.
     */
    public static final class Builder {

        private final Context context;
        private int maxSelection = 1;
        private String comingFrom = "";

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * The constructor does all picker setup and adds the view to the host immediately, so
         * build must be called after the host's layout is inflated.
         */
        public VideoPicker build() {
            return new VideoPicker(this);
        }

        public Builder setComingFrom(String comingFrom) {
            this.comingFrom = comingFrom;
            return this;
        }

        public Builder setMaxSelection(int maxSelection) {
            this.maxSelection = maxSelection;
            return this;
        }
    }
}
