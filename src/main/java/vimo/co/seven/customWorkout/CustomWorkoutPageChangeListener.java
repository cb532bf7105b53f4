package vimo.co.seven.customWorkout;

import android.support.v4.view.ViewPager;

/**
 * Tells the workout screen which page is shown; the last page (after the last set) ends the
 * workout.
 */
public class CustomWorkoutPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final WorkoutTabListener listener;
    private final CustomWorkoutPagerAdapter adapter;
    private int lastPosition;

    public CustomWorkoutPageChangeListener(WorkoutTabListener listener, CustomWorkoutPagerAdapter adapter) {
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void onPageSelected(int position) {
        listener.onTabChanged(position, position > lastPosition ? 1 : -1);
        lastPosition = position;
        if (position > 0 && position == adapter.getCount() - 1) {
            listener.finishWorkout();
        }
    }
}
