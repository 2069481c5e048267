package callbacks;

/**
 * The callback a screen hands to BitmapLoader for a captured photo.
 */
public interface BitmapCallback extends BitmapCallbackHolder {
}
