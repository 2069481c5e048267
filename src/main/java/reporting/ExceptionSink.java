package reporting;

/**
 * Receives caught errors with a short message.
 */
public interface ExceptionSink {
    void logError(Throwable throwable, String message);
}
