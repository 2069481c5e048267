/*
 * Lets the user soften the edges of the cut-out prepared by EraserActivity with a blur slider,
 * then save it either as a PNG of the masked cut-out as is or as a JPG over white, and continue to
 * sharing or to adding a background. Feathering blurs the cut-out's alpha, derives an
 * inward-shrunk and an outward-grown copy of that blur, and clips the loaded photo by both in
 * turn. Saving runs on a worker thread behind a non-cancelable progress dialog; the save methods
 * set saved, outputUri and saveResult, and the dialog's dismiss listener reads them to pick the
 * next screen, an error report or a prompt that reopens the size choices. Size choices come from
 * two dialogs whose per-option flags are reset each time Done opens the first one. State is shared
 * through static fields of this class and of EraserActivity.
 */
package com.dalsarix.cutpasteframes;

import util.BitmapLoader;
import util.BitmapSaver;
import util.DensityUtils;

import callbacks.AdCallback;

import app.ads.AdPlacement;
import app.common.BitmapUtils;
import app.common.ErrorReporter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Implements AdCallback's onShareReady and openPremium, and passes itself to the ad manager as
 * that callback; as the click listener it handles Done and Go back.
 */
public class FeatherActivity extends AppCompatActivity implements View.OnClickListener, AdCallback  {

    /**
     * sourceBitmap holds the photo loaded at EraserActivity's image size and supplies the pixels
     * that feathering clips; overlayBitmap holds a copy of captureLayout taken when the JPG route
     * is chosen.
     */
    private Bitmap sourceBitmap, overlayBitmap = null;
    private ImageView backgroundView, resultView;
    private RelativeLayout rootLayout;
    private SeekBar blurSeekBar;
    /**
     * Made visible only while its drawing cache is copied into overlayBitmap, then hidden again.
     */
    LinearLayout captureLayout;

    Typeface typeface;
    /**
     * maxHeight is the screen height less 105dp and bounds the background texture together with
     * screenWidth.
     */
    private int maxHeight, screenWidth;
    /**
     * Each flag enables one option of the size dialog and is cleared when that option is picked,
     * so the option shows greyed out if the size dialog reopens after a failed save;
     * showSourceDialog sets all three back to true. captureEnabled also gates the smaller-size
     * retry in both save methods.
     */
    private boolean originalEnabled, reducedEnabled, captureEnabled;
    /**
     * Selects the PNG or JPG save path, the file extension and the progress message, and is passed
     * to the share screen as the "showTbg" extra.
     */
    private boolean usePng = true;
    /**
     * Written by the save methods on the worker thread and read by the progress dialog's dismiss
     * listener.
     */
    private boolean saved = false;
    /**
     * False only after the first option of the source dialog, in which case a successful save
     * opens AddBackgroundActivity instead of the ad and share screen.
     */
    private boolean shareMode = true;
    private long lastClickTime = 0;
    /**
     * Static so other screens can reach the current cut-out; the save methods replace it with the
     * masked image and then rebuild it from EraserActivity.resultBitmap in their finally blocks.
     */
    public static Bitmap resultBitmap;
    /**
     * Longest side requested by the latest save attempt; onCreate starts it at the screen width.
     */
    public static int targetSize;

    /**
     * Stays null when the application object is not a CutPasteApplication; ads and the premium
     * check are then skipped.
     */
    private CutPasteApplication application;
    private ActivityResultLauncher<Intent> premiumLauncher;

    // Edge-to-edge handling, registered only on API 35+
    private static WindowInsetsCompat applyInsetsPadding(View view, WindowInsetsCompat insets) {
        // systemBars covers the status and navigation bars together, so top and bottom come from
        // one Insets value.
        Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Apply insets as padding only when both top and bottom insets are present
        int topInset = systemBarsInsets.top;
        int bottomInset = systemBarsInsets.bottom;
        // When either inset is zero, the padding set in onCreate (24dp top, 16dp bottom) is left
        // in place.
        if (topInset > 0 && bottomInset > 0) {
            view.setPadding(systemBarsInsets.left, topInset, systemBarsInsets.right, bottomInset);
        }

        // Returning the insets unconsumed lets dispatch continue to the view's children.
        return insets;
    }

