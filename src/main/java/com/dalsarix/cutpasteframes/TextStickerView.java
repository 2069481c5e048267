package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import app.common.TextInfo;
import component.ComponentView;
import util.DensityUtils;

/**
 * A text layer on the canvas, drawn from a TextInfo: its background (colour and/or image, with
 * its alpha) under the text, which is sized to fit the box. A touched layer shows its border
 * with delete, edit and premium buttons.
 */
public class TextStickerView extends RelativeLayout {

    /** Told when the layer asks for editing or for the premium screen. */
    public interface PremiumListener {
        void openPremium();

        void onEditText(View v);
    }

    private final ImageView background;
    private final AppCompatTextView textView;
    private final View[] buttons;
    private final GradientDrawable border = new GradientDrawable();
    private TextInfo info = new TextInfo();
    private PremiumListener listener;

    public TextStickerView(Context context) {
        super(context);
        int margin = DensityUtils.dpToPx(context, 12);
        LayoutParams fill = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fill.setMargins(margin, margin, margin, margin);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(background, fill);
        textView = new AppCompatTextView(context);
        textView.setGravity(Gravity.CENTER);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 6, 200, 1, TypedValue.COMPLEX_UNIT_SP);
        addView(textView, new LayoutParams(fill));
        border.setStroke(DensityUtils.dpToPx(context, 1), Color.WHITE);

        TextView delete = ComponentView.cornerButton(context, "X", Color.RED);
        delete.setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
        TextView edit = ComponentView.cornerButton(context, "Edit", Color.BLUE);
        edit.setOnClickListener(v -> listener.onEditText(this));
        TextView premium = ComponentView.cornerButton(context, "PRO", Color.rgb(0xda, 0xa5, 0x20));
        premium.setOnClickListener(v -> listener.openPremium());
        buttons = new View[]{delete, edit, premium};
        int[][] corners = {{ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP}, {ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP},
                {ALIGN_PARENT_LEFT, ALIGN_PARENT_BOTTOM}};
        for (int i = 0; i < buttons.length; i++) {
            LayoutParams params = new LayoutParams(2 * margin, 2 * margin);
            params.addRule(corners[i][0]);
            params.addRule(corners[i][1]);
            addView(buttons[i], params);
        }
        setBorderVisibility(false);
    }

    /** Shows the info: its box at posX/posY with its size and rotation, and the text's looks. */
    public void setTextInfo(TextInfo info) {
        this.info = info;
        LayoutParams params = new LayoutParams(info.getWidth(), info.getHeight());
        params.leftMargin = (int) info.getPosX();
        params.topMargin = (int) info.getPosY();
        setLayoutParams(params);
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        setRotation(info.getRotation());

        textView.setText(info.getText());
        if (!info.getFontName().equals("")) {
            textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), info.getFontName()));
        }
        textView.setTextColor(info.getTextColor());
        textView.setAlpha(info.getTextAlpha() / 100f);
        textView.setShadowLayer(info.getShadowProg(), 0, 0, info.getShadowColor());

        // "0" means no image; a colour of 0 means none.
        if (info.getBgDrawable().equals("0")) {
            background.setImageDrawable(null);
        } else {
            background.setImageResource(getResources().getIdentifier(info.getBgDrawable(), "drawable", getContext().getPackageName()));
        }
        background.setBackgroundColor(info.getBgColor());
        background.setAlpha(info.getBgAlpha() / 255f);
    }

    /**
     * The shown info with the box where touch has moved, scaled and turned it: scaling is folded
     * into the size around the same centre.
     */
    public TextInfo getTextInfo() {
        LayoutParams params = (LayoutParams) getLayoutParams();
        TextInfo current = new TextInfo();
        current.setPosX(params.leftMargin + getTranslationX() + params.width * (1 - getScaleX()) / 2);
        current.setPosY(params.topMargin + getTranslationY() + params.height * (1 - getScaleY()) / 2);
        current.setWidth(Math.round(params.width * getScaleX()));
        current.setHeight(Math.round(params.height * getScaleY()));
        current.setRotation(getRotation());
        current.setText(info.getText());
        current.setFontName(info.getFontName());
        current.setTextColor(info.getTextColor());
        current.setTextAlpha(info.getTextAlpha());
        current.setShadowColor(info.getShadowColor());
        current.setShadowProg(info.getShadowProg());
        current.setBgDrawable(info.getBgDrawable());
        current.setBgColor(info.getBgColor());
        current.setBgAlpha(info.getBgAlpha());
        return current;
    }

    public void setBorderVisibility(boolean visible) {
        setBackground(visible ? border : null);
        for (View button : buttons) {
            button.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setPremiumListener(PremiumListener listener) {
        this.listener = listener;
    }

    /** A touch selects the layer; the touch listener set from outside first clears the others. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setBorderVisibility(true);
        }
        return handled;
    }
}
