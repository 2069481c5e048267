/*
 * Sends a caught throwable to Crashlytics after first logging the given message.
 */
package com.dalsarix.cutpasteframes;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsTracker {

	public static void report(Throwable exception, String message) {
		Crashlytics.log(message);
		Crashlytics.logException(exception);
	}

}
