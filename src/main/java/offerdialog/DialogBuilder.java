/*
 * Gathers the look of the reward offer dialog through chained setters, each of which stores a
 * value and returns the same builder. build() hands the builder to OfferDialog's constructor,
 * which reads the fields directly. The activity and listener are fixed by create(). Every other
 * field keeps Java's default (0 or null) unless set, and OfferDialog uses those defaults as they
 * are: a text colour of 0 is fully transparent, and a buttonHeight of 0 gives buttons zero height.
 */
package offerdialog;

import android.app.Activity;

/**
 * Collects how the reward offer dialog looks; build() makes the dialog.
 */
public class DialogBuilder {

    /**
     * Serves as the dialog's context and is used to create its views and to read assets and
     * resources.
     */
    final Activity activity;
    /**
     * Receives onClose from the Close button and from cancelling the dialog, and onReward from the
     * reward button.
     */
    final OfferDialog.Listener listener;

    /**
     * Asset paths of font files, loaded with Typeface.createFromAsset; null keeps the default
     * typeface.
     */
    String titleFont;
    String messageFont;
    int titleTextColor;
    int titleTypefaceStyle;
    int titleTextSize;
    int messageTextColor;
    int messageTypefaceStyle;
    /**
     * Colours the app name line at the top of the dialog, which also uses messageTextSize.
     */
    int subtitleTextColor;
    int messageTextSize;
    int positiveButtonTextColor;
    int negativeButtonTextColor;
    /**
     * Size in sp for the text of both buttons, which are always bold.
     */
    int buttonTextSize;
    /**
     * Drawable resource names looked up at build time; a name with no matching drawable leaves
     * that button without a background.
     */
    String negativeButtonBackground;
    String positiveButtonBackground;
    /**
     * Pixel values passed straight to setPadding, with no dp conversion.
     */
    int buttonPaddingLeft;
    int buttonPaddingTop;
    int buttonPaddingRight;
    int buttonPaddingBottom;
    /**
     * Pixel height used as the layout height of both buttons.
     */
    int buttonHeight;

    /**
     * Private, so instances come only through create().
     */
    private DialogBuilder(Activity activity, OfferDialog.Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static DialogBuilder create(Activity activity, OfferDialog.Listener listener) {
        return new DialogBuilder(activity, listener);
    }

    public DialogBuilder setTitleFont(String titleFont) {
        this.titleFont = titleFont;
        return this;
    }

    public DialogBuilder setMessageFont(String messageFont) {
        this.messageFont = messageFont;
        return this;
    }

    public DialogBuilder setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }

    public DialogBuilder setTitleTypefaceStyle(int titleTypefaceStyle) {
        this.titleTypefaceStyle = titleTypefaceStyle;
        return this;
    }

    public DialogBuilder setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    public DialogBuilder setMessageTextColor(int messageTextColor) {
        this.messageTextColor = messageTextColor;
        return this;
    }

    public DialogBuilder setMessageTypefaceStyle(int messageTypefaceStyle) {
        this.messageTypefaceStyle = messageTypefaceStyle;
        return this;
    }

    public DialogBuilder setSubtitleTextColor(int subtitleTextColor) {
        this.subtitleTextColor = subtitleTextColor;
        return this;
    }

    public DialogBuilder setMessageTextSize(int messageTextSize) {
        this.messageTextSize = messageTextSize;
        return this;
    }

    public DialogBuilder setPositiveButtonTextColor(int positiveButtonTextColor) {
        this.positiveButtonTextColor = positiveButtonTextColor;
        return this;
    }

    public DialogBuilder setNegativeButtonTextColor(int negativeButtonTextColor) {
        this.negativeButtonTextColor = negativeButtonTextColor;
        return this;
    }

    public DialogBuilder setButtonTextSize(int buttonTextSize) {
        this.buttonTextSize = buttonTextSize;
        return this;
    }

    public DialogBuilder setNegativeButtonBackground(String negativeButtonBackground) {
        this.negativeButtonBackground = negativeButtonBackground;
        return this;
    }

    public DialogBuilder setPositiveButtonBackground(String positiveButtonBackground) {
        this.positiveButtonBackground = positiveButtonBackground;
        return this;
    }

    public DialogBuilder setButtonPadding(int buttonPaddingLeft, int buttonPaddingTop, int buttonPaddingRight, int buttonPaddingBottom) {
        this.buttonPaddingLeft = buttonPaddingLeft;
        this.buttonPaddingTop = buttonPaddingTop;
        this.buttonPaddingRight = buttonPaddingRight;
        this.buttonPaddingBottom = buttonPaddingBottom;
        return this;
    }

    public DialogBuilder setButtonHeight(int buttonHeight) {
        this.buttonHeight = buttonHeight;
        return this;
    }
    /**
     * Each call builds a new dialog from the values set so far. The styling is read only while the
     * dialog is constructed, so later setter calls leave dialogs already built unchanged.
     */
    public OfferDialog build() {
        return new OfferDialog(this);
    }
}
