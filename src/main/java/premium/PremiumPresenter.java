/*
 * Builds the premium offer screen in code from the settings held by an OfferDialogBuilder
 * (colours, dp sizes, drawable names, font assets and texts) and passes the user's taps and the
 * billing answers on to the builder's listener. The constructor builds the whole view tree once,
 * and getView hands it to the host screen; onDestroy detaches it again. The purchase button starts
 * a purchase through the builder's BillingManager with this presenter as its PurchaseListener.
 * Billing answers reach the listener only while the closing flag is unset; onClosing and onDestroy
 * set it, and nothing here clears it. The tabs switch between the buy panel and, when the builder
 * offers it, the reward panel.
 */
package premium;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsarix.cutpasteframes.R;

import java.util.ArrayList;
import java.util.List;

import billing.BillingManager;

/**
 * Shows the premium offer view and reports what the user does with it.
 */
public class PremiumPresenter implements BillingManager.PurchaseListener {

    /** What the offer view reports to its screen. */
    public interface Listener {
        /**
         * In this class only the reward panel's button fires this; a back press does not.
         */
        void onBackRequested();

        /**
         * Fired both by the header's close button and by a completed purchase, so the host closes
         * the offer the same way in both cases.
         */
        void onCloseRequested();

        /**
         * Carries the billing error text unchanged; it is dropped once the presenter is closing.
         */
        void onFailed(String error);

        void onCancelled();
    }

    /**
     * Read while the views are built; its listener and billingManager are also used later, from
     * click handlers and billing callbacks.
     */
    private final OfferDialogBuilder builder;
    private final Activity activity;
    private final View view;
    /**
     * A copy of its own, so later changes to the caller's list do not reach it.
     */
    private final List<String> adUnitIds = new ArrayList<>();
    private TextView buyTab;
    /**
     * Together with rewardPanel, this stays null when the builder does not offer the reward
     * option; selectTab checks only rewardTab, because both are set together.
     */
    private TextView rewardTab;
    private View buyPanel;
    private View rewardPanel;
    /**
     * Once true, it stays true for the life of this presenter.
     */
    private boolean closing;

    PremiumPresenter(OfferDialogBuilder builder) {
        this.builder = builder;
        // This must be assigned before buildView runs, because every helper that creates a view
        // reads activity.
        this.activity = builder.activity;
        this.view = buildView();
    }

    public View getView() {
        return view;
    }

    /** The ad units of the offer; the ad network stand-in never fills, so they are only kept. */
    public void setAdUnitIds(List<String> adUnitIds) {
        this.adUnitIds.clear();
        this.adUnitIds.addAll(adUnitIds);
    }

    /** The screen is closing: later billing answers are no longer reported. */
    public void onClosing() {
        closing = true;
    }

    public void onDestroy() {
        closing = true;
        // The view is detached only if its parent is a ViewGroup; a second call finds no parent
        // and does nothing.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onPurchased() {
        // A successful purchase closes the offer through the same listener call as the close
        // button.
        if (!closing)
            builder.listener.onCloseRequested();
    }

    @Override
    public void onPurchaseFailed(String error) {
        if (!closing)
            builder.listener.onFailed(error);
    }

    @Override
    public void onPurchaseCancelled() {
        if (!closing)
            builder.listener.onCancelled();
    }

    /**
     * The root stacks, from top to bottom: the header, the tabs, a divider, the scrolling panels
     * and the footer.
     */
    private View buildView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // drawable gives null both for a missing name and for a name with no matching resource, so
        // either case falls back to the plain colour.
        Drawable background = drawable(builder.backgroundImage);
        if (background != null)
            root.setBackground(background);
        else
            root.setBackgroundColor(builder.contentBackgroundColor);

