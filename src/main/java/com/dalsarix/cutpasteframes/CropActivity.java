/*
 * Shows the image from the intent's data Uri in a crop view, decoded to fit the screen. When the
 * crop button is tapped (at most once per 1.5 s), a non-cancelable progress dialog appears and
 * performCrop runs on a background thread. performCrop maps the on-screen crop rectangle onto the
 * source image scaled by a ratio. cropImage then re-decodes the image at that size, cuts out the
 * rectangle and hands it to saveCroppedBitmap. saveCroppedBitmap writes the file and sets the
 * activity result. An out-of-memory error restarts the crop at a smaller ratio, and dismissing the
 * dialog finishes the activity.
 */
package com.dalsarix.cutpasteframes;

import util.DensityUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dalsarix.crop.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

import app.common.BitmapUtils;
import app.common.ErrorReporter;

public class CropActivity extends AppCompatActivity {
	
	CropImageView cropImageView;

	Bitmap bitmap=null;

	Uri imageUri;
	
	Typeface typeface;

    Dialog progressDialog;

	/**
	 * Elapsed-realtime time of the last accepted crop click; a refused click leaves it unchanged,
	 * so the 1.5 s window counts from the last accepted click.
	 */
	private long lastClickTime = 0;

	/**
	 * Example: with a click accepted at 10000 ms, a click at 11000 ms is refused (1000 < 1500) and
	 * one at 11600 ms passes.
	 */
	private boolean isClickAllowed() {
	    long currentTime = SystemClock.elapsedRealtime();
	    if (currentTime - lastClickTime < 1500) {
            return false;
        }
	    lastClickTime = currentTime;
	    return true;
	}

