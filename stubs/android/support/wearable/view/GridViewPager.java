// Stand-in for the Wearable support library's GridViewPager: a ViewGroup that shows one page of a
// GridPagerAdapter at a time; a horizontal swipe moves between the columns of a row, a vertical
// swipe between rows. Pages within the offscreen count of the current column are kept alive.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GridViewPager extends ViewGroup {

    /**
     * The library's listener also declares onPageScrolled and onPageScrollStateChanged; this
     * stub's has only onPageSelected, so no scroll progress or scroll state reaches listeners.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int row, int column);
    }

    private static class ItemInfo {
        final int row;
        final int column;
        final Object object;

        ItemInfo(int row, int column, Object object) {
            this.row = row;
            this.column = column;
            this.object = object;
        }
    }

    private final List<ItemInfo> items = new ArrayList<>();
    private final int touchSlop;
    private GridPagerAdapter adapter;
    private OnPageChangeListener onPageChangeListener;
    private int offscreenPageCount = 1;
    private int currentRow;
    private int currentColumn;
    private float downX;
    private float downY;
    private boolean draggingColumns;
    private boolean draggingRows;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(GridPagerAdapter adapter) {
        if (this.adapter != null) {
            for (ItemInfo item : items) {
                this.adapter.destroyItem(this, item.row, item.column, item.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        currentRow = 0;
        currentColumn = 0;
        populate();
    }

    public GridPagerAdapter getAdapter() {
        return adapter;
    }

    public void setOffscreenPageCount(int count) {
        offscreenPageCount = Math.max(1, count);
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /**
     * The current page as a Point: x is the column, y the row.
     */
    public Point getCurrentItem() {
        return new Point(currentColumn, currentRow);
    }

    public void setCurrentItem(int row, int column) {
        if (adapter == null || adapter.getRowCount() == 0) {
            return;
        }
        row = Math.max(0, Math.min(row, adapter.getRowCount() - 1));
        column = Math.max(0, Math.min(column, adapter.getColumnCount(row) - 1));
        boolean changed = row != currentRow || column != currentColumn;
        currentRow = row;
        currentColumn = column;
        populate();
        scrollTo(currentColumn * getWidth(), currentRow * getHeight());
        if (changed && onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(row, column);
        }
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int first = currentColumn - offscreenPageCount;
        int last = currentColumn + offscreenPageCount;
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo item = it.next();
            // Pages of every other row are destroyed, so during a vertical drag the neighbouring
            // row shows no page until release; the library's pager also keeps pages of the
            // adjacent rows.
            if (item.row != currentRow || item.column < first || item.column > last) {
                adapter.destroyItem(this, item.row, item.column, item.object);
                it.remove();
            }
        }
        if (currentRow < adapter.getRowCount()) {
            int columns = adapter.getColumnCount(currentRow);
            for (int column = Math.max(0, first); column <= last && column < columns; column++) {
                if (findItem(currentRow, column) == null) {
                    items.add(new ItemInfo(currentRow, column,
                            adapter.instantiateItem(this, currentRow, column)));
                }
            }
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    private ItemInfo findItem(int row, int column) {
        for (ItemInfo item : items) {
            if (item.row == row && item.column == column) {
                return item;
            }
        }
        return null;
    }

    private ItemInfo itemForView(View view) {
        for (ItemInfo item : items) {
            if (adapter.isViewFromObject(view, item.object)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo item = adapter == null ? null : itemForView(child);
            if (item == null) {
                child.layout(0, 0, 0, 0);
            } else {
                int left = item.column * width;
                int top = item.row * height;
                child.layout(left, top, left + width, top + height);
            }
        }
        if (!draggingColumns && !draggingRows) {
            scrollTo(currentColumn * width, currentRow * height);
        }
    }

    /**
     * Starts a drag along the axis that moved past the touch slop first, if that axis has pages
     * to move to.
     */
    private boolean startDrag(MotionEvent event) {
        if (adapter == null || draggingColumns || draggingRows) {
            return draggingColumns || draggingRows;
        }
        float dx = Math.abs(event.getX() - downX);
        float dy = Math.abs(event.getY() - downY);
        if (dx > touchSlop && dx > dy && adapter.getColumnCount(currentRow) > 1) {
            draggingColumns = true;
        } else if (dy > touchSlop && dy > dx && adapter.getRowCount() > 1) {
            draggingRows = true;
        }
        return draggingColumns || draggingRows;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                draggingColumns = false;
                draggingRows = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(event);
            default:
                return draggingColumns || draggingRows;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(event)) {
                    float dx = draggingColumns ? event.getX() - downX : 0;
                    float dy = draggingRows ? event.getY() - downY : 0;
                    scrollTo((int) (currentColumn * getWidth() - dx), (int) (currentRow * getHeight() - dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release ignores fling velocity and, through setCurrentItem and scrollTo,
                // jumps to the chosen page at once; the library's pager also turns a fast fling
                // into a page change and animates the settle.
                int row = currentRow;
                int column = currentColumn;
                // A drag of more than a quarter page moves one page in the drag's direction.
                if (draggingColumns) {
                    float dx = event.getX() - downX;
                    column += dx < -getWidth() / 4f ? 1 : dx > getWidth() / 4f ? -1 : 0;
                } else if (draggingRows) {
                    float dy = event.getY() - downY;
                    row += dy < -getHeight() / 4f ? 1 : dy > getHeight() / 4f ? -1 : 0;
                    // Changing row always lands on column 0 here; the library asks the adapter's
                    // getCurrentColumnForRow, which this stub's GridPagerAdapter does not declare.
                    column = row == currentRow ? column : 0;
                }
                draggingColumns = false;
                draggingRows = false;
                setCurrentItem(row, column);
                scrollTo(currentColumn * getWidth(), currentRow * getHeight());
                return true;
            default:
                return true;
        }
    }
}
