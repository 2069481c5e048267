/*
 * A View.OnTouchListener that is set up through chained setters and handed out by create, which
 * turns it on or off. Every event first goes to the optional GestureDetector. A one-finger move
 * drags the view. A two-finger move scales it by the change in finger distance, clamped between
 * minScale and MAX_SCALE, and turns it by the change in finger angle. lastX, lastY, lastSpan and
 * lastAngle carry the previous pointer state from one event to the next, so each move applies only
 * the change since then, and moves depend on the DOWN or POINTER_DOWN that set that state.
 */
package com.dalsarix.cutpasteframes;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling that drags, pinch-scales and rotates the touched view. Dragging and scaling are
 * on unless switched off; rotation is off unless switched on.
 */
public class TouchListenerBuilder implements View.OnTouchListener {

    /** Told when a touch on the view starts and when it ends. */
    public interface TouchListener {
        void onTouchCallback(View view);

        void onTouchUpCallback(View view);
    }

    /**
     * Upper bound of the scale clamp; minScale is the lower bound.
     */
    private static final float MAX_SCALE = 10f;

    private boolean enabled = true;
    private boolean rotationEnabled;
    private boolean translationEnabled = true;
    private boolean scaleEnabled = true;
    private float minScale = 0.5f;
    private TouchListener listener;
    private GestureDetector gestureDetector;

    /**
     * Pointer position in parent coordinates, kept between events.
     */
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float lastAngle;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public TouchListenerBuilder setListener(TouchListener listener) {
        this.listener = listener;
        return this;
    }

    public TouchListenerBuilder enableRotation(boolean enabled) {
        rotationEnabled = enabled;
        return this;
    }

    public TouchListenerBuilder enableTranslation(boolean enabled) {
        translationEnabled = enabled;
        return this;
    }

    public TouchListenerBuilder enableScale(boolean enabled) {
        scaleEnabled = enabled;
        return this;
    }

    public TouchListenerBuilder setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    public TouchListenerBuilder setGestureDetector(GestureDetector detector) {
        gestureDetector = detector;
        return this;
    }

    /**
     * Returns this same object, so settings changed later through it or setEnabled still apply.
     */
    public View.OnTouchListener create(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!enabled) {
            // Returning false lets the view and its parents handle the event, and the gesture
            // detector is not fed either.
            return false;
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] down = inParent(view, event, 0);
                lastX = down[0];
                lastY = down[1];
                if (listener != null) {
                    listener.onTouchCallback(view);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the pinch baseline; a third finger leaves it as it
                // is.
                if (event.getPointerCount() == 2) {
                    lastSpan = span(view, event);
                    lastAngle = angle(view, event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down carries on the drag from where it is.
                int staying = event.getActionIndex() == 0 ? 1 : 0;
                // If pointer 0 lifts, pointer 1 keeps dragging; otherwise pointer 0 does, so the
                // next move does not jump.
                float[] stay = inParent(view, event, staying);
                lastX = stay[0];
                lastY = stay[1];
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(view, event);
                    float angle = angle(view, event);
                    // A zero baseline would divide by zero. Example: scale 1.2 with span 300 and
                    // lastSpan 200 gives 1.8, while 0.6 × 100/200 = 0.3 is raised to minScale 0.5.
                    if (scaleEnabled && lastSpan > 0) {
                        float scale = Math.max(minScale, Math.min(MAX_SCALE, view.getScaleX() * span / lastSpan));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    if (rotationEnabled) {
                        view.setRotation(view.getRotation() + angle - lastAngle);
                    }
                    // The baselines are updated even when scaling or rotation is off.
                    lastSpan = span;
                    lastAngle = angle;
                } else if (translationEnabled) {
                    // Parent coordinates are used because view-local coordinates shift as the view
                    // itself moves, which would feed the drag back into itself.
                    float[] now = inParent(view, event, 0);
                    view.setTranslationX(view.getTranslationX() + now[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + now[1] - lastY);
                    lastX = now[0];
                    lastY = now[1];
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchUpCallback(view);
                }
                break;
        }
        // Consuming every event keeps the view's own onTouchEvent from running while this listener
        // is enabled.
        return true;
    }

    /** The pointer's position in the parent's coordinates, where the view's own transform no longer counts. */
    private static float[] inParent(View view, MotionEvent event, int index) {
        float[] point = {event.getX(index), event.getY(index)};
        // The view's matrix applies its translation, scale and rotation around the pivot; adding
        // left and top then places the point in the parent.
        view.getMatrix().mapPoints(point);
        point[0] += view.getLeft();
        point[1] += view.getTop();
        return point;
    }

    private static float span(View view, MotionEvent event) {
        float[] a = inParent(view, event, 0);
        float[] b = inParent(view, event, 1);
        // The straight-line distance between pointers 0 and 1.
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    private static float angle(View view, MotionEvent event) {
        float[] a = inParent(view, event, 0);
        float[] b = inParent(view, event, 1);
        // The direction from pointer 0 to pointer 1, in degrees between -180 and 180.
        return (float) Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
    }
}
