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

    private final DialogBuilder b;
    private final Dialog dialog;
    private final TextView appName;
    private final TextView title;
    private final TextView subtitle;
    private final TextView rewardButton;

    OfferDialog(DialogBuilder builder) {
        this.b = builder;
        dialog = new Dialog(builder.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back out of the dialog is the same as its Close button.
        dialog.setOnCancelListener(d -> b.listener.onClose());

        LinearLayout root = new LinearLayout(builder.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(16), dp(20), dp(16));
        appName = text(b.subtitleTextColor, b.messageTextSize, null, Typeface.NORMAL);
        title = text(b.titleTextColor, b.titleTextSize, b.titleFont, b.titleTypefaceStyle);
        subtitle = text(b.messageTextColor, b.messageTextSize, b.messageFont, b.messageTypefaceStyle);
        subtitle.setPadding(0, dp(8), 0, dp(16));
        root.addView(appName);
        root.addView(title);
        root.addView(subtitle);

        LinearLayout buttons = new LinearLayout(builder.activity);
        buttons.setGravity(Gravity.END);
        TextView closeButton = button(b.negativeButtonTextColor, b.negativeButtonBackground);
        closeButton.setText(R.string.rewardAdDialogClose);
        closeButton.setOnClickListener(v -> b.listener.onClose());
        rewardButton = button(b.positiveButtonTextColor, b.positiveButtonBackground);
        rewardButton.setOnClickListener(v -> b.listener.onReward());
        LinearLayout.LayoutParams gap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, b.buttonHeight);
        gap.setMarginStart(dp(12));
        buttons.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, b.buttonHeight));
        buttons.addView(rewardButton, gap);
        root.addView(buttons);

        dialog.setContentView(root);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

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
        TextView text = new TextView(b.activity);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        Typeface typeface = font != null ? Typeface.createFromAsset(b.activity.getAssets(), font) : null;
        text.setTypeface(typeface, style);
        return text;
    }

    private TextView button(int textColor, String background) {
        TextView button = text(textColor, b.buttonTextSize, null, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        int id = b.activity.getResources().getIdentifier(background, "drawable", b.activity.getPackageName());
        if (id != 0)
            button.setBackgroundResource(id);
        button.setPadding(b.buttonPaddingLeft, b.buttonPaddingTop, b.buttonPaddingRight, b.buttonPaddingBottom);
        return button;
    }

    private int dp(int value) {
        return Math.round(value * b.activity.getResources().getDisplayMetrics().density);
    }
}
