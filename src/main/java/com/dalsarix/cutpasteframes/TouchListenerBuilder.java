package com.dalsarix.cutpasteframes;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling that drags, pinch-scales and rotates the touched view.
 */
public class TouchListenerBuilder implements View.OnTouchListener {

    /** Told when a touch on the view starts and when it ends. */
    public interface TouchListener {
        void onTouchCallback(View view);

        void onTouchUpCallback(View view);
    }

    public void setEnabled(boolean enabled) {
        throw new UnsupportedOperationException("setEnabled");
    }

    public void setCallback(TouchListener listener) {
        throw new UnsupportedOperationException("setCallback");
    }

    public TouchListenerBuilder setListener(TouchListener listener) {
        throw new UnsupportedOperationException("setListener");
    }

    public TouchListenerBuilder enableRotation(boolean enabled) {
        throw new UnsupportedOperationException("enableRotation");
    }

    public TouchListenerBuilder enableTranslation(boolean enabled) {
        throw new UnsupportedOperationException("enableTranslation");
    }

    public TouchListenerBuilder enableScale(boolean enabled) {
        throw new UnsupportedOperationException("enableScale");
    }

    public TouchListenerBuilder setMinScale(float minScale) {
        throw new UnsupportedOperationException("setMinScale");
    }

    public TouchListenerBuilder setGestureDetector(GestureDetector detector) {
        throw new UnsupportedOperationException("setGestureDetector");
    }

    public View.OnTouchListener create(boolean enabled) {
        throw new UnsupportedOperationException("create");
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        throw new UnsupportedOperationException("onTouch");
    }
}
