package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.dalsarix.cutpasteframes.EraserActivity;

/**
 * The loupe that shows the area under the finger while erasing: a disc in a top corner filled
 * with EraserActivity's patternShader, centred on the tool's point, with a ring of the tool's size.
 * It moves to the other corner when the finger comes near it.
 */
public class ShaderView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final float loupeRadius;
    private final float margin;

    private boolean visible;
    private boolean onRight;
    private float pointX;
    private float pointY;
    private float toolRadius;

    public ShaderView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        loupeRadius = 50 * density;
        margin = 8 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(density);
        ringPaint.setColor(Color.RED);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * Shows the shader's point (x, y) at the loupe's centre with a ring of the given radius;
     * (rawX, rawY) is the finger on the screen.
     */
    public void showLoupe(float x, float y, float radius, float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        float side = 2 * (loupeRadius + margin);
        boolean fingerInCorner = rawX - location[0] < side && rawY - location[1] < side;
        if (fingerInCorner) {
            onRight = true;
        } else if (rawX - location[0] > getWidth() - side && rawY - location[1] < side) {
            onRight = false;
        }
        pointX = x;
        pointY = y;
        toolRadius = radius;
        visible = true;
        invalidate();
    }

    public void hideLoupe() {
        visible = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible || EraserActivity.patternShader == null) {
            return;
        }
        float cx = onRight ? getWidth() - margin - loupeRadius : margin + loupeRadius;
        float cy = margin + loupeRadius;
        matrix.setTranslate(cx - pointX, cy - pointY);
        EraserActivity.patternShader.setLocalMatrix(matrix);
        fillPaint.setShader(EraserActivity.patternShader);
        canvas.drawCircle(cx, cy, loupeRadius, fillPaint);
        canvas.drawCircle(cx, cy, Math.min(toolRadius, loupeRadius), ringPaint);
        canvas.drawCircle(cx, cy, loupeRadius, borderPaint);
    }
}
