package vimo.co.seven;

import android.support.v4.view.ViewPager;

/** The phone's video workout follows the page the watch shows. */
public class WearPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final WearActivity activity;

    public WearPageChangeListener(WearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.fireActionGoToPage(position);
    }
}
