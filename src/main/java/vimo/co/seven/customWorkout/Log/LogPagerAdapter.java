/*
 * Builds a two-page picker for logging a set: page 0 edits the count and page 1 the weight. Each
 * page is a PickFragment set up through the arguments page, value and unit, which it reads back in
 * onCreateView. Plus and minus change the shown number, never below zero, and on the count page
 * also report it through setCount. The OK button calls onCountPicked on page 0 and onSaved on page
 * 1. The host activity must implement WorkoutLogCallback.
 */
package vimo.co.seven.customWorkout.Log;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vimo.co.seven.R;

/**
 * Page 0 picks the count (reps, or seconds for a timed set), page 1 the weight.
 */
public class LogPagerAdapter extends FragmentStatePagerAdapter {

    private final boolean isRepMode;
    private final int count;
    private final int weight;
    private final boolean isPounds;

    public LogPagerAdapter(FragmentManager fragmentManager, boolean isRepMode, int reps, int seconds, int weight, boolean isPounds) {
        super(fragmentManager);
        this.isRepMode = isRepMode;
        // Only one of reps and seconds is kept. For example, with isRepMode false and seconds 45,
        // count is 45 and page 0 shows the unit "sec".
        this.count = isRepMode ? reps : seconds;
        this.weight = weight;
        this.isPounds = isPounds;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("page", position);
        // The keys "page", "value" and "unit" must match the ones PickFragment reads, or its pages
        // show defaults.
        args.putInt("value", position == 0 ? count : weight);
        args.putString("unit", position == 0 ? (isRepMode ? "reps" : "sec") : (isPounds ? "lb" : "kg"));
        PickFragment fragment = new PickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // getItem only tests for position 0, so every other position would be built as a weight
        // page.
        return 2;
    }

    /** A number with - and + buttons; its button hands the number on. */
    public static class PickFragment extends Fragment implements View.OnClickListener {

        /**
         * This is reset from the "value" argument each time the view is created, so steps taken
         * before a recreation are not kept.
         */
        private int value;
        private TextView valueView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_log_pick, container, false);
            // A negative stored value starts at 0; for example, -5 is shown as 0.
            value = Math.max(0, getArguments().getInt("value"));
            valueView = (TextView) view.findViewById(R.id.value);
            ((TextView) view.findViewById(R.id.unit)).setText(getArguments().getString("unit"));
            TextView ok = (TextView) view.findViewById(R.id.ok);
            // The OK label reads "next" on the count page and "save" on the weight page, matching
            // the callback it triggers.
            ok.setText(getArguments().getInt("page") == 0 ? R.string.cw_next_button : R.string.cw_save);
            ok.setOnClickListener(this);
            view.findViewById(R.id.minus).setOnClickListener(this);
            view.findViewById(R.id.plus).setOnClickListener(this);
            valueView.setText(String.valueOf(value));
            return view;
        }

        @Override
        public void onClick(View v) {
            WorkoutLogCallback callback = (WorkoutLogCallback) getActivity();
            boolean countPage = getArguments().getInt("page") == 0;
            if (v.getId() == R.id.ok) {
                if (countPage) {
                    callback.onCountPicked(value);
                } else {
                    callback.onSaved(value);
                }
                return;
            }
            // Steps by one and clamps at zero. For example, 0 with minus stays 0, and 3 with plus
            // becomes 4.
            value = Math.max(0, value + (v.getId() == R.id.plus ? 1 : -1));
            valueView.setText(String.valueOf(value));
            // Only the count page pushes each change; the weight reaches the callback only when OK
            // calls onSaved.
            if (countPage) {
                callback.setCount(value);
            }
        }
    }
}
