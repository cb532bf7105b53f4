/*
 * Draws a white header title at the top of the view. On round screens (ROUND or MOTO_ROUND, as
 * reported by ScreenShapeDetector) the text follows an arc along the upper edge. On other screens
 * it is a centred line. The title comes from the headerTitle XML attribute, keeps a default when
 * that is absent, and can be replaced with setTitle.
 */
package vimo.co.seven.customizedViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import vimo.co.seven.DisplayUtils;
import vimo.co.seven.HeaderStyleable;

public class CustomizedCurvedHeader extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Built lazily on the first round draw from the canvas width, then reused on every later draw.
     */
    private Path arcPath;
    private boolean isRound = false;
    private String title = "Set Your Title Here";

    public CustomizedCurvedHeader(Context context) {
        super(context);
        initView();
    }

    public CustomizedCurvedHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                HeaderStyleable.CustomizedCurvedHeader,
                0,
                0);

        // The TypedArray is recycled in finally, so it is released even if reading the attribute
        // throws.
        try {
            // A null title keeps the default text.
            String value = a.getString(HeaderStyleable.CustomizedCurvedHeader_headerTitle);
            if (value != null) {
                title = value;
            }
        } finally {
            a.recycle();
        }
    }

    private void initView() {
        updateRoundShape();
        // Each view registers its own ShapeChangeListener that holds this view.
        ScreenShapeDetector.addListener(new ShapeChangeListener(this));
        paint.setColor(Color.WHITE);
        paint.setTextSize(DisplayUtils.toPixels(12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    final void updateRoundShape() {
        isRound = (ScreenShapeDetector.getShape() == ScreenShape.MOTO_ROUND
                || ScreenShapeDetector.getShape() == ScreenShape.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text size is also used as an inset, so the arc sits one text height inside the
        // canvas edge.
        final float textHeight = paint.getTextSize();
        final int centerX = canvas.getWidth()/2;
        if (isRound) {
            if (arcPath == null) {
                arcPath = new Path();
                if (isRound)
                    arcPath.addArc(0 + textHeight, 0 + textHeight, canvas.getWidth() - textHeight, canvas.getWidth() - textHeight, -135, 90);
            }
            canvas.drawTextOnPath(title, arcPath, 0, 0, paint);
        } else {
            // The baseline sits one text height below the top, so the text fits in the view.
            canvas.drawText(title, centerX, textHeight, paint);

        }
    }

    public void setTitle(String title) {
        // invalidate makes the new title appear on the next draw.
        this.title = title;
        invalidate();
    }
}
