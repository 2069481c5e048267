/*
 * Robolectric tests for PremiumActivity opened in two ways: with the exact intent the home screen
 * sends, captured from its shadow, or with the reward-dialog extras the share screen sends. Offer
 * views are found by their visible text or content description, so the assertions follow string
 * resources rather than view ids. Most exit paths check one outcome: the activity finishing with
 * RESULT_OK, isGetRewarded false and no premium. On the share path, the rewarded count stored in
 * AdsPreferences after the start-up config fetch decides whether back shows the reward dialog or
 * closes at once.
 */
package com.dalsarix.cutpasteframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The premium offer screen opened from the home screen and from the share screen's premium button.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /** Taps the home screen's main layout and opens the premium screen with the intent it sent. */
    private PremiumActivity fromHome() {
        // Idles two seconds before and after building the home screen so its main-layout click
        // gets past the click guard. The intent sent for request 1923 is reused unchanged to build
        // PremiumActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        home.findViewById(R.id.main_layout).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1923, sent.requestCode);
        return Robolectric.buildActivity(PremiumActivity.class, sent.intent).setup().get();
    }

    /** As ShareActivity's premium button starts it. */
    private PremiumActivity fromShare() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class);
        // The same extras the share screen's premium button sends, asking for the default reward
        // dialog.
        intent.putExtra("showRewardVideoDialog", true);
        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardDialogType.DEFAULT);
        return Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches both text and content description under root. With no match the test fails with
        // the searched text as its message, otherwise the first match is returned.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertFalse(text, found.isEmpty());
        return found.get(0);
    }

    private static void click(View root, String text) {
        assertTrue(find(root, text).performClick());
        ShadowLooper.idleMainLooper();
    }

    private static void assertClosedWithoutReward(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of true makes a missing isGetRewarded extra fail as well. The application
        // must still not be premium afterwards.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isGetRewarded", true));
        assertFalse(((CutPasteApplication) activity.getApplication()).isPremium());
    }

    /** Waits for the start-up remote config fetch, then stores the rewarded count. */
    private static void setRewardedCount(int count) throws InterruptedException {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AdsPreferences", Context.MODE_PRIVATE);
        // Same wait as in the home-screen test, so the count is written after the fetch has stored
        // every placement and the fetch cannot overwrite it.
        for (int i = 0; i < 100 && !prefs.contains("ads_open_ads"); i++) {
            Thread.sleep(20);
        }
        prefs.edit().putInt("ads_premiumactivity_rewarded", count).commit();
    }

    @Test
    public void fromHomeTheOfferShowsTheBuildersValues() {
        PremiumActivity activity = fromHome();
        ViewGroup container = activity.findViewById(R.id.mainRelativeLayout);
        // The offer is added as the container's only child.
        assertEquals(1, container.getChildCount());
        View offer = container.getChildAt(0);
        for (int id : new int[] {R.string.offerDialogTitle, R.string.offerDialogSubtitle,
                R.string.offerDialogOneTimeListPriceString, R.string.offerPurchaseButton, R.string.offerClose}) {
            assertTrue(find(offer, activity.getString(id)).isShown());
        }
        for (String feature : activity.getResources().getStringArray(R.array.offerFeatures)) {
            // Each feature's line holds an image with a drawable as its first child, followed by
            // the feature text.
            View line = (View) find(offer, feature).getParent();
            assertNotNull(((ImageView) ((ViewGroup) line).getChildAt(0)).getDrawable());
        }
        assertTrue(find(offer, activity.getString(R.string.offerFooter, activity.getString(R.string.emailAddress))).isShown());
        TextView title = (TextView) find(offer, activity.getString(R.string.offerDialogTitle));
        // The title must use the textColor40 colour resource.
        assertEquals(activity.getColor(R.color.textColor40), title.getCurrentTextColor());
        assertTrue(title.isShown());

        // The reward option sits in its own tab.
        click(offer, activity.getString(R.string.offerTabReward));
        assertTrue(find(offer, activity.getString(R.string.offerRewardButton)).isShown());
        assertTrue(find(offer, activity.getString(R.string.getRewardedTitle)).isShown());
        // Switching to the reward tab hides the purchase tab's title, while the reward button and
        // its title show.
        assertFalse(title.isShown());
    }

    @Test
    public void buyEndsUnpaid() {
        PremiumActivity activity = fromHome();
        // The purchase button ends the screen with no reward and no premium.
        click(activity.findViewById(R.id.mainRelativeLayout), activity.getString(R.string.offerPurchaseButton));
        assertClosedWithoutReward(activity);
    }

    @Test
    public void closeReturnsWithoutReward() {
        PremiumActivity activity = fromHome();
        click(activity.findViewById(R.id.mainRelativeLayout), activity.getString(R.string.offerClose));
        assertClosedWithoutReward(activity);
    }

    @Test
    public void fromShareBackShowsTheRewardDialogAndRewardEndsWithoutReward() throws Exception {
        // With two rewarded ads allowed, back hides the offer container instead of finishing and
        // shows the reward dialog. The dialog's button dismisses it, and the activity then closes
        // without a reward.
        setRewardedCount(2);
        PremiumActivity activity = fromShare();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.mainRelativeLayout).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        find(content, activity.getString(R.string.rewardAdDialogTitle));
        click(content, activity.getString(R.string.rewardAdDialogButton));
        assertFalse(dialog.isShowing());
        assertClosedWithoutReward(activity);
    }

    @Test
    public void fromShareWithNoRewardedAdsBackClosesAtOnce() throws Exception {
        // With a count of zero, no reward dialog is offered and back closes the activity at once.
        setRewardedCount(0);
        PremiumActivity activity = fromShare();
        activity.onBackPressed();
        assertClosedWithoutReward(activity);
    }

    @Test
    @Config(application = Application.class)
    public void withoutTheAppsApplicationTheErrorDialogShows() {
        // Under the plain Application the activity adds no offer and shows an error dialog with
        // unableToDisplayAds. Its ok button finishes the activity with RESULT_OK.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumActivity.class);
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.mainRelativeLayout)).getChildCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.unableToDisplayAds),
                ((TextView) dialog.findViewById(R.id.subjectTextView)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
