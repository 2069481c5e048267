/*
 * Holds the four strings of the reward offer dialog, which OfferDialog.setOfferText copies into
 * its views; unset fields stay null.
 */
package offerdialog;

/**
 * The words of the reward offer dialog.
 */
public class OfferText {
    String title;
    String subtitle;
    String buttonText;
    String appName;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