        // Header: close button and the header text
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(builder.headerBackgroundColor);
        FrameLayout close = new FrameLayout(activity);
        close.setBackgroundColor(builder.closeButtonBackgroundColor);
        close.setContentDescription(activity.getString(R.string.offerClose));
        // The builder gives these sizes in dp; dp() turns them into pixels for the current screen.
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(dp(builder.closeButtonSizeWidth), dp(builder.closeButtonSizeHeight));
        closeParams.setMargins(dp(builder.closeButtonMarginsLeft), dp(builder.closeButtonMarginsTop), dp(builder.closeButtonMarginsRight), dp(builder.closeButtonMarginsBottom));
        ImageView closeImage = new ImageView(activity);
        closeImage.setImageDrawable(drawable(builder.closeButtonImage));
        if (builder.closeButtonScaleType != null)
            closeImage.setScaleType(builder.closeButtonScaleType);
        closeImage.setPadding(dp(builder.closeButtonPadding), dp(builder.closeButtonPadding), dp(builder.closeButtonPadding), dp(builder.closeButtonPadding));
        close.addView(closeImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The mark and the image both fill the same frame, with the mark drawn on top, so the
        // close button stays visible even when no image resolves.
        TextView closeMark = text("\u2715", builder.headerTextColor, builder.headerTextSize, null);
        closeMark.setGravity(Gravity.CENTER);
        close.addView(closeMark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener is on the frame, so a tap on either child closes the offer.
        close.setOnClickListener(v -> builder.listener.onCloseRequested());
        header.addView(close, closeParams);
        TextView headerText = text(activity.getString(R.string.offerHeaderText), builder.headerTextColor, builder.headerTextSize, builder.headerFont);
        headerText.setPadding(dp(12), dp(8), dp(12), dp(8));
        header.addView(headerText);
        root.addView(header);

        // Tabs: buying, and the reward video when it is offered
        LinearLayout tabs = new LinearLayout(activity);
        tabs.setBackgroundColor(builder.tabBackgroundColor);
        buyTab = tab(activity.getString(R.string.offerTabBuy));
        // Width 0 with weight 1 makes the tabs share the width equally; when there is no reward
        // tab, the buy tab takes the whole width.
        tabs.addView(buyTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (builder.showRewardedOption) {
            rewardTab = tab(activity.getString(R.string.offerTabReward));
            tabs.addView(rewardTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabs);
        View divider = new View(activity);
        divider.setBackgroundColor(builder.dividerColor);
        // dp(1) rounds to 0 below density 0.5 (for example 0.4 gives 0), so the max keeps the
        // divider at least one pixel tall.
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1))));

