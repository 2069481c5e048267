/*
 * Stand-in for the media-picker library, which cannot be had here: the settings of a picker, set
 * through the Builder that with() returns and turned into a MediaPicker by build(). The stand-in
 * picker uses the formats, the media grid's span count, the theme colour and the title colour.
 */
package mediapicker;

import android.content.Context;
import android.widget.ImageView;

import pickermodel.AspectRatio;
import pickermodel.SelectionConfig;
import pickertheme.PickerTheme;

/**
 * Collects picker settings in a Builder obtained from with(), whose setters each store their
 * arguments and return the same Builder for chaining, and build() turns it into a MediaPicker.
 * Only the formats, the media grid's span count, the theme colour and the title text colour reach
 * the picker. The theme colour becomes the grid background, and the title text colour is used for
 * the empty message and the duration labels. Every other setting is kept in the Builder and never
 * read.
 */
public class MediaPickerOptions {

    public enum MediaType {
        VIDEO
    }

    public enum CountFormat {
        SELECTED_NUMBER_OUT_OF_MAX_ALLOWED
    }

    public enum LabelType {
        DURATION
    }

    public static Builder with(Context context, MediaPicker.Listener listener) {
        return new Builder(context, listener);
    }

    public static class Builder {
        private final Context context;
        private final MediaPicker.Listener listener;
        private MediaType mediaType;
        private int themeColor;
        private int appBarColor;
        private String backIcon;
        private String doneToolbarIcon;
        private int toolbarIconWidth;
        private int toolbarIconHeight;
        private int toolbarIconPadding;
        private String titleFont;
        private boolean switchLayoutEnabled;
        private int titleTextSize;
        private int titleTextColor;
        private int bottomBarColor;
        private int bottomBarTextColor;
        private String doneIcon;
        private CountFormat countFormat;
        private PickerTheme.Builder albumTheme;
        private PickerTheme.Builder previewTheme;
        private PickerTheme.Builder allAlbumTheme;
        private PickerTheme.Builder thumbnailTheme;
        private PickerTheme.Builder videoTheme;
        private int dialogColor;
        private boolean labelEnabled;
        private int maxSelection;
        private LabelType labelType;
        private String[] formats;
        private int selectedPosition;
        private int titleGravity;
        private int albumSpanCount;
        private AspectRatio albumAspectRatio;
        private int mediaSpanCount;
        private AspectRatio mediaAspectRatio;
        private int previewSpanCount;
        private int portraitSpanCount;
        private int landscapeSpanCount;
        private int folderSpanCount;
        private boolean cameraEnabled;
        private ImageView.ScaleType previewScaleType;
        private SelectionConfig.SelectionMode selectionMode;
        private boolean selectionModeSwitchable;
        private boolean counterEnabled;
        private String counterFont;

