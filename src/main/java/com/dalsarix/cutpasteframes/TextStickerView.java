package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.common.TextInfo;

/**
 * A text layer on the canvas, drawn from a TextInfo.
 */
public class TextStickerView extends RelativeLayout {

    /** Told when the layer asks for editing or for the premium screen. */
    public interface PremiumListener {
        void openPremium();

        void onEditText(View v);
    }

    public TextStickerView(Context context) {
        super(context);
    }

    public void setTextInfo(TextInfo info) {
        throw new UnsupportedOperationException("setTextInfo");
    }

    public TextInfo getTextInfo() {
        throw new UnsupportedOperationException("getTextInfo");
    }

    public void setBorderVisibility(boolean visible) {
        throw new UnsupportedOperationException("setBorderVisibility");
    }

    public void setPremiumListener(PremiumListener listener) {
        throw new UnsupportedOperationException("setPremiumListener");
    }
}
