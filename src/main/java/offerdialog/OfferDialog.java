/*
 * Builds a dialog without a title bar, entirely in code. It shows a column with an app name line,
 * a title and a subtitle, then a row with a Close button and a reward button aligned to the end.
 * All of it is styled from a DialogBuilder's fields. The buttons and the cancel action only call
 * the builder's listener, so the caller closes the dialog after a click through dismiss().
 * setOfferText fills in the words, and show() displays the dialog.
 */
package offerdialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsarix.cutpasteframes.R;

/**
 * The dialog that offers a reward video in place of buying.
 */
public class OfferDialog {

    /** What the user chose in the dialog. */
    public interface Listener {
        void onClose();

        void onReward();
    }

    /**
     * Kept so that the helper methods can read the activity and the styling while the constructor
     * runs.
     */
    private final DialogBuilder builder;
    private final Dialog dialog;
    private final TextView appName;
    private final TextView title;
    private final TextView subtitle;
    private final TextView rewardButton;

    OfferDialog(DialogBuilder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.activity);
        // Must come before setContentView, because Dialog rejects window features requested after
        // its content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back out of the dialog is the same as its Close button.
        dialog.setOnCancelListener(d -> builder.listener.onClose());

        LinearLayout root = new LinearLayout(builder.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(16), dp(20), dp(16));
        // The app name line uses the subtitle colour with the message size and the default
        // typeface.
        appName = text(builder.subtitleTextColor, builder.messageTextSize, null, Typeface.NORMAL);
        title = text(builder.titleTextColor, builder.titleTextSize, builder.titleFont, builder.titleTypefaceStyle);
        subtitle = text(builder.messageTextColor, builder.messageTextSize, builder.messageFont, builder.messageTypefaceStyle);
        // 8 dp above and 16 dp below separate the subtitle from the title and the button row.
        subtitle.setPadding(0, dp(8), 0, dp(16));
        root.addView(appName);
        root.addView(title);
        root.addView(subtitle);

        LinearLayout buttons = new LinearLayout(builder.activity);
        buttons.setGravity(Gravity.END);
        TextView closeButton = button(builder.negativeButtonTextColor, builder.negativeButtonBackground);
        // The Close label comes from a string resource, while the reward button's label comes from
        // setOfferText.
        closeButton.setText(R.string.rewardAdDialogClose);
        closeButton.setOnClickListener(v -> builder.listener.onClose());
        rewardButton = button(builder.positiveButtonTextColor, builder.positiveButtonBackground);
        rewardButton.setOnClickListener(v -> builder.listener.onReward());
        // Only the reward button gets the 12 dp start margin, which forms the gap between the two
        // buttons.
        LinearLayout.LayoutParams gap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, builder.buttonHeight);
        gap.setMarginStart(dp(12));
        buttons.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, builder.buttonHeight));
        buttons.addView(rewardButton, gap);
        root.addView(buttons);

        dialog.setContentView(root);
        // getWindow can return null, so the white background is set only when a window exists.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Can be called before or after show(); a null field shows as empty text in its view.
     */
    public void setOfferText(OfferText offerText) {
        appName.setText(offerText.appName);
        title.setText(offerText.title);
        subtitle.setText(offerText.subtitle);
        rewardButton.setText(offerText.buttonText);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private TextView text(int color, int sizeSp, String font, int style) {
        TextView text = new TextView(builder.activity);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // With no font the typeface is null, and setTypeface then applies the style to the default
        // family.
        Typeface typeface = font != null ? Typeface.createFromAsset(builder.activity.getAssets(), font) : null;
        text.setTypeface(typeface, style);
        return text;
    }

    private TextView button(int textColor, String background) {
        TextView button = text(textColor, builder.buttonTextSize, null, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        // getIdentifier returns 0 when no drawable has that name, and the check below skips the
        // background in that case.
        int id = builder.activity.getResources().getIdentifier(background, "drawable", builder.activity.getPackageName());
        if (id != 0)
            button.setBackgroundResource(id);
        button.setPadding(builder.buttonPaddingLeft, builder.buttonPaddingTop, builder.buttonPaddingRight, builder.buttonPaddingBottom);
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density and rounds to the nearest whole pixel: at
        // density 2.75, dp(12) gives 33.
        return Math.round(value * builder.activity.getResources().getDisplayMetrics().density);
    }
}