        private Builder(Context context, MediaPicker.Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setMediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder setAppBarColor(int appBarColor) {
            this.appBarColor = appBarColor;
            return this;
        }

        /** Icons are drawable names. */
        public Builder setToolbarIcons(String backIcon, String doneIcon, int width, int height, int padding) {
            this.backIcon = backIcon;
            this.doneToolbarIcon = doneIcon;
            this.toolbarIconWidth = width;
            this.toolbarIconHeight = height;
            this.toolbarIconPadding = padding;
            return this;
        }

        /** Font file name in the assets. */
        public Builder setTitleFont(String titleFont) {
            this.titleFont = titleFont;
            return this;
        }

        public Builder setSwitchLayoutEnabled(boolean switchLayoutEnabled) {
            this.switchLayoutEnabled = switchLayoutEnabled;
            return this;
        }

        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public Builder setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder setBottomBarColor(int bottomBarColor) {
            this.bottomBarColor = bottomBarColor;
            return this;
        }

        public Builder setBottomBarTextColor(int bottomBarTextColor) {
            this.bottomBarTextColor = bottomBarTextColor;
            return this;
        }

        /** Drawable name. */
        public Builder setDoneIcon(String doneIcon) {
            this.doneIcon = doneIcon;
            return this;
        }

        public Builder setCountFormat(CountFormat countFormat) {
            this.countFormat = countFormat;
            return this;
        }

        public Builder setAlbumTheme(PickerTheme.Builder albumTheme) {
            this.albumTheme = albumTheme;
            return this;
        }

        public Builder setPreviewTheme(PickerTheme.Builder previewTheme) {
            this.previewTheme = previewTheme;
            return this;
        }

        public Builder setAllAlbumTheme(PickerTheme.Builder allAlbumTheme) {
            this.allAlbumTheme = allAlbumTheme;
            return this;
        }

        public Builder setThumbnailTheme(PickerTheme.Builder thumbnailTheme) {
            this.thumbnailTheme = thumbnailTheme;
            return this;
        }

        public Builder setVideoTheme(PickerTheme.Builder videoTheme) {
            this.videoTheme = videoTheme;
            return this;
        }

        /** Colour of the dialog shown on back press. */
        public Builder setDialogColor(int dialogColor) {
            this.dialogColor = dialogColor;
            return this;
        }

        public Builder setLabelEnabled(boolean labelEnabled) {
            this.labelEnabled = labelEnabled;
            return this;
        }

        public Builder setMaxSelection(int maxSelection) {
            this.maxSelection = maxSelection;
            return this;
        }

        public Builder setLabelType(LabelType labelType) {
            this.labelType = labelType;
            return this;
        }

        /** File extensions or MIME subtypes to list. */
        public Builder setFormats(String[] formats) {
            this.formats = formats;
            return this;
        }

        /** -1 for none. */
        public Builder setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            return this;
        }

        public Builder setTitleGravity(int titleGravity) {
            this.titleGravity = titleGravity;
            return this;
        }

        public Builder setAlbumGrid(int spanCount, AspectRatio aspectRatio) {
            this.albumSpanCount = spanCount;
            this.albumAspectRatio = aspectRatio;
            return this;
        }

        public Builder setMediaGrid(int spanCount, AspectRatio aspectRatio) {
            this.mediaSpanCount = spanCount;
            this.mediaAspectRatio = aspectRatio;
            return this;
        }

        public Builder setPreviewSpanCount(int previewSpanCount) {
            this.previewSpanCount = previewSpanCount;
            return this;
        }

        public Builder setPortraitSpanCount(int portraitSpanCount) {
            this.portraitSpanCount = portraitSpanCount;
            return this;
        }

        public Builder setLandscapeSpanCount(int landscapeSpanCount) {
            this.landscapeSpanCount = landscapeSpanCount;
            return this;
        }

        public Builder setFolderSpanCount(int folderSpanCount) {
            this.folderSpanCount = folderSpanCount;
            return this;
        }

        public Builder setCameraEnabled(boolean cameraEnabled) {
            this.cameraEnabled = cameraEnabled;
            return this;
        }

        public Builder setPreviewScaleType(ImageView.ScaleType previewScaleType) {
            this.previewScaleType = previewScaleType;
            return this;
        }

        public Builder setSelectionMode(SelectionConfig.SelectionMode selectionMode, boolean switchable) {
            this.selectionMode = selectionMode;
            this.selectionModeSwitchable = switchable;
            return this;
        }

        /** Font file name in the assets. */
        public Builder setCounterStyle(boolean counterEnabled, String counterFont) {
            this.counterEnabled = counterEnabled;
            this.counterFont = counterFont;
            return this;
        }

        public MediaPicker build() {
            // An unset media span count stays 0 and is passed to GridView.setNumColumns unchanged,
            // and formats left null give the picker an empty format list, so init() then lists no
            // videos.
            return new MediaPicker(context, listener, formats, mediaSpanCount, themeColor, titleTextColor);
        }
    }
}