	/**
	 * Chooses the output format in saveCroppedBitmap: true only when the reported MIME type
	 * contains png in any letter case; a null type counts as not PNG.
	 */
	private boolean isPng(Uri uri) {
		String mime = util.BitmapLoader.getMimeType(this, uri, new ErrorReporter());
		if (mime != null) {
			String mt = mime.toLowerCase();
			return mt.contains("png");
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setNavigationBarColor(ContextCompat.getColor(this, R.color.mdtp_accent_color));
		// From API 35 the window is drawn edge to edge with light bar icons; older versions hide
		// the title and go fullscreen instead, and requestWindowFeature must run before
		// setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			WindowCompat.setDecorFitsSystemWindows(window, false);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.mdtp_accent_color));

			WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
			windowInsetsController.setAppearanceLightStatusBars(true);
			windowInsetsController.setAppearanceLightNavigationBars(true);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_crop);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			final View contentView = findViewById(R.id.top_layout);
			// This fixed 24 dp top and 16 dp bottom padding stays until applyWindowInsets replaces
			// it with the real system bar insets.
			contentView.setPadding(0, DensityUtils.dpToPx(this, 24), 0, DensityUtils.dpToPx(this, 16));

			ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, windowInsets) -> {return applyWindowInsets(v, windowInsets); });
			ViewCompat.requestApplyInsets(contentView);
		}


		imageUri = getIntent().getData();
		
		typeface = Typeface.createFromAsset(getAssets(), "Roboto_Medium.ttf");
		((TextView) findViewById(R.id.popup_title)).setTypeface(typeface,
				Typeface.BOLD);


		// The decode target is the screen width and the screen height less 50 dp.
		final Size screenSize = BitmapUtils.getScreenSize(this);
		final int h = screenSize.getHeight()
				- DensityUtils.dpToPx(this, 50);
		final int w = screenSize.getWidth();
		try {
			bitmap = util.BitmapLoader.decodeBitmap(this, imageUri, w, h, new ErrorReporter());
		} catch (OutOfMemoryError | Exception e) {
			e.printStackTrace();
            new ErrorReporter().logError(e, "Exception");
			finish();
		}
		// A failed or empty decode shows a non-cancelable popup whose OK button dismisses it and
		// closes the activity.
		if (bitmap == null) {
			final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
			dialog.setContentView(R.layout.popup);
			dialog.setCancelable(false);
			TextView popupTitle = (TextView) dialog
					.findViewById(R.id.popup_title);
			TextView popupMessage = (TextView) dialog
					.findViewById(R.id.popup_message);
			popupTitle.setText(getResources().getString(R.string.popup_no_image_title_text));
			popupMessage.setText(getResources().getString(R.string.popup_no_image_message_text));
			popupTitle.setTypeface(typeface);
			popupMessage.setTypeface(typeface);
			Button okButton = (Button) dialog.findViewById(R.id.popup_ok_button);
			okButton.setTypeface(typeface);
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		} else {
			// Resizes when either side exceeds the target or both sides are smaller; with w=1080
			// and h=1800, a 1000x2000 bitmap is resized but a 1080x1200 one is kept, since its
			// width is not smaller.
			if (bitmap.getWidth() > w || bitmap.getHeight() > h || (bitmap.getWidth() < w && bitmap.getHeight() < h)) {
				bitmap = util.BitmapLoader.scaleBitmap(bitmap, w, h, new ErrorReporter());
			}
			cropImageView = (CropImageView) findViewById(R.id.CropImageView);
			cropImageView.setFixedAspectRatio(false);
			cropImageView.setImageBitmap(bitmap);
		}

		findViewById(R.id.crop_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickAllowed()) {
				cropWithProgress();
				}
			}
		});
	}

	/**
	 * The dialog is dismissed after performCrop returns or throws, and its dismiss listener
	 * finishes the activity. A result set in saveCroppedBitmap is therefore delivered, while a
	 * failure leaves the default canceled result.
	 */
	public void cropWithProgress() {
		progressDialog = new Dialog(CropActivity.this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.progress_dialog);
		TextView progressText = (TextView) progressDialog
				.findViewById(R.id.progress);
		progressText.setText(getResources().getString(
				R.string.progress_dialog_fetching_data));
		progressText.setTypeface(typeface);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					performCrop(1);
				} catch (Exception e) {
					e.printStackTrace();
					new ErrorReporter().logError(e, "Exception");
				}
				progressDialog.dismiss();
			}
		}).start();
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}

	/**
	 * Uses the system bar insets as padding only when both the top and bottom insets are positive;
	 * otherwise the padding set in onCreate stays. The insets are returned unconsumed.
	 */
	private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
		Insets sysBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
		int top = sysBarInsets.top;
		int bottom = sysBarInsets.bottom;
		if (top > 0 && bottom > 0) {
			view.setPadding(sysBarInsets.left, top, sysBarInsets.right, bottom);
		}
		return windowInsets;
	}

	/**
	 * Helper to save bitmap to file and return its Uri to the caller
	 */
	private void saveCroppedBitmap(Bitmap croppedBitmap) {
		try {
			// The output follows the source format: a PNG source is written as PNG and anything
			// else as JPEG, both at quality 100 under a fixed file name.
			boolean ispng = isPng(imageUri);

			String filename;
			if(ispng){
				filename = "croped_image" + ".png";
			} else {
				filename = "croped_image" + ".jpg";
			}

			File file = util.BitmapSaver.createFile(this, filename, new ErrorReporter());

			try (FileOutputStream out = new FileOutputStream(file)) {
				if(ispng) {
					croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} else {
					croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
				out.flush();
			}
			// The bitmap is recycled once written, so callers must not use it afterwards.
			croppedBitmap.recycle();
			Uri uri = Uri.fromFile(file);
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			// The media scan broadcast lets gallery apps see the new file.
			sendBroadcast(mediaScanIntent);
			Intent returnIntent = new Intent();
			returnIntent.setData(uri);
			// When this activity is hosted inside a parent activity, the result is set on the
			// parent so it reaches the original caller.
			if (this.getParent() == null) {
				setResult(Activity.RESULT_OK, returnIntent);
			} else {
				this.getParent().setResult(Activity.RESULT_OK,
						returnIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
            new ErrorReporter().logError(e, "Exception");
		}
	}

	public void cropImage(Rect rectCrop, int rotation, float bitmapRatio,
			int bitmapWidth, int bitmapHeight) {
		// CROP THE BITMAP
		try {
			// Decodes the source at the scaled size that performCrop computed, so rectCrop, which
			// is already in that coordinate space, lines up with the pixels.
			Bitmap unCropedBitmap = util.BitmapLoader.decodeBitmap(this, imageUri, bitmapWidth, bitmapHeight, new ErrorReporter());

			int x = rectCrop.left;
			int y = rectCrop.top;
			// Width and height come from right minus left and bottom minus top of the rectangle.
			int width = rectCrop.right - x;
			int height = rectCrop.bottom - y;
			Bitmap croppedBitmap = Bitmap.createBitmap(unCropedBitmap, x, y, width, height);
			saveCroppedBitmap(croppedBitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
            new ErrorReporter().logError(e, "Exception");
			// On out-of-memory the crop restarts with a ratio 0.1 lower, so a failure at 1.0
			// retries at 0.9, then 0.8, each time decoding a smaller bitmap.
			performCrop(bitmapRatio - 0.1f);
		}
	}

	/**
	 * Scales each crop edge by the scaled source size divided by the size returned by getWidthh
	 * and getHeightt. Example: a 4000x3000 image at ratio 1 in a 1000x750 area gives ratios of 4
	 * and 4, so a left edge of 100 becomes 400.
	 */
	public void performCrop(final float bitmapRatio) {
		RectF rectF = cropImageView.getActualCropRect();
		float leftInitial = rectF.left;
		float topInitial = rectF.top;
		float rightInitial = rectF.right;
		float bottomInitial = rectF.bottom;
		float areaWidthInitial = cropImageView.getWidthh();
		float areaHeightInitial = cropImageView.getHeightt();
		BitmapFactory.Options bitmapInfo = null;
		try {
			// Reads only the image bounds, not its pixels, to get the source dimensions.
			bitmapInfo = util.BitmapLoader.readBounds(this, imageUri, new ErrorReporter());
		} catch (Exception e) {
			new ErrorReporter().logError(e, "Exception");
			e.printStackTrace();
		}
		int rotation = util.ImageRotation.getRotation(this, imageUri, new ErrorReporter());
		Log.i("texting", "Rotation " + rotation);
		Log.i("texting", leftInitial + " " + topInitial + " and "
				+ rightInitial + " " + bottomInitial);
		int bitmapHEight = bitmapInfo.outHeight;
		int bitmapWidth = bitmapInfo.outWidth;
		float bitmapWidthScaled = bitmapWidth * bitmapRatio;
		float bitmapHeightScaled = bitmapHEight * bitmapRatio;
		float widthratio = bitmapWidthScaled / areaWidthInitial;
		float heightRatio = bitmapHeightScaled / areaHeightInitial;
		int left = (int) (leftInitial * widthratio);
		int top = (int) (topInitial * heightRatio);
		int right = (int) (rightInitial * widthratio);
		int bottom = (int) (bottomInitial * heightRatio);
		// Rotated images have their width and height swapped on screen
		if (rotation != 0) {
			// For 90 or 270 degrees the source width and height swap; in the 4000x3000 example the
			// scaled size becomes 3000x4000, giving ratios of 3 and about 5.33.
			if (rotation == 90 || rotation == 270) {
				bitmapWidthScaled = bitmapHEight * bitmapRatio;
				bitmapHeightScaled = bitmapWidth * bitmapRatio;
				widthratio = bitmapWidthScaled / areaWidthInitial;
				heightRatio = bitmapHeightScaled / areaHeightInitial;
				bottom = (int) (bottomInitial * heightRatio);
				left = (int) (leftInitial * widthratio);
				top = (int) (topInitial * heightRatio);
				right = (int) (rightInitial * widthratio);
			}
		}
		Log.i("texting", left + " " + top + " and " + right + " " + bottom);
		Log.i("texting", areaWidthInitial + " " + areaHeightInitial + " and "
				+ bitmapWidthScaled + " " + bitmapHeightScaled);
		Rect rectCrop = new Rect(left, top, right, bottom);
		// The scaled sizes are truncated to int and become the decode target in cropImage.
		cropImage(rectCrop, rotation, bitmapRatio, (int) bitmapWidthScaled,
				(int) bitmapHeightScaled);
	}
	
}
