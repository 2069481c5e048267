package offerdialog;

/**
 * The dialog that offers a reward video in place of buying.
 */
public class OfferDialog {

    /** What the user chose in the dialog. */
    public interface Listener {
        void onClose();

        void onReward();
    }

    OfferDialog(DialogBuilder builder) {
    }

    public void setOfferText(OfferText offerText) {
        throw new UnsupportedOperationException("setOfferText");
    }

    public void show() {
        throw new UnsupportedOperationException("show");
    }

    public void dismiss() {
        throw new UnsupportedOperationException("dismiss");
    }
}
