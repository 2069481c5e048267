package a0;

/**
 * Told how a photo deletion ended.
 */
public interface AdFlowListener {
    void onPhotoDeleted();

    void onError(String reason);
}
