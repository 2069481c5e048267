/*
 * Checks, explains and requests runtime permissions by what they are for.
 * PermissionType.permissions() turns a purpose into the permission names for the running SDK, and
 * hasPermission, shouldShowRationale and requestPermission all work from that list.
 * showPermissionDialog either repeats the request through the caller's launcher or sends the user
 * to the app's settings screen, using a request code that carries the type.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalsarix.cutpasteframes.R;

/**
 * Runtime permissions by what they are for. Each type maps to the permissions of the running SDK.
 */
public class PermissionUtils {

    /** Request code of the app settings screen, plus the type's ordinal. */
    public static final int SETTINGS_REQUEST = 7200;

    public enum PermissionType {
        CAMERA, IMAGE, VIDEO, MEDIA;

        /**
         * CAMERA is the same on every SDK, while the media types split only from TIRAMISU on. For
         * example, MEDIA on API 33 yields both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO, but on API
         * 32 it yields only READ_EXTERNAL_STORAGE.
         */
        public String[] permissions() {
            if (this == CAMERA) {
                return new String[]{Manifest.permission.CAMERA};
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            }
            switch (this) {
                case IMAGE:
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                case VIDEO:
                    return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
                default:
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
            }
        }
    }

    /**
     * True only when every mapped permission is granted, so MEDIA on API 33 with images granted
     * but video denied gives false.
     */
    public static boolean hasPermission(Context context, PermissionType type) {
        for (String permission : type.permissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any one of the mapped permissions asks for a rationale.
     */
    public static boolean shouldShowRationale(Activity activity, PermissionType type) {
        for (String permission : type.permissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestPermission(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        launcher.launch(type.permissions());
    }

    /**
     * Explains why the permission is needed. The first time its button asks again; once the user
     * has been asked before, the system no longer shows its prompt, so the button opens the app's
     * settings instead.
     */
    public static void showPermissionDialog(final Activity activity, String message, final boolean alreadyRequested,
                                            final PermissionType type, final ActivityResultLauncher<String[]> launcher) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(alreadyRequested ? R.string.permission_settings : R.string.permission_allow,
                        (dialog, which) -> {
                            if (alreadyRequested) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                // The type is encoded in the request code: VIDEO, ordinal 2, uses
                                // 7202, so subtracting SETTINGS_REQUEST from the returned code
                                // gives back the ordinal.
                                activity.startActivityForResult(intent, SETTINGS_REQUEST + type.ordinal());
                            } else {
                                // The launcher delivers the grant result to the callback it was
                                // registered with, not to this dialog.
                                requestPermission(launcher, type);
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
