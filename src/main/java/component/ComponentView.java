package component;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A sticker layer on the canvas that can be moved, scaled and rotated by touch.
 */
public class ComponentView extends RelativeLayout {

    /** Told about touches on the sticker and its delete button. */
    public interface ComponentListener {
        void onTouchDown(View v);

        void onTouchUp(View v);

        void onDelete();
    }

    public ComponentView(Context context) {
        super(context);
    }

    public void setComponentInfo(ComponentInfo info) {
        throw new UnsupportedOperationException("setComponentInfo");
    }

    public void setComponentListener(ComponentListener listener) {
        throw new UnsupportedOperationException("setComponentListener");
    }

    public void setBorderVisibility(boolean visible) {
        throw new UnsupportedOperationException("setBorderVisibility");
    }
}
