/*
 * Gathers settings for a PremiumPresenter through chained setters. Each setter stores one value,
 * or a group of two or four, in a package-private field and returns the same builder. build()
 * passes the builder itself to the PremiumPresenter constructor. The activity, listener and
 * billing manager are fixed by create(). Every other field starts at Java's default (0, false or
 * null) and keeps it until its setter is called. Setters do no checks or conversion, so repeated
 * calls overwrite and the last value wins. Only code in the premium package can read the fields.
 */
package premium;

import android.app.Activity;
import android.widget.ImageView;

import billing.BillingManager;

/**
 * Collects how the premium offer view looks; build() makes the presenter that shows it.
 */
public class OfferDialogBuilder {

    /**
     * Final and set only through create(), so one builder stays tied to the same activity,
     * listener and billing manager.
     */
    final Activity activity;
    final PremiumPresenter.Listener listener;
    final BillingManager billingManager;

    /**
     * These text values stay null until their setters are called.
     */
    String title;
    String rewardedTitle;
    String subtitle;
    String supportEmail;
    int titleTextColor;
    String titleFont;
    String headerFont;
    int closeButtonBackgroundColor;
    /**
     * Null until setCloseButtonScaleType is called, rather than any particular ScaleType.
     */
    ImageView.ScaleType closeButtonScaleType;
    int headerBackgroundColor;
    int headerTextColor;
    int headerTextSize;
    /**
     * Images and backgrounds in this builder are named by strings, not by resource ids.
     */
    String closeButtonImage;
    /**
     * Set together by setCloseButtonSize, width first and then height.
     */
    int closeButtonSizeWidth;
    int closeButtonSizeHeight;
    /**
     * Stored by setCloseButtonMargins in left, top, right, bottom order, the same order as
     * Android's setMargins.
     */
    int closeButtonMarginsLeft;
    int closeButtonMarginsTop;
    int closeButtonMarginsRight;
    int closeButtonMarginsBottom;
    int closeButtonPadding;
    int priceBackgroundColor;
    String listPriceText;
    int listPriceTextColor;
    int listPriceTextSize;
    String bulletImage;
    int featureTextColor;
    int featureTextSize;
    /**
     * Stays 0 unless setFeatureMaxLines is called; no minimum is enforced here.
     */
    int featureMaxLines;
    int featureGravity;
    int featureLineSpacing;
    int featureMarginStart;
    int featureMarginEnd;
    int offerTextColor;
    String bannerImage;
    int bannerTextColor;
    int contentBackgroundColor;
    int cardBackgroundColor;
    int listBackgroundColor;
    /**
     * False unless setShowRewardedOption(true) is called.
     */
    boolean showRewardedOption;
    int selectedTabTextColor;
    int tabBackgroundColor;
    int tabTextColor;
    int dividerColor;
    String backgroundImage;
    int purchaseButtonTextColor;
    String purchaseButtonBackground;
    int purchaseButtonHeight;
    /**
     * Stored by setPurchaseButtonPadding in left, top, right, bottom order.
     */
    int purchaseButtonPaddingLeft;
    int purchaseButtonPaddingTop;
    int purchaseButtonPaddingRight;
    int purchaseButtonPaddingBottom;
    int priceTextColor;
    int purchaseButtonTextSize;
    String rewardButtonBackground;
    int rewardButtonTextColor;
    int rewardButtonTextSize;
    int footerTextColor;
    int footerTextSize;

    /**
     * Private, so instances come only from create().
     */
    private OfferDialogBuilder(Activity activity, PremiumPresenter.Listener listener, BillingManager billingManager) {
        this.activity = activity;
        this.listener = listener;
        this.billingManager = billingManager;
    }

    public static OfferDialogBuilder create(Activity activity, PremiumPresenter.Listener listener, BillingManager billingManager) {
        return new OfferDialogBuilder(activity, listener, billingManager);
    }

    public OfferDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public OfferDialogBuilder setRewardedTitle(String rewardedTitle) {
        this.rewardedTitle = rewardedTitle;
        return this;
    }