        ScrollView scroll = new ScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(8), dp(16), dp(8));
        scroll.addView(content);
        // Height 0 with weight 1 gives the scroll view all the height left over, which keeps the
        // footer pinned to the bottom however long the panels are.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        buyPanel = buildBuyPanel();
        content.addView(buyPanel);
        if (builder.showRewardedOption) {
            rewardPanel = buildRewardPanel();
            content.addView(rewardPanel);
        }

        // The support email is filled into the footer string's format argument.
        TextView footer = text(activity.getString(R.string.offerFooter, builder.supportEmail), builder.footerTextColor, builder.footerTextSize, null);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, dp(8), 0, dp(8));
        root.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // This must run after both panels exist, because it sets their visibility; the screen
        // opens with the buy panel shown and the reward panel gone.
        selectTab(buyTab);
        return root;
    }

    private View buildBuyPanel() {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);

        FrameLayout banner = new FrameLayout(activity);
        ImageView bannerImage = new ImageView(activity);
        bannerImage.setImageDrawable(drawable(builder.bannerImage));
        bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        banner.addView(bannerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(96)));
        // The text shares the banner image's 96 dp height and is centred over it.
        TextView bannerText = text(activity.getString(R.string.cutPasteAppName), builder.bannerTextColor, 22, builder.titleFont);
        bannerText.setGravity(Gravity.CENTER);
        banner.addView(bannerText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(96)));
        panel.addView(banner);

        TextView title = text(builder.title, builder.titleTextColor, 24, builder.titleFont);
        title.setPadding(0, dp(8), 0, 0);
        panel.addView(title);
        panel.addView(text(builder.subtitle, builder.offerTextColor, 16, null));

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(builder.cardBackgroundColor);
        card.setPadding(dp(8), dp(8), dp(8), dp(8));
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(builder.listBackgroundColor);
        // Each string of the resource array becomes one line with a bullet; an empty array leaves
        // the card with just the price.
        for (String feature : activity.getResources().getStringArray(R.array.offerFeatures)) {
            list.addView(featureLine(feature));
        }
        card.addView(list);
        TextView price = text(builder.listPriceText, builder.listPriceTextColor, builder.listPriceTextSize, null);
        price.setBackgroundColor(builder.priceBackgroundColor);
        price.setGravity(Gravity.CENTER);
        price.setPadding(dp(8), dp(8), dp(8), dp(8));
        card.addView(price, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.topMargin = dp(8);
        panel.addView(card, cardParams);

        LinearLayout purchase = new LinearLayout(activity);
        purchase.setOrientation(LinearLayout.VERTICAL);
        purchase.setGravity(Gravity.CENTER);
        purchase.setBackground(drawable(builder.purchaseButtonBackground));
        purchase.setPadding(dp(builder.purchaseButtonPaddingLeft), dp(builder.purchaseButtonPaddingTop), dp(builder.purchaseButtonPaddingRight), dp(builder.purchaseButtonPaddingBottom));
        purchase.setMinimumHeight(dp(builder.purchaseButtonHeight));
        purchase.setContentDescription(activity.getString(R.string.offerPurchaseButton));
        TextView purchaseText = text(activity.getString(R.string.offerPurchaseButton), builder.purchaseButtonTextColor, builder.purchaseButtonTextSize, null);
        purchaseText.setGravity(Gravity.CENTER);
        purchase.addView(purchaseText);
        TextView priceNote = text(activity.getString(R.string.offerPriceNote), builder.priceTextColor, 12, null);
        priceNote.setGravity(Gravity.CENTER);
        purchase.addView(priceNote);
        // Passing this makes the billing answers come back to onPurchased, onPurchaseFailed and
        // onPurchaseCancelled.
        purchase.setOnClickListener(v -> builder.billingManager.purchase(activity, this));
        LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        purchaseParams.topMargin = dp(12);
        panel.addView(purchase, purchaseParams);
        return panel;
    }

    /** The reward video panel: its button hands over to the screen's reward flow. */
    private View buildRewardPanel() {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        TextView title = text(builder.rewardedTitle, builder.titleTextColor, 20, builder.titleFont);
        title.setPadding(0, dp(8), 0, dp(8));
        panel.addView(title);
        TextView reward = text(activity.getString(R.string.offerRewardButton), builder.rewardButtonTextColor, builder.rewardButtonTextSize, null);
        reward.setGravity(Gravity.CENTER);
        reward.setBackground(drawable(builder.rewardButtonBackground));
        reward.setPadding(dp(8), dp(8), dp(8), dp(8));
        // This hands the user back to the host screen rather than playing anything here.
        reward.setOnClickListener(v -> builder.listener.onBackRequested());
        panel.addView(reward, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return panel;
    }

    private View featureLine(String feature) {
        LinearLayout line = new LinearLayout(activity);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(0, dp(4), 0, dp(4));
        ImageView bullet = new ImageView(activity);
        bullet.setImageDrawable(drawable(builder.bulletImage));
        line.addView(bullet, new LinearLayout.LayoutParams(dp(10), dp(10)));
        TextView text = text(feature, builder.featureTextColor, builder.featureTextSize, null);
        text.setMaxLines(builder.featureMaxLines);
        text.setGravity(builder.featureGravity);
        // The builder's spacing is extra space between lines, given in dp; the multiplier 1 leaves
        // normal line height otherwise.
        text.setLineSpacing(dp(builder.featureLineSpacing), 1f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // The builder's value is added to 8 before conversion: a featureMarginStart of 4 at
        // density 2 gives dp(12), which is 24 px.
        params.setMarginStart(dp(8 + builder.featureMarginStart));
        params.setMarginEnd(dp(builder.featureMarginEnd));
        line.addView(text, params);
        return line;
    }

    private TextView tab(String label) {
        TextView tab = text(label, builder.tabTextColor, 16, builder.headerFont);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, dp(10), 0, dp(10));
        // Each tab passes itself, so selectTab can tell the tabs apart by reference.
        tab.setOnClickListener(v -> selectTab((TextView) v));
        return tab;
    }

    /** Colours the chosen tab and shows its panel. */
    private void selectTab(TextView selected) {
        // A tab not chosen falls back to the normal tab colour, and its panel is set to GONE so it
        // takes no space in the scroll content.
        buyTab.setTextColor(selected == buyTab ? builder.selectedTabTextColor : builder.tabTextColor);
        buyPanel.setVisibility(selected == buyTab ? View.VISIBLE : View.GONE);
        if (rewardTab != null) {
            rewardTab.setTextColor(selected == rewardTab ? builder.selectedTabTextColor : builder.tabTextColor);
            rewardPanel.setVisibility(selected == rewardTab ? View.VISIBLE : View.GONE);
        }
    }

    private TextView text(String value, int color, int sizeSp, String font) {
        TextView text = new TextView(activity);
        text.setText(value);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // font names a file under the app's assets; each call loads a new Typeface from it.
        if (font != null)
            text.setTypeface(Typeface.createFromAsset(activity.getAssets(), font));
        return text;
    }

    /** A drawable of the app looked up by name; null for no name. */
    private Drawable drawable(String name) {
        if (name == null)
            return null;
        // getIdentifier returns 0 when the package has no drawable of that name, and that case is
        // returned as null.
        int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        return id == 0 ? null : activity.getResources().getDrawable(id, activity.getTheme());
    }

    private int dp(int value) {
        // The result is rounded to the nearest pixel: 12 dp at density 2.625 is 31.5, which
        // becomes 32.
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
