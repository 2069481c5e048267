/*
 * Text view that sets the Roboto Medium font from the app's assets on itself when it is inflated
 * from XML.
 */
package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class SimpleFontTextview extends AppCompatTextView {
    Typeface font;
    /**
     * Only the two-argument constructor exists, the one used when inflating from a layout.
     */
    public SimpleFontTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        font = Typeface.createFromAsset(getResources().getAssets(), "Roboto_Medium.ttf");
        setTypeface(font);
    }

}
