/*
 * Supplies a one-row Wear grid of four Page fragments. Each page shares one layout and takes its
 * title and up to three buttons from string arrays by column index. Clicks are routed by column:
 * the timer page runs its own chronometer, the log and custom pages call the activity, and the
 * motions page opens a motion screen. The host activity must implement every SlidingFragment
 * interface that the clicks cast to.
 */
package vimo.co.seven;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import vimo.co.seven.slidingFragments.Chronometer;
import vimo.co.seven.slidingFragments.SlidingFragmentA;
import vimo.co.seven.slidingFragments.SlidingFragmentB;
import vimo.co.seven.slidingFragments.SlidingFragmentC;
import vimo.co.seven.slidingFragments.SlidingFragmentD;

/**
 * The pages of the counting screen's menu layer, in one row: timer, log a set, custom workouts,
 * motions. The activity answers each page through its SlidingFragment interface.
 */
public class ExercisePagerAdapter extends FragmentGridPagerAdapter {

    /**
     * Column indexes of the pages; column 3 falls to the motions branch of onClick.
     */
    static final int TIMER = 0;
    static final int LOG = 1;
    static final int CUSTOM = 2;

    public ExercisePagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Each call builds a new Page whose only argument is its column; the row is ignored, since
     * there is one row.
     */
    @Override
    public Fragment getFragment(int row, int column) {
        Page page = new Page();
        Bundle args = new Bundle();
        args.putInt("page", column);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return 4;
    }

    public static class Page extends Fragment implements View.OnClickListener {

        private int page;
        private Chronometer timer;
        private boolean timing;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.page_menu, container, false);
            // Must be read before the title and button arrays are indexed, so each array needs an
            // entry for every column.
            page = getArguments().getInt("page");
            ((TextView) view.findViewById(R.id.pageTitle)).setText(getResources().getStringArray(R.array.menu_titles)[page]);
            timer = (Chronometer) view.findViewById(R.id.pageTimer);
            timer.setVisibility(page == TIMER ? View.VISIBLE : View.GONE);
            // A page's button labels are one "|"-separated string. Labels past the third get no
            // button, and buttons without a label are hidden.
            String[] labels = getResources().getStringArray(R.array.menu_buttons)[page].split("\\|");
            int[] ids = {R.id.pageButton1, R.id.pageButton2, R.id.pageButton3};
            for (int i = 0; i < ids.length; i++) {
                Button button = (Button) view.findViewById(ids[i]);
                button.setVisibility(i < labels.length ? View.VISIBLE : View.GONE);
                button.setText(i < labels.length ? labels[i] : "");
                button.setOnClickListener(this);
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            if (page == TIMER) {
                // The one button toggles. The first click restarts the chronometer from now; the
                // second stops it and passes the elapsed milliseconds on. For example, a base of
                // 10000 and a stop at 70000 give 60000 ms.
                if (!timing) {
                    timer.setBase(SystemClock.elapsedRealtime());
                    timer.start();
                    ((Button) v).setText(R.string.menu_timer_stop);
                } else {
                    timer.stop();
                    ((Button) v).setText(R.string.menu_timer_start);
                    ((SlidingFragmentA) getActivity()).saveTimedWorkout(SystemClock.elapsedRealtime() - timer.getBase());
                }
                timing = !timing;
            } else if (page == LOG) {
                ((SlidingFragmentB) getActivity()).saveManualLog();
            } else if (page == CUSTOM) {
                ((SlidingFragmentC) getActivity()).openCustomWorkoutSelect();
            } else {
                ((SlidingFragmentD) getActivity()).showDetecting();
                Intent intent;
                // The third motions button asks to clear every motion. The others open the motion
                // list, with doView true only for the first button.
                if (v.getId() == R.id.pageButton3) {
                    intent = new Intent(getActivity(), WarningClearMotionActivity.class);
                    intent.putExtra("clearAll", true);
                } else {
                    intent = new Intent(getActivity(), ListMotionActivity.class);
                    intent.putExtra("doView", v.getId() == R.id.pageButton1);
                }
                startActivity(intent);
            }
        }
    }
}
