/*
 * Builds the profile fitness screen: it inflates a layout holding a RecyclerView, attaches a
 * FitnessRecyclerAdapter, then queries the current user's Dashboard rows from Parse. The callback
 * sums calories and session length over all rows and divides by the number of distinct dates to
 * get daily averages. It also counts distinct names of finished workouts and passes the five
 * numbers to adapter.setValues, and the cards show progress bars until then.
 */
package vimo.co.seven.toolbarMenu.profile.fitness;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashSet;
import java.util.List;

import vimo.co.seven.R;
import vimo.co.seven.Utils;

public class MyFitnessFragment extends Fragment {

    /**
     * Created in onCreateView before the query starts, so the callback always has an adapter to
     * update.
     */
    private FitnessRecyclerAdapter adapter;
    /**
     * These are running totals. The query callback resets them to 0 and adds each row onto them.
     */
    private int daily_average_calorie_burned = 0;
    private int all_time_calories_burned = 0;
    private int daily_average_workout_duration = 0;
    private int all_time_workout_duration = 0;
    private int all_time_workout_completed = 0;

    public MyFitnessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        RecyclerView mRecyclerView = v.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new FitnessRecyclerAdapter();
        mRecyclerView.setAdapter(adapter);

        // On error only a message is shown; nothing is passed on, so the adapter keeps its -1
        // values and the cards keep spinning.
        getDashboardData(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {

                    // The date set makes several rows on one day count as one day; the workout set
                    // makes a repeated finished workout count once.
                    HashSet<String> daySet = new HashSet<>();
                    HashSet<String> workoutSet = new HashSet<>();
                    all_time_calories_burned = 0;
                    all_time_workout_duration = 0;

                    for (int i = 0; i < objects.size(); i++) {
                        // Each row is rounded up before it is added: rows of 10.2 and 5.1 calories
                        // give 11 + 6 = 17, not 15.
                        all_time_calories_burned += (int) Math.ceil(objects.get(i).getDouble("totalCalories"));
                        all_time_workout_duration += objects.get(i).getInt("sessionLength");
                        daySet.add(Utils.dateToString(objects.get(i).getDate("date"), false));
                        if (objects.get(i).getBoolean("finishWorkout")) {
                            workoutSet.add(objects.get(i).getString("workoutName"));
                        }
                    }
                    // Integer division truncates: 17 calories over 2 days gives 8. With no rows
                    // the set is empty, and the else branch avoids dividing by zero.
                    if (daySet.size() != 0) {
                        daily_average_calorie_burned = all_time_calories_burned / daySet.size();
                        daily_average_workout_duration = all_time_workout_duration / daySet.size();
                    } else {
                        daily_average_calorie_burned = 0;
                        daily_average_workout_duration = 0;
                    }

                    // This counts distinct names of finished workouts, not finished sessions.
                    all_time_workout_completed = workoutSet.size();

                    adapter.setValues(daily_average_calorie_burned,
                            all_time_calories_burned,
                            daily_average_workout_duration,
                            all_time_workout_duration,
                            all_time_workout_completed);
                } else {
                    // The inflated view v supplies the context for the message.
                    Toast.makeText(v.getContext(), "Please check network", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    /**
     * Fetches at most 1000 rows for the current user, so the totals cover only those rows.
     * NETWORK_ELSE_CACHE tries the server first and falls back to cached results if the network
     * fails.
     */
    private void getDashboardData(FindCallback<ParseObject> callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Dashboard");
        query.setLimit(1000);
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(callback);
    }
}
