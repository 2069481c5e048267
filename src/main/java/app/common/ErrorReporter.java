/*
 * Reports problems to Firebase: logError adds the message to the Crashlytics log and records the
 * throwable as a non-fatal report, and logEvent records an Analytics event named by the message,
 * with no parameters.
 */
package app.common;

import logging.LogSink;
import reporting.ExceptionSink;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ErrorReporter implements LogSink, ExceptionSink
{
    @Override
    public void logError(Throwable throwable, String message)
    {
        FirebaseCrashlytics.getInstance().log(message);
        // The message is logged first so that it is in the log sent with this exception.
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    @Override
    public void logEvent( Context context, String message )
    {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(message, new Bundle() );
    }
}
