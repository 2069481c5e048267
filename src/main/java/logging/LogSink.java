package logging;

import android.content.Context;

/**
 * Receives named events.
 */
public interface LogSink {
    void logEvent(Context context, String message);
}
