// Stand-in for the Wearable support library's GridPagerAdapter: supplies the pages of a
// GridViewPager, a grid of rows that each hold their own number of columns.
package android.support.wearable.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class GridPagerAdapter {

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    /**
     * Creates the page at (row, column), adds its view to the container (now or by the time
     * finishUpdate returns) and returns the object that stands for it.
     */
    public abstract Object instantiateItem(ViewGroup container, int row, int column);

    public abstract void destroyItem(ViewGroup container, int row, int column, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Called after a round of instantiateItem / destroyItem calls.
     */
    public void finishUpdate(ViewGroup container) {
    }
}
