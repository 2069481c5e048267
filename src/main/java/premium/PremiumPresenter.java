package premium;

import android.view.View;

import java.util.List;

/**
 * Shows the premium offer view and reports what the user does with it.
 */
public class PremiumPresenter {

    /** What the offer view reports to its screen. */
    public interface Listener {
        void onBackRequested();

        void onCloseRequested();

        void onFailed(String error);

        void onCancelled();
    }

    PremiumPresenter(OfferDialogBuilder builder) {
        throw new UnsupportedOperationException("PremiumPresenter");
    }

    public View getView() {
        throw new UnsupportedOperationException("getView");
    }

    public void setAdUnitIds(List<String> adUnitIds) {
        throw new UnsupportedOperationException("setAdUnitIds");
    }

    public void onClosing() {
        throw new UnsupportedOperationException("onClosing");
    }

    public void onDestroy() {
        throw new UnsupportedOperationException("onDestroy");
    }
}
