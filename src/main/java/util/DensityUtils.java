package util;

import android.content.Context;
import android.os.Build;

/**
 * Screen density conversions and the device line that goes into support mails.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (SDK " + Build.VERSION.SDK_INT + "), density "
                + context.getResources().getDisplayMetrics().density;
    }
}
