package common;

import android.content.Context;
import android.view.View;

/**
 * The loupe that shows the area under the finger while erasing.
 */
public class ShaderView extends View {

    public ShaderView(Context context) {
        super(context);
    }
}
