/*
 * Stand-in for the app-store billing service, which is not rebuilt here: it always answers
 * unpaid, and nothing in it makes a purchase.
 */
package billing;

import android.content.Context;

public class BillingManager {
    private boolean premium;

    public BillingManager(Context context) {
    }

    public boolean isPremium() {
        return premium;
    }
}
