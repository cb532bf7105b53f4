/*
 * Builds the workout pager's pages: for each set and exercise, a starting or rest page followed by
 * an exercise page, then one SummaryFragment last. The count is exercises × 2 × sets + 1, so 2
 * exercises and 3 sets give 13 pages.
 */
package vimo.co.seven;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

public class PagerAdapter extends FragmentStatePagerAdapter {

    Workout mWorkout;

    public PagerAdapter(FragmentManager fm, Workout workout) {
        super(fm);
        mWorkout = workout;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f;
        if (position == getCount() - 1)
            f = new SummaryFragment();
        else {
            f = new PageFragment();
            // Positions 2k and 2k+1 share step k. With 2 exercises, position 5 is step 2: exercise
            // 0, set 1.
            int count = position / 2;
            int [] res = getExerciseNSet(count);
            Bundle args = new Bundle();
            args.putSerializable("exercise", mWorkout.exercises.get(res[0]));
            args.putInt("set", res[1]);
            // Position 0 is a 5-second start, later even positions are rests and odd positions are
            // exercises, whose null title marks them in PageFragment.
            if (position == 0) {
                args.putInt("time", 5);
                args.putString("title", "Starting");
            } else if (position % 2 == 0)  {
                args.putInt("time", mWorkout.restTime);
                args.putString("title", "Rest");
            } else  {
                args.putInt("time", mWorkout.workoutTime);
                args.putString("title", null);
            }
            f.setArguments(args);
        }

        return f;
    }

    private int [] getExerciseNSet(int count) {
        // index of the exercise within its set, and the set index
        int exercise = count % mWorkout.exercises.size();
        int set = count / mWorkout.exercises.size();
        int [] result =  {exercise, set};

        return result;
    }

    @Override
    public int getCount() {
        return mWorkout.exercises.size() * 2 * mWorkout.sets + 1;
    }

}
