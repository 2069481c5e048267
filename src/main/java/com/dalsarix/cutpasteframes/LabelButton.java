/*
 * Draws the button's content description as a line of white text centred over the normal
 * image-button drawing, so the button shows a word; with no description it draws only the image.
 */
package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button of the editor layouts that writes its content description on itself, so it
 * shows a word.
 */
public class LabelButton extends AppCompatImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp is turned into pixels through the display metrics, so the label follows the user's
        // font-size setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the text lands on top of it.
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word != null) {
            // Ascent is negative and descent positive, so subtracting half their sum puts the
            // text's middle on the centre: ascent -11 and descent 3 move the baseline 4px below
            // the centre.
            canvas.drawText(word.toString(), getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
