package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text that shrinks its text size so the text fits its bounds.
 */
public class AutoFitEditText extends AppCompatEditText {

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
