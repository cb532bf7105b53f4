/*
 * Supplies three pages to a pager inside SaveActivity. Each Page is told only its kind through a
 * fragment argument, and reads and writes everything else straight on its SaveActivity, whose
 * setters take each page's choice. The constructor must run before any page is shown, because it
 * builds the activity's exerciseStore, which the exercise page lists.
 */
package vimo.co.seven;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * The save screen's pages: the exercise, then the reps (or the length of a timed set), then the
 * weight, which saves. A set logged by hand (isManual) has the same pages.
 */
public class SavePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These are kinds, not positions. The middle page is REPS or LENGTH and the last page is
     * WEIGHT, so WEIGHT is 3 though it sits at position 2.
     */
    static final int EXERCISE = 0;
    static final int REPS = 1;
    static final int LENGTH = 2;
    static final int WEIGHT = 3;

    private final boolean logTime;

    public SavePagerAdapter(SaveActivity activity, FragmentManager fragmentManager,
                            boolean isManual, boolean logTime) {
        super(fragmentManager);
        this.logTime = logTime;
        activity.exerciseStore = new ExerciseStore(activity, activity.exercises, activity.bestMatchExercise);
    }

    @Override
    public Fragment getItem(int position) {
        Page page = new Page();
        Bundle args = new Bundle();
        // Position 0 gives EXERCISE and position 2 gives WEIGHT. Position 1 gives LENGTH when
        // logTime is set and REPS otherwise; for example, logTime true and position 1 yield kind
        // 2.
        args.putInt("kind", position == 0 ? EXERCISE : position == 2 ? WEIGHT : logTime ? LENGTH : REPS);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return 3;
    }

    public static class Page extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast requires the pager to be hosted by a SaveActivity.
            final SaveActivity activity = (SaveActivity) getActivity();
            final int kind = getArguments().getInt("kind");
            if (kind == EXERCISE) {
                View view = inflater.inflate(R.layout.save_page_exercise, container, false);
                ListView list = (ListView) view.findViewById(R.id.exerciseList);
                list.setAdapter(activity.exerciseStore);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                        // The tapped row's entry from exerciseStore becomes the set's exercise
                        // name.
                        activity.setExerciseName(activity.exerciseStore.getItem(position));
                    }
                });
                return view;
            }
            View view = inflater.inflate(R.layout.save_page_number, container, false);
            final NumberPicker picker = (NumberPicker) view.findViewById(R.id.numberPicker);
            TextView title = (TextView) view.findViewById(R.id.numberTitle);
            Button button = (Button) view.findViewById(R.id.numberButton);
            if (kind == WEIGHT) {
                title.setText(activity.useLb ? R.string.save_weight_lb : R.string.save_weight_kg);
                picker.setMinValue(0);
                picker.setMaxValue(1000);
                // A negative weightNoUnit shows as 0, the picker's lowest value.
                picker.setValue(Math.max(0, activity.weightNoUnit));
                button.setText(R.string.save);
            } else {
                title.setText(kind == REPS ? R.string.save_reps : R.string.save_seconds);
                // Reps run from 1 to 200, and a timed set's length from 1 to 3600 seconds.
                picker.setMinValue(1);
                picker.setMaxValue(kind == REPS ? 200 : 3600);
                picker.setValue(kind == REPS ? activity.reps : activity.length);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // kind is fixed when the page is built, so each button calls only the one
                    // setter for its page, with the picker's current value.
                    if (kind == WEIGHT) {
                        activity.setWeight(picker.getValue());
                    } else if (kind == REPS) {
                        activity.setReps(picker.getValue());
                    } else {
                        activity.setLength(picker.getValue());
                    }
                }
            });
            return view;
        }
    }
}
