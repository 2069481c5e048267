/*
 * Stand-in for the app-store billing service, which is not rebuilt here: it always answers
 * unpaid, and nothing in it makes a purchase.
 */
package billing;

import android.app.Activity;
import android.content.Context;

public class BillingManager {
    private boolean premium;

    /** What a purchase request ends in. */
    public interface PurchaseListener {
        void onPurchased();

        void onPurchaseFailed(String error);

        void onPurchaseCancelled();
    }

    public BillingManager(Context context) {
    }

    public boolean isPremium() {
        return premium;
    }

    /** There is no store to buy from: every request fails and nothing is bought. */
    public void purchase(Activity activity, PurchaseListener listener) {
        listener.onPurchaseFailed("billing service unavailable");
    }
}
