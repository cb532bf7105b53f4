/*
 * Supplies the pages of a custom workout pager from a list of workout items, with a finish page at
 * each end. getCount reports items.size() + 2, and getItem maps position p to item p - 1. With 3
 * items, positions 1 to 3 show those items and positions 0 and 4 show FinishFragment. An item page
 * is a rest page for a RestItem and an exercise page otherwise. The finish button calls
 * finishWorkout on the host activity, which must implement WorkoutTabListener.
 */
package vimo.co.seven.customWorkout;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milanor.items.CompletedExercise;
import com.milanor.items.RestItem;
import com.milanor.items.WorkoutItem;

import java.util.ArrayList;

import vimo.co.seven.R;

/**
 * Page 0 ends the workout early; pages 1..n are the sets and rests; the page after them ends it.
 */
public class CustomWorkoutPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's list itself is held, so later changes to it show up in getCount and getItem.
     */
    private final ArrayList<WorkoutItem> items;

    public CustomWorkoutPagerAdapter(FragmentManager fragmentManager, ArrayList<WorkoutItem> items) {
        super(fragmentManager);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // The size test also keeps items.get from being called for the trailing page, whose
        // position equals items.size() + 1.
        if (position == 0 || position > items.size()) {
            return new FinishFragment();
        }
        WorkoutItem item = items.get(position - 1);
        if (item instanceof RestItem) {
            return CustomRestFragment.newInstance((RestItem) item);
        }
        // Every item that is not a RestItem must be a CompletedExercise, or this cast throws
        // ClassCastException.
        return CustomExerciseFragment.newInstance((CompletedExercise) item);
    }

    @Override
    public int getCount() {
        return items.size() + 2;
    }

    /** The page with the button that ends the workout. */
    public static class FinishFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_custom_finish, container, false);
            // The click casts the host activity, so any activity that shows this page must
            // implement WorkoutTabListener.
            view.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WorkoutTabListener) getActivity()).finishWorkout();
                }
            });
            return view;
        }
    }
}
