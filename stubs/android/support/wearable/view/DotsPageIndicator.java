// Stand-in for the Wearable support library's DotsPageIndicator: draws one dot per column of the
// pager's current row and highlights the dot of the current column.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the library's DotsPageIndicator, these dots never fade out while the pager is idle, and
 * their radius, spacing and colours are fixed here instead of being settable.
 */
public class DotsPageIndicator extends View implements GridViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private GridViewPager pager;

    public DotsPageIndicator(Context context) {
        this(context, null);
    }

    public DotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 10 * density;
    }

    public void setPager(GridViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageSelected(int row, int column) {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (spacing * Math.max(1, columnCount()));
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private int columnCount() {
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getRowCount() == 0) {
            return 0;
        }
        return pager.getAdapter().getColumnCount(pager.getCurrentItem().y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = columnCount();
        if (count == 0) {
            return;
        }
        Point current = pager.getCurrentItem();
        float left = (getWidth() - spacing * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current.x ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(left + i * spacing, y, radius, paint);
        }
    }
}
