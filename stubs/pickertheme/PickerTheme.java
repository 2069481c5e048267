/*
 * Stand-in for the media-picker library, which cannot be had here: the look of one part of the
 * picker (albums, thumbnails, preview ...), set up through its Builder.
 */
package pickertheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds the look of one part of the picker in a Builder obtained from builder(context), whose
 * setters each store their arguments and return the same Builder for chaining. There is no build
 * method and no getter, so nothing reads these values back, and the MediaPickerOptions builder
 * keeps the themes it is given without passing them to the picker.
 */
public class PickerTheme {

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private boolean shadowEnabled;
        private int textColor;
        private int selectedTextColor;
        private int backgroundColor;
        private int selectedBackgroundColor;
        private int textSize;
        private int strokeColor;
        private int selectedStrokeColor;
        private int strokeWidth;
        private String font;
        private int textGravity;
        private int titleMaxLines;
        private int subtitleMaxLines;
        private ImageView.ScaleType scaleType;
        private String loadingImage;
        private int loadingImageWidth;
        private int loadingImageHeight;
        private String errorImage;
        private boolean selectionOverlayEnabled;
        private int selectionIconWidth;
        private int selectionIconHeight;
        private int selectionIconMargin;
        private Bitmap selectionIcon;
        private int selectionIconTextSize;
        private int selectionIconTextColor;
        private int cornerRadius;
        private boolean checkIconsEnabled;
        private String checkIcon;
        private String uncheckIcon;
        private int checkIconWidth;
        private int checkIconHeight;
        private int checkIconMargin;
        private int checkIconTextSize;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setShadowEnabled(boolean shadowEnabled) {
            this.shadowEnabled = shadowEnabled;
            return this;
        }

        public Builder setTextColors(int textColor, int selectedTextColor) {
            this.textColor = textColor;
            this.selectedTextColor = selectedTextColor;
            return this;
        }

        public Builder setBackgroundColors(int backgroundColor, int selectedBackgroundColor) {
            this.backgroundColor = backgroundColor;
            this.selectedBackgroundColor = selectedBackgroundColor;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setStroke(int strokeColor, int selectedStrokeColor, int strokeWidth) {
            this.strokeColor = strokeColor;
            this.selectedStrokeColor = selectedStrokeColor;
            this.strokeWidth = strokeWidth;
            return this;
        }

        /** Font file name in the assets. */
        public Builder setFont(String font) {
            this.font = font;
            return this;
        }

        public Builder setTextGravity(int textGravity) {
            this.textGravity = textGravity;
            return this;
        }

        public Builder setTitleMaxLines(int titleMaxLines) {
            this.titleMaxLines = titleMaxLines;
            return this;
        }

        public Builder setSubtitleMaxLines(int subtitleMaxLines) {
            this.subtitleMaxLines = subtitleMaxLines;
            return this;
        }

        public Builder setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /** Drawable name, with its width and height. */
        public Builder setLoadingImage(String loadingImage, int width, int height) {
            this.loadingImage = loadingImage;
            this.loadingImageWidth = width;
            this.loadingImageHeight = height;
            return this;
        }

        /** Drawable name. */
        public Builder setErrorImage(String errorImage) {
            this.errorImage = errorImage;
            return this;
        }

        public Builder setSelectionOverlayEnabled(boolean selectionOverlayEnabled) {
            this.selectionOverlayEnabled = selectionOverlayEnabled;
            return this;
        }

        public Builder setSelectionIcon(int width, int height, int margin, Bitmap icon, int textSize,
                int textColor) {
            this.selectionIconWidth = width;
            this.selectionIconHeight = height;
            this.selectionIconMargin = margin;
            this.selectionIcon = icon;
            this.selectionIconTextSize = textSize;
            this.selectionIconTextColor = textColor;
            return this;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /** Icons are drawable names. */
        public Builder setCheckIcons(boolean enabled, String checkIcon, String uncheckIcon, int width,
                int height, int margin, int textSize) {
            this.checkIconsEnabled = enabled;
            this.checkIcon = checkIcon;
            this.uncheckIcon = uncheckIcon;
            this.checkIconWidth = width;
            this.checkIconHeight = height;
            this.checkIconMargin = margin;
            this.checkIconTextSize = textSize;
            return this;
        }
    }
}
