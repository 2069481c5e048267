package a0;

/**
 * Told how a photo deletion ended.
 */
public interface PhotoDeleteListener {
    void onPhotoDeleted();

    void onError(String reason);
}
