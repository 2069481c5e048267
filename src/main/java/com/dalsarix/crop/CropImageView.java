package com.dalsarix.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The cropper view that also tells the size of the bitmap it was given, which
 * getActualCropRect's coordinates refer to.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

    private int bitmapWidth;
    private int bitmapHeight;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        super.setImageBitmap(bitmap);
    }

    public int getWidthh() {
        return bitmapWidth;
    }

    public int getHeightt() {
        return bitmapHeight;
    }
}