    /**
     * Any result other than RESULT_OK does nothing, leaving the user on this screen with the file
     * already saved.
     */
    private void onPremiumResult(ActivityResult result) {
        // RESULT_OK from the premium screen skips the ad and goes straight to sharing through
        // onShareReady.
        if (result.getResultCode() == RESULT_OK) {
            // Premium flow returned OK, continue to sharing
            onShareReady();
        }
    }

    /**
     * Uri of the latest save, null when saving did not produce one; read by the dismiss listener
     * and sent as the share intent's data.
     */
    private Uri outputUri;
    /**
     * Kept alongside outputUri so its path can be included in an error report when the uri is
     * null.
     */
    private BitmapSaver.SaveResult saveResult;

    /**
     * The share screen receives the saved image's uri as data and usePng so it knows which format
     * was written.
     */
    private void startShareActivity() {
        final Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(outputUri);
        intent.putExtra("showTbg", usePng);
        startActivity(intent);
    }

    /**
     * Reads the ad placement code with 0 as its default, and passes this activity as the callback
     * so the flow resumes in onShareReady or openPremium; without the application object it goes
     * straight to sharing.
     */
    private void showInterstitialAd() {
        if (application != null) {
            int placementCode = application.adConfig.readValue(AdPlacement.FEATHER_ACTIVITY_INTERSTITIAL, 0);
            application.adManager.showInterstitial(this, placementCode, this);
        } else {
            onShareReady();
        }
    }

