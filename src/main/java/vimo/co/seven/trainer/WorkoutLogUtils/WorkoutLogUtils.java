package vimo.co.seven.trainer.WorkoutLogUtils;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vimo.co.seven.trainer.ParseUtils;
import vimo.co.seven.trainer.WorkoutDetail.video.VideoTabActivity;

/**
 * Logs a finished trainer workout: its exercises as ExerciseLog rows (and new ExerciseName rows),
 * a Dashboard row, and a Google Fit session when the user turned Google Fit on.
 */
public class WorkoutLogUtils {

    private static final String TAG = "WorkoutLogUtils";

    private WorkoutLogUtils() {
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Logs a workout the watch ran: names, lengths (s) and reps hold one entry per exercise done,
     * in the order they were done; startTime is when the workout began (ms).
     */
    public static void logExercisesFromWorkout(final String workoutId, final ArrayList<String> names,
            final ArrayList<Integer> lengths, final ArrayList<Integer> reps, final Context context,
            final long startTime, final GoogleApiClient googleFitClient) {
        ParseUtils.getMaxSeqNumToday(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                Double maxSeq = (e == null && list != null && list.size() == 1) ? list.get(0).getDouble("sequence") : null;
                final int calorie = VideoTabActivity.saveWorkoutLog(maxSeq, 0, names.size(), names, lengths, reps, context);
                // The Dashboard row carries the workout's name: MyFitnessFragment counts finished
                // workouts by it.
                ParseQuery.getQuery("Workout").getInBackground(workoutId, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject workout, ParseException e) {
                        VideoTabActivity.saveLogToDashboard(workoutId, workout == null ? null : workout.getString("name"), startTime, calorie, true);
                    }
                });

                InsertAndVerifySessionTask fittask = new InsertAndVerifySessionTask();
                fittask.setContext(context, googleFitClient);
                fittask.execute(startTime);
            }
        });
    }

    /** Inserts a Google Fit session from the given start time (ms) until now, if Fit is on. */
    public static class InsertAndVerifySessionTask extends AsyncTask<Long, Void, Void> {

        private Context mContext;
        private GoogleApiClient mClient;

        public void setContext(Context context, GoogleApiClient client) {
            mContext = context;
            mClient = client;
        }

        @Override
        protected Void doInBackground(Long... params) {
            if (!PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("googleFitEnabled", false)) {
                return null;
            }
            long startTime = params[0];
            long endTime = getCurrentTime();
            Session session = new Session.Builder()
                    .setName("TrackMyFitness")
                    .setDescription("TrackMyFitness workout")
                    .setIdentifier(Long.toString(startTime))
                    .setActivity("interval_training.high_intensity")
                    .setStartTime(startTime, TimeUnit.MILLISECONDS)
                    .setEndTime(endTime, TimeUnit.MILLISECONDS)
                    .build();
            SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                    .setSession(session)
                    .build();
            com.google.android.gms.common.api.Status insertStatus = Fitness.SessionsApi.insertSession(mClient, insertRequest)
                    .await(1, TimeUnit.MINUTES);
            if (!insertStatus.isSuccess()) {
                Log.i(TAG, "There was a problem inserting the session: " + insertStatus.getStatusMessage());
            }
            return null;
        }
    }
}