    public OfferDialogBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public OfferDialogBuilder setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
        return this;
    }

    public OfferDialogBuilder setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }

    public OfferDialogBuilder setTitleFont(String titleFont) {
        this.titleFont = titleFont;
        return this;
    }

    public OfferDialogBuilder setHeaderFont(String headerFont) {
        this.headerFont = headerFont;
        return this;
    }

    public OfferDialogBuilder setCloseButtonBackgroundColor(int closeButtonBackgroundColor) {
        this.closeButtonBackgroundColor = closeButtonBackgroundColor;
        return this;
    }

    public OfferDialogBuilder setCloseButtonScaleType(ImageView.ScaleType closeButtonScaleType) {
        this.closeButtonScaleType = closeButtonScaleType;
        return this;
    }

    public OfferDialogBuilder setHeaderBackgroundColor(int headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
        return this;
    }

    public OfferDialogBuilder setHeaderTextColor(int headerTextColor) {
        this.headerTextColor = headerTextColor;
        return this;
    }

    public OfferDialogBuilder setHeaderTextSize(int headerTextSize) {
        this.headerTextSize = headerTextSize;
        return this;
    }

    public OfferDialogBuilder setCloseButtonImage(String closeButtonImage) {
        this.closeButtonImage = closeButtonImage;
        return this;
    }

    /**
     * Each call replaces both values, since no setter changes only one of them.
     */
    public OfferDialogBuilder setCloseButtonSize(int closeButtonSizeWidth, int closeButtonSizeHeight) {
        this.closeButtonSizeWidth = closeButtonSizeWidth;
        this.closeButtonSizeHeight = closeButtonSizeHeight;
        return this;
    }

    /**
     * Arguments are stored in the order given, with no conversion between units.
     */
    public OfferDialogBuilder setCloseButtonMargins(int closeButtonMarginsLeft, int closeButtonMarginsTop, int closeButtonMarginsRight, int closeButtonMarginsBottom) {
        this.closeButtonMarginsLeft = closeButtonMarginsLeft;
        this.closeButtonMarginsTop = closeButtonMarginsTop;
        this.closeButtonMarginsRight = closeButtonMarginsRight;
        this.closeButtonMarginsBottom = closeButtonMarginsBottom;
        return this;
    }

    public OfferDialogBuilder setCloseButtonPadding(int closeButtonPadding) {
        this.closeButtonPadding = closeButtonPadding;
        return this;
    }

    public OfferDialogBuilder setPriceBackgroundColor(int priceBackgroundColor) {
        this.priceBackgroundColor = priceBackgroundColor;
        return this;
    }

    public OfferDialogBuilder setListPriceText(String listPriceText) {
        this.listPriceText = listPriceText;
        return this;
    }

    public OfferDialogBuilder setListPriceTextColor(int listPriceTextColor) {
        this.listPriceTextColor = listPriceTextColor;
        return this;
    }

    public OfferDialogBuilder setListPriceTextSize(int listPriceTextSize) {
        this.listPriceTextSize = listPriceTextSize;
        return this;
    }

    public OfferDialogBuilder setBulletImage(String bulletImage) {
        this.bulletImage = bulletImage;
        return this;
    }

    public OfferDialogBuilder setFeatureTextColor(int featureTextColor) {
        this.featureTextColor = featureTextColor;
        return this;
    }

    public OfferDialogBuilder setFeatureTextSize(int featureTextSize) {
        this.featureTextSize = featureTextSize;
        return this;
    }

    public OfferDialogBuilder setFeatureMaxLines(int featureMaxLines) {
        this.featureMaxLines = featureMaxLines;
        return this;
    }

    public OfferDialogBuilder setFeatureGravity(int featureGravity) {
        this.featureGravity = featureGravity;
        return this;
    }

    public OfferDialogBuilder setFeatureLineSpacing(int featureLineSpacing) {
        this.featureLineSpacing = featureLineSpacing;
        return this;
    }

    public OfferDialogBuilder setFeatureMarginStart(int featureMarginStart) {
        this.featureMarginStart = featureMarginStart;
        return this;
    }

    public OfferDialogBuilder setFeatureMarginEnd(int featureMarginEnd) {
        this.featureMarginEnd = featureMarginEnd;
        return this;
    }

    public OfferDialogBuilder setOfferTextColor(int offerTextColor) {
        this.offerTextColor = offerTextColor;
        return this;
    }

    public OfferDialogBuilder setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
        return this;
    }

    public OfferDialogBuilder setBannerTextColor(int bannerTextColor) {
        this.bannerTextColor = bannerTextColor;
        return this;
    }

    public OfferDialogBuilder setContentBackgroundColor(int contentBackgroundColor) {
        this.contentBackgroundColor = contentBackgroundColor;
        return this;
    }

    public OfferDialogBuilder setCardBackgroundColor(int cardBackgroundColor) {
        this.cardBackgroundColor = cardBackgroundColor;
        return this;
    }

    public OfferDialogBuilder setListBackgroundColor(int listBackgroundColor) {
        this.listBackgroundColor = listBackgroundColor;
        return this;
    }

    /**
     * Passing false after an earlier true turns the option back off, because the last call wins.
     */
    public OfferDialogBuilder setShowRewardedOption(boolean showRewardedOption) {
        this.showRewardedOption = showRewardedOption;
        return this;
    }

    public OfferDialogBuilder setSelectedTabTextColor(int selectedTabTextColor) {
        this.selectedTabTextColor = selectedTabTextColor;
        return this;
    }

    public OfferDialogBuilder setTabBackgroundColor(int tabBackgroundColor) {
        this.tabBackgroundColor = tabBackgroundColor;
        return this;
    }

    public OfferDialogBuilder setTabTextColor(int tabTextColor) {
        this.tabTextColor = tabTextColor;
        return this;
    }

    public OfferDialogBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    public OfferDialogBuilder setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
        return this;
    }

    public OfferDialogBuilder setPurchaseButtonTextColor(int purchaseButtonTextColor) {
        this.purchaseButtonTextColor = purchaseButtonTextColor;
        return this;
    }

    public OfferDialogBuilder setPurchaseButtonBackground(String purchaseButtonBackground) {
        this.purchaseButtonBackground = purchaseButtonBackground;
        return this;
    }

    public OfferDialogBuilder setPurchaseButtonHeight(int purchaseButtonHeight) {
        this.purchaseButtonHeight = purchaseButtonHeight;
        return this;
    }

    /**
     * Like the other grouped setters, this one overwrites all four values on each call.
     */
    public OfferDialogBuilder setPurchaseButtonPadding(int purchaseButtonPaddingLeft, int purchaseButtonPaddingTop, int purchaseButtonPaddingRight, int purchaseButtonPaddingBottom) {
        this.purchaseButtonPaddingLeft = purchaseButtonPaddingLeft;
        this.purchaseButtonPaddingTop = purchaseButtonPaddingTop;
        this.purchaseButtonPaddingRight = purchaseButtonPaddingRight;
        this.purchaseButtonPaddingBottom = purchaseButtonPaddingBottom;
        return this;
    }

    public OfferDialogBuilder setPriceTextColor(int priceTextColor) {
        this.priceTextColor = priceTextColor;
        return this;
    }

    public OfferDialogBuilder setPurchaseButtonTextSize(int purchaseButtonTextSize) {
        this.purchaseButtonTextSize = purchaseButtonTextSize;
        return this;
    }

    public OfferDialogBuilder setRewardButtonBackground(String rewardButtonBackground) {
        this.rewardButtonBackground = rewardButtonBackground;
        return this;
    }

    public OfferDialogBuilder setRewardButtonTextColor(int rewardButtonTextColor) {
        this.rewardButtonTextColor = rewardButtonTextColor;
        return this;
    }

    public OfferDialogBuilder setRewardButtonTextSize(int rewardButtonTextSize) {
        this.rewardButtonTextSize = rewardButtonTextSize;
        return this;
    }

    public OfferDialogBuilder setFooterTextColor(int footerTextColor) {
        this.footerTextColor = footerTextColor;
        return this;
    }

    public OfferDialogBuilder setFooterTextSize(int footerTextSize) {
        this.footerTextSize = footerTextSize;
        return this;
    }
    /**
     * Hands over this builder itself, not a copy; the same builder can be built again to get
     * another presenter.
     */
    public PremiumPresenter build() {
        return new PremiumPresenter(this);
    }
}