    /**
     * Returns a copy of the photo whose edge alpha fades over roughly blur pixels, using bmp only
     * for its size and alpha shape; the pixels come from the sourceBitmap field. Any Exception or
     * OutOfMemoryError is logged and yields null.
     */
    private Bitmap featherBitmap(Bitmap bmp, int blur) {

        try {

            Bitmap resutlBitmap, tempBitmap;
            // Same size and config as the cut-out, so every layer below lines up pixel for pixel.
            resutlBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

            // Rescales the field itself to the cut-out's size; later calls then start from this
            // resized copy.
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, bmp.getWidth(),  bmp.getHeight(), false);

            Bitmap[] bitmaps = createFeatherMasks(bmp, blur);
            Canvas canvas0 = new Canvas();
            canvas0.setBitmap(resutlBitmap);
            Paint paint0 = new Paint();
            paint0.setAntiAlias(true);
            canvas0.drawBitmap(bitmaps[1], 0, 0, paint0);
            // With the expanded mask already drawn, SRC_IN keeps photo pixels only where that mask
            // has alpha, scaled by it.
            paint0.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas0.drawBitmap(sourceBitmap, 0, 0, paint0);

            tempBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
            Canvas canvas1 = new Canvas();
            canvas1.setBitmap(tempBitmap);
            Paint paint1 = new Paint();
            paint1.setAntiAlias(true);
            canvas1.drawBitmap(bitmaps[0], 0, 0, paint1);
            paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Second pass clips by the shrunk mask, so final alpha is photo alpha times both mask
            // alphas; a pixel near the edge with shrunk alpha 0.3 and expanded alpha 1.0 keeps 30%
            // of its opacity.
            canvas1.drawBitmap(resutlBitmap, 0, 0, paint1);

            // Both masks are full-size and only needed for this call, so they are freed before
            // returning.
            bitmaps[0].recycle();
            bitmaps[1].recycle();

            return tempBitmap;

        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            new ErrorReporter().logError(e, "Exception");
            return null;
        }
    }

    private void showSourceDialog() {
        // Reset on every opening so each size option can be used again in a new pass.
        originalEnabled = true;
        reducedEnabled = true;
        captureEnabled = true;
        shareMode = true;
        // Reuses the size-dialog layout; its three TextViews act here as original, PNG and JPG
        // choices.
        final Dialog dialog = new Dialog(FeatherActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog_size);
        TextView originalChoice = (TextView) dialog.findViewById(R.id.rbTopPhoto);
        originalChoice.setTypeface(typeface);
        originalChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Saves straight away at the longest side of the original image bounds; shareMode
                // false routes a successful save to AddBackgroundActivity.
                usePng = true;
                captureEnabled = false;
                shareMode = false;
                try {
                    BitmapFactory.Options opts = BitmapLoader.readBounds(FeatherActivity.this, EraserActivity.imageUri, new ErrorReporter());
                    // Null bounds mean the original image could not be read, so only a toast is
                    // shown and nothing is saved.
                    if (opts != null) {
                        startSaving(Math.max(opts.outWidth, opts.outHeight));
                    } else {
                        String errorMessage = getResources().getString(R.string.erCheck) + " " +  getResources().getString(R.string.original) + " " + getResources().getString(R.string.image);
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorReporter().logError(e, "Exception");
                }
            }
        });
        TextView pngChoice = (TextView) dialog.findViewById(R.id.rbEditedPhoto);
        pngChoice.setTypeface(typeface);
        pngChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showSizeDialog();
                // Set after the size dialog is shown but before any of its options can be tapped,
                // since both happen on the UI thread.
                usePng = true;
            }
        });
        TextView jpgChoice = (TextView) dialog.findViewById(R.id.rbFitToScreen);
        jpgChoice.setTypeface(typeface);
        jpgChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The layout must be visible for its drawing cache to render, and the cache is
                    // copied because disabling caching discards it.
                    captureLayout.setVisibility(View.VISIBLE);
                    captureLayout.setDrawingCacheEnabled(true);
                    overlayBitmap = Bitmap.createBitmap(captureLayout.getDrawingCache());
                    captureLayout.setDrawingCacheEnabled(false);
                    captureLayout.setVisibility(View.INVISIBLE);
                    dialog.dismiss();
                    showSizeDialog();
                    usePng = false;
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    new ErrorReporter().logError(e, "Exception");
                    Toast.makeText(getApplicationContext(), FeatherActivity.this.getResources().getString(R.string.memoryToSave), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DailogAnimation;
        dialog.show();
    }

    /**
     * Offers original, 60% and fit-to-screen sizes; for a 4000 x 3000 original, original passes
     * 4000 and the other two pass 2400 (the longer side of 2400 x 1800).
     */
    private void showSizeDialog() {

        try {
            // If the bounds cannot be read, the catch at the end logs the failure and no dialog
            // appears.
            BitmapFactory.Options opts = BitmapLoader.readBounds(FeatherActivity.this, EraserActivity.imageUri, new ErrorReporter());
            final int width = opts.outWidth;
            final int height = opts.outHeight;
            // Cast truncates, so 333 x 0.6 gives 199.
            final int reducedWidth = (int)(width * 0.6f);
            final int reducedHeight = (int)(height * 0.6f);
            final Dialog dialog = new Dialog(FeatherActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.share_dialog_size);
            TextView rbTophoto = (TextView) dialog.findViewById(R.id.rbTopPhoto);
            rbTophoto.setText(getResources().getString(R.string.originalSize) + "\n" + width + " x " + height);
            rbTophoto.setTypeface(typeface);
            // Enabled options get the dark style and a click listener; disabled ones are greyed
            // and have no listener, so taps on them are ignored.
            if (originalEnabled) {
                rbTophoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        startSaving((width <= height) ? height: width);
                        originalEnabled = false;
                    }
                });
                rbTophoto.setBackgroundColor(Color.parseColor("#2a2a2a"));
                rbTophoto.setTextColor(Color.WHITE);
            } else {
                rbTophoto.setBackgroundColor(Color.GRAY);
                rbTophoto.setTextColor(Color.parseColor("#3c000000"));
            }
            TextView rbEditedPhoto = (TextView) dialog.findViewById(R.id.rbEditedPhoto);
            rbEditedPhoto.setText(getResources().getString(R.string.reducedSize) + "\n" + reducedWidth + " x " + reducedHeight);
            rbEditedPhoto.setTypeface(typeface);
            if (reducedEnabled) {
                rbEditedPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        startSaving((reducedWidth <= reducedHeight) ? reducedHeight: reducedWidth);
                        reducedEnabled = false;
                    }
                });
                rbEditedPhoto.setBackgroundColor(Color.parseColor("#2a2a2a"));
                rbEditedPhoto.setTextColor(Color.WHITE);
            } else {
                rbEditedPhoto.setBackgroundColor(Color.GRAY);
                rbEditedPhoto.setTextColor(Color.parseColor("#3c000000"));
            }
            TextView rbFitToScreen = (TextView) dialog.findViewById(R.id.rbFitToScreen);
            rbFitToScreen.setText(getResources().getString(R.string.fitToScreen));
            rbFitToScreen.setTypeface(typeface);
            if (captureEnabled) {
                rbFitToScreen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Uses the same reduced size as the option above.
                        startSaving((reducedWidth <= reducedHeight) ? reducedHeight: reducedWidth);
                        captureEnabled = false;
                    }
                });
                rbFitToScreen.setBackgroundColor(Color.parseColor("#2a2a2a"));
                rbFitToScreen.setTextColor(Color.WHITE);
            } else {
                rbFitToScreen.setBackgroundColor(Color.GRAY);
                rbFitToScreen.setTextColor(Color.parseColor("#3c000000"));
            }
            dialog.getWindow().getAttributes().windowAnimations = R.style.DailogAnimation;
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter().logError(e, "Exception");
        }
    }

    /**
     * Shows a blocking progress dialog, saves on a worker thread at the given longest side, and
     * decides what comes next when that dialog is dismissed.
     */
    private void startSaving(final int size) {
        targetSize = size;
        saved = false;
        // PNG saves show the creatingPhoto message and JPG saves the collage3 message.
        final String message = usePng ? getResources().getString(R.string.creatingPhoto) : getResources().getString(R.string.collage3);
        final Dialog dialog = new Dialog(FeatherActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_dialog);
        TextView msgText = (TextView) dialog.findViewById(R.id.txtDialogueMessage);
        msgText.setText(message);
        msgText.setTypeface(typeface);
        // Not cancelable, so only the worker thread's dismiss calls close it and fire the listener
        // below.
        dialog.setCancelable(false);
        dialog.show();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // Name comes from the current time in milliseconds; the extension matches the
                    // chosen format.
                    String imageName = "Photo_" + System.currentTimeMillis();
                    imageName = usePng ? imageName + ".png" : imageName + ".jpg";
                    if (usePng) {
                        savePngImage(imageName, size);
                        dialog.dismiss();
                    } else {
                        saveJpgImage(imageName, size);
                        dialog.dismiss();
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorReporter().logError(e, "Exception");
                }
                // Reached after the catch too, so a thrown exception still closes the dialog and
                // runs the listener.
                dialog.dismiss();
            }
        });
        t.start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Order of checks: a successful share-mode save with a uri shows the ad; one
                // without a uri but with a saveResult opens the error report using its path.
                if (saved) {
                    if (shareMode) {
                        if (outputUri != null) {
                            showInterstitialAd();
                        } else if (saveResult != null) {
                            final String errorMessage = getResources().getString(R.string.erCheck) + " " + getResources().getString(R.string.original) + " " + getResources().getString(R.string.image) + ". " + getResources().getString(R.string.errorReason);
                            showErrorReport(errorMessage, saveResult.path);
                        }
                    } else {
                        // Non-share saves come from the original choice and continue to the
                        // background screen.
                        Intent i = new Intent(FeatherActivity.this, AddBackgroundActivity.class);
                        startActivity(i);
                    }
                } else if (shareMode){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FeatherActivity.this)
                            .setTitle(getResources().getString(R.string.error))
                            .setMessage(getResources().getString(R.string.replyQue3))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    showSizeDialog();
                                }
                            });
                    Dialog alertDialog = alertDialogBuilder.create();
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DailogAnimation;
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Saves a JPG of the cut-out, masked at backsize, over white. For non-premium users the
     * captured overlay is added in the bottom-right corner. If nothing was saved, the finally
     * block retries at 90% of the size, down to a size of 1.
     */
    private void saveJpgImage(String imageName, int backsize) {
        Log.i("texting", "In saveJPGImage " + backsize);
        Bitmap rawSolidBg = null, temp = null;
        try {
            try {
                // Reloads the photo for backsize; it is both the masking source and the frame
                // whose size the overlay must fit.
                Bitmap solidBg = BitmapLoader.loadScaledBitmap(FeatherActivity.this, EraserActivity.imageUri, backsize, new ErrorReporter());
                rawSolidBg = solidBg;

                float personWidth = solidBg.getWidth();
                float personHeight = solidBg.getHeight();
                float overlaymWidth = overlayBitmap.getWidth();
                float overlaymHeight = overlayBitmap.getHeight();
                // Aspect ratios of the overlay; for 1080 x 240, factorw is 4.5 and factorh about
                // 0.222.
                float factorw = overlaymWidth / overlaymHeight;
                float factorh = overlaymHeight / overlaymWidth;
                // Scales the cut-out to the reloaded photo and replaces it with the masked result.
                resultBitmap = Bitmap.createScaledBitmap(resultBitmap, solidBg.getWidth(), solidBg.getHeight(), true);
                resultBitmap = BitmapUtils.maskBitmap(solidBg, resultBitmap);
                solidBg.recycle();

                // Fits the overlay into the frame by width first, else by height; a 1080 x 240
                // overlay in an 800 x 600 frame becomes 800 x 177.
                if (overlaymWidth > personWidth) {
                    overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, (int) personWidth, (int) (personWidth * factorh), false);
                } else if (overlaymHeight > personHeight) {
                    overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, (int) (personHeight * factorw), (int) personHeight, false);
                }

                if (application != null) {
                    if (!application.isPremium()) {
                        temp = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
                        Canvas canvas = new Canvas(temp);
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(resultBitmap, 0f, 0f, null);
                        // Pins the overlay to the bottom-right corner; in the example above it
                        // lands at (0, 423).
                        canvas.drawBitmap(overlayBitmap, personWidth - overlayBitmap.getWidth(), personHeight - overlayBitmap.getHeight(), null);
                    } else {
                        temp = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
                        temp.eraseColor(Color.WHITE);
                        new Canvas(temp).drawBitmap(resultBitmap, 0f, 0f, null);
                    }
                } else {
                    temp = Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(), resultBitmap.getConfig());
                    Canvas canvas = new Canvas(temp);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(resultBitmap, 0f, 0f, null);
                }

                // Writes into the folder named by the folderName resource; temp is freed once
                // written.
                saveResult = BitmapSaver.saveBitmap(this, temp, imageName, getResources().getString(R.string.folderName), new ErrorReporter());
                outputUri = saveResult.uri;
                temp.recycle();
                if(outputUri != null) {
                    // Kept for a retry while nothing is saved.
                    overlayBitmap.recycle();
                    saved = true;
                }
            } catch(OutOfMemoryError e) {
                e.printStackTrace();
                new ErrorReporter().logError(e, "Exception");
                Log.i("texting", "In OutOfMemoryError " + e.getMessage());
            } finally {
                Log.i("texting", "In Finally");
                if (rawSolidBg != null) rawSolidBg.recycle();
                // Rebuilds resultBitmap from EraserActivity's cut-out, feathered again when the
                // slider is above zero, so the preview and any retry start from the unmasked image
                // rather than the masked one.
                if (blurSeekBar.getProgress() == 0) {
                    resultBitmap = EraserActivity.resultBitmap;
                } else {
                    resultBitmap = featherBitmap(EraserActivity.resultBitmap, blurSeekBar.getProgress());
                }
                // Retry at a smaller size if saving did not succeed, while 90% of it is still
                // at least 1
                if (!captureEnabled && !saved && backsize > 1) {
                    // Each attempt shrinks the size by 10% with truncation: 2400, 2160, 1944, 1749
                    // and so on.
                    int newSize = (int) (backsize * 0.9f);
                    saveJpgImage(imageName, newSize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter().logError(e, "Exception");
            outputUri = null;
        }
    }

    /**
     * Same flow as saveJpgImage, but the masked cut-out is saved as is, with no white fill and no
     * overlay.
     */
    private void savePngImage(String imageName, int backsize) {
        Log.i("texting", "In savePNGImage " + backsize);
        Bitmap solidBg = null;
        // Updated on every attempt, so after retries it holds the size that was last tried.
        targetSize = backsize;
        try {
            try {
                solidBg = BitmapLoader.loadScaledBitmap(FeatherActivity.this, EraserActivity.imageUri, backsize, new ErrorReporter());
                resultBitmap = Bitmap.createScaledBitmap(resultBitmap, solidBg.getWidth(), solidBg.getHeight(), true);
                resultBitmap = BitmapUtils.maskBitmap(solidBg, resultBitmap);
                solidBg.recycle();
                // Saved straight from the masked bitmap with no background drawn under it.
                saveResult = BitmapSaver.saveBitmap(this, resultBitmap, imageName, getResources().getString(R.string.folderName), new ErrorReporter());
                outputUri = saveResult.uri;
                if(outputUri != null) saved = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                new ErrorReporter().logError(e, "Exception");
                Log.i("texting", "In OutOfMemoryError " + e.getMessage());
            } finally {
                Log.i("texting", "In Finally");
                if (solidBg != null) solidBg.recycle();
                // Restores the unmasked cut-out, feathered when the slider is above zero, before
                // any retry at 90% size.
                if (blurSeekBar.getProgress() == 0) {
                    resultBitmap = EraserActivity.resultBitmap;
                } else {
                    resultBitmap = featherBitmap(EraserActivity.resultBitmap, blurSeekBar.getProgress());
                }
                // Retry at a smaller size if saving did not succeed, while 90% of it is still
                // at least 1
                if (!captureEnabled && !saved && backsize > 1) {
                    int newSize = (int) (backsize * 0.9f);
                    savePngImage(imageName, newSize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter().logError(e, "Exception");
            outputUri = null;
        }
    }

    /**
     * Shows the message with Cancel and Send Report; Send Report opens a mail composer that
     * includes the uri argument, which callers pass as the saved file's path.
     */
    private void showErrorReport(String message, final String uri) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.error_report);
        dialog.setCancelable(true);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        Button cancelButton = (Button) dialog.findViewById(R.id.btnLeft);
        Button okButton = (Button) dialog.findViewById(R.id.btnRight);
        txtTitle.setText(getResources().getString(R.string.errorOccurred));
        okButton.setText(getResources().getString(R.string.sendReport));
        cancelButton.setText(getResources().getString(R.string.cancel));
        txtMessage.setText(message);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String deviceInfo = DensityUtils.getDeviceInfo(FeatherActivity.this);
                // ACTION_SENDTO with a bare mailto: uri restricts the chooser to email apps; the
                // recipient is read from resources.
                Intent send = new Intent(Intent.ACTION_SENDTO);
                String uriText = "mailto:";
                Uri recipientUri = Uri.parse(uriText);
                send.setData(recipientUri);
                send.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.myEmail)});
                // Subject is the app title plus a fixed suffix.
                send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.apptitle) + " V2.4 16");
                // Body joins the mail text, the saved path and the device info from DensityUtils.
                String finalMsg = getResources().getString(R.string.mailMessage) + " " + getResources().getString(R.string.image) + ".\n\n" + uri + "\n\n" + getResources().getString(R.string.deviceInfo) + "\n" + deviceInfo;
                send.putExtra(Intent.EXTRA_TEXT, finalMsg);
                try{
                    startActivity(send);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    new ErrorReporter().logError(ex, "Exception");
                }
            }
        });
        dialog.show();
    }


    /**
     * Accepts a click only if 1500 ms have passed since the last accepted one: with one accepted
     * at 10000 ms, a click at 11000 is rejected and one at 11600 is accepted. elapsedRealtime is
     * unaffected by wall-clock changes.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }
        // Only accepted clicks move the window, so repeated rejected taps do not keep extending
        // it.
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Extracts the alpha channel, blurs it by blurRadius, and returns two copies: index 0 shrunk
     * inward and index 1 grown outward by blurRadius pixels per side.
     */
    public Bitmap[] createFeatherMasks(Bitmap sourceBitmap, int blurRadius) {
        Bitmap[] result = new Bitmap[2];
        Bitmap blurredBitmap;
        blurredBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Bitmap extractedMask = sourceBitmap.extractAlpha();
        Canvas blurCanvas = new Canvas();
        blurCanvas.setBitmap(blurredBitmap);
        Paint blurPaint = new Paint();
        blurPaint.setAntiAlias(true);
        // NORMAL blurs both inside and outside the shape's edge.
        blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        blurCanvas.drawBitmap(extractedMask, 0f, 0f, blurPaint);
        result[0] = shrinkBitmap(blurredBitmap, blurRadius);
        result[1] = expandBitmap(blurredBitmap, blurRadius);
        return result;
    }

    /**
     * Scales the image down by 2 x pixels in each dimension and centers it; for 500 x 400 with 10,
     * the 480 x 380 copy is drawn at (10, 10), leaving a transparent border.
     */
    public Bitmap shrinkBitmap(Bitmap originalBitmap, int pixels) {
        Bitmap shrinkedBitmap;
        Bitmap tempBitmap;
        shrinkedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        // When 2 x pixels is at least the width or height, the scaled size is zero or negative and
        // createScaledBitmap throws IllegalArgumentException, which featherBitmap catches.
        tempBitmap = Bitmap.createScaledBitmap(originalBitmap, (originalBitmap.getWidth() - pixels * 2), (originalBitmap.getHeight() - pixels * 2), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(shrinkedBitmap);
        canvas.drawBitmap(tempBitmap, (float) pixels, (float) pixels, null);
        return shrinkedBitmap;
    }

    /**
     * Scales the image up by 2 x pixels in each dimension and draws it offset by -pixels; for 500
     * x 400 with 10, the 520 x 420 copy is drawn at (-10, -10) and its outer 10-pixel ring is
     * cropped away.
     */
    public Bitmap expandBitmap(Bitmap originalBitmap, int pixels) {
        Bitmap expandedBitmap;
        Bitmap tempBitmap;
        expandedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        tempBitmap = Bitmap.createScaledBitmap(originalBitmap, (originalBitmap.getWidth() + pixels * 2), (originalBitmap.getHeight() + pixels * 2), true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(expandedBitmap);
        canvas.drawBitmap(tempBitmap, (float) -pixels, (float) -pixels, null);
        return expandedBitmap;
    }

    /**
     * Called by the ad flow to show the premium screen without its reward-video dialog; the result
     * returns through premiumLauncher to onPremiumResult.
     */
    @Override
    public void openPremium() {
        Intent i = new Intent(FeatherActivity.this, PremiumActivity.class);
        i.putExtra("showRewardVideoDialog", false);
        premiumLauncher.launch(i);
    }

    /**
     * Sets up the window for the running API level, loads the photo and cut-out shared by
     * EraserActivity, picks the background texture and wires the blur slider.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.darkgray_2a2a2a));

        // API 35 and above draws edge-to-edge with padding from insets; older levels use a
        // fullscreen window without a title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Enable edge-to-edge for API 35+
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.darkgray_2a2a2a));
            WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(true);
            windowInsetsController.setAppearanceLightNavigationBars(true);
        } else {
            // Must run before setContentView, or requesting the window feature throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_feather);

        // Handle edge-to-edge insets for main content (API 35+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View mainView = findViewById(R.id.main);
            // Set default padding
            mainView.setPadding(0, DensityUtils.dpToPx(this, 24), 0, DensityUtils.dpToPx(this, 16));

            // Apply window insets as padding
            ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> applyInsetsPadding(v, insets));
            // Asks for an insets pass so the listener runs right away instead of waiting for the
            // next change.
            ViewCompat.requestApplyInsets(mainView);
        }

        if (getApplication() instanceof CutPasteApplication) {
            application = (CutPasteApplication) getApplication();
        }

        // Registered in onCreate because activity result launchers must be registered before the
        // activity starts.
        premiumLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onPremiumResult(result)
        );

        typeface = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf");

        backgroundView = (ImageView) findViewById(R.id.backgroundImageView);

        resultView = (ImageView) findViewById(R.id.imgFrame);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_eraser);
        captureLayout = (LinearLayout) findViewById(R.id.llView);

        try {
            if (EraserActivity.imageUri != null) {
                // The photo is loaded at EraserActivity's stored dimensions; any load failure,
                // including OutOfMemoryError, shows a toast and finishes the activity.
                sourceBitmap = BitmapLoader.loadBitmap(this, EraserActivity.imageUri, EraserActivity.imageWidth, EraserActivity.imageHeight, new ErrorReporter());
                resultBitmap = EraserActivity.resultBitmap;
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.imgNotLoad), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            new ErrorReporter().logError(e, "Exception");
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.imgNotLoad), Toast.LENGTH_SHORT).show();
            finish();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        // Reserves 105dp for the controls; at density 3 that is 315 px, so a 2340 px screen gives
        // maxHeight 2025.
        int deductedHeight = DensityUtils.dpToPx(this, 105);
        maxHeight = screenHeight - deductedHeight;
        FeatherActivity.targetSize = screenWidth;

        int backgroundId = R.drawable.texture_01;
        // Indices 1 to 6 select a texture, and any other value keeps texture_01.
        switch (EraserActivity.backgroundIndex) {
            case 1:
                backgroundId = R.drawable.texture_01;
                break;
            case 2:
                backgroundId = R.drawable.texture_02;
                break;
            case 3:
                backgroundId = R.drawable.texture_03;
                break;
            case 4:
                backgroundId = R.drawable.texture_04;
                break;
            case 5:
                backgroundId = R.drawable.texture_05;
                break;
            case 6:
                backgroundId = R.drawable.texture_06;
                break;
        }

        final int finalBackgroundId = backgroundId;
        // Posted to the layout's message queue, so the images are set after onCreate returns.
        rootLayout.post(new Runnable() {
            public void run() {
                backgroundView.setImageBitmap(BitmapUtils.loadBitmap(FeatherActivity.this, finalBackgroundId, screenWidth, maxHeight));
                resultView.setImageBitmap(resultBitmap);
            }
        });
        TouchListenerBuilder tb = new TouchListenerBuilder();
        resultView.setOnTouchListener(tb.create(true));

        blurSeekBar = (SeekBar) findViewById(R.id.skBlur);
        blurSeekBar.setProgress(0);
        // Only onStopTrackingTouch acts, so feathering runs once per drag rather than on every
        // progress step.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Zero restores the unfeathered cut-out for both the preview and the bitmap that
                // will be saved.
                if (seekBar.getProgress() == 0) {
                    resultView.setImageBitmap(EraserActivity.resultBitmap);
                    resultBitmap = EraserActivity.resultBitmap;
                } else {
                    renderFeatherPreview(EraserActivity.resultBitmap, seekBar.getProgress());
                }
            }
        });

        TextView titleTV = (TextView) findViewById(R.id.txttitle1);
        titleTV.setTypeface(typeface, Typeface.BOLD);

        TextView okTV = (TextView) findViewById(R.id.txtOk);
        okTV.setTypeface(typeface);
    }

    /**
     * Computes the feathered preview on a worker thread behind a non-cancelable dialog and applies
     * it on the UI thread once the dialog is dismissed.
     */
    void renderFeatherPreview(final Bitmap sourceBitmap ,final int blurRadius) {

        final String message = getResources().getString(R.string.collage3);
        final Dialog dialog = new Dialog(FeatherActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_dialog);
        TextView msgText = (TextView) dialog.findViewById(R.id.txtDialogueMessage);
        msgText.setText(message);
        msgText.setTypeface(typeface);
        dialog.setCancelable(false);
        dialog.show();
        // A one-element array lets the Runnable hand its result to the dismiss listener, since
        // locals captured by inner classes must be effectively final.
        final Bitmap[] temp = new Bitmap[1];

        Thread t = new Thread(new Runnable() {
            public void run() {
                temp[0] = featherBitmap(sourceBitmap, blurRadius);
                dialog.dismiss();
            }
        });
        t.start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // A null from a failed feather is applied as it is to both the view and
                // resultBitmap.
                resultView.setImageBitmap(temp[0]);
                resultBitmap = temp[0];
            }
        });
    }

    /**
     * AdCallback entry point reached after the interstitial, after the premium screen returns OK,
     * or directly when there is no application object.
     */
    @Override
    public void onShareReady() {
        startShareActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Done is debounced so a double tap cannot stack several source dialogs.
        if (id == R.id.btnDone) {
            if (isClickAllowed()) {
                showSourceDialog();
            }
        } else if (id == R.id.btnGoBack) {
            finish();
        }
    }

    /**
     * Frees the bitmaps this screen holds and clears their references; resultBitmap is static, so
     * it is cleared for the whole class.
     */
    @Override
    protected void onDestroy() {
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        super.onDestroy();
    }
}
