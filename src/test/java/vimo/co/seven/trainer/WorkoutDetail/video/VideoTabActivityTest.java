/*
 * Robolectric tests of the workout player. launch builds two unsaved Exercise objects with small
 * local files and the shared GIF bytes, passes them through ObjectPasser, and starts the activity
 * with 2 rounds, which gives 2 × 2 pager pages. The first test checks page numbering and what is
 * put on the wearable data layer, including the reply to a GIF request from the watch. The second
 * first stops an earlier workout from the watch, then runs the timers to the end and checks the
 * summary extras, the saved Parse rows and the Fit session. tearDown puts back the static state
 * the tests change.
 */
package vimo.co.seven.trainer.WorkoutDetail.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import vimo.co.seven.DataItems;
import vimo.co.seven.MyApplication;
import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;
import vimo.co.seven.trainer.TrainerData;
import vimo.co.seven.trainer.WorkoutDetail.Exercise;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;
import vimo.co.seven.trainer.WorkoutDetail.summary.WorkoutSummaryActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoTabActivityTest {

    @After
    public void tearDown() {
        // The watch-installed flag, the inserted-session list and the peer-connected flag are all
        // static, so each is reset here.
        MyApplication.mWatchAppInstalled = false;
        Fitness.getInsertedSessions().clear();
        Wearable.setPeerConnected(true);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static String localFile(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Each file holds its own name, which keeps every file non-empty and distinct.
            out.write(name.getBytes());
        }
        return f.getAbsolutePath();
    }

    /** Two exercises of 1 s after 1 s of rest, in 2 rounds, as the detail screen hands them over. */
    public static VideoTabActivity start() throws Exception {
        return launch().get();
    }

    /** start()'s screen with its controller, to end it as Android does. */
    private static ActivityController<VideoTabActivity> launch() throws Exception {
        ArrayList<Exercise> list = new ArrayList<>();
        for (String name : new String[]{"Push up", "Squat"}) {
            ParseObject o = new ParseObject("Exercise");
            o.put("name", name);
            Exercise e = new Exercise(name, 1, "time", 1, null);
            // The ParseObject is never saved; it carries only the exercise name.
            e.setParseObject(o);
            e.setVideoFilePath(localFile("video" + name));
            e.setAudioFilePath(localFile("audio" + name));
            e.setUpnextFilePath(localFile("upnext" + name));
            e.setGif(TrainerData.GIF);
            list.add(e);
        }
        // The list must be in the passer before setup creates the activity.
        ObjectPasser.getInstance().put(VideoTabActivity.PASSER_KEY, list);
        Intent intent = new Intent().putExtra(VideoTabActivity.NUM_OF_ROUNDS, 2)
                .putExtra(VideoTabActivity.WORKOUT_OBJ_ID, "w1").putExtra(VideoTabActivity.WORKOUT_NAME, "Morning");
        ActivityController<VideoTabActivity> controller = Robolectric.buildActivity(VideoTabActivity.class, intent).setup();
        // Runs 100 ms of main-looper work after setup, so the pager has built its first pages
        // before tests look at them.
        idle(100);
        return controller;
    }

    /** One page per exercise, round after round; with a watch, the workout and asked GIFs go to it. */
    @Test
    public void pagesFollowTheRoundsAndTheWatchGetsTheWorkout() throws Exception {
        PhoneTestData.signUp();
        MyApplication.mWatchAppInstalled = true;
        idle(0);
        Wearable.setPeerConnected(false);   // the watch is away: what is put for it stays on the data layer
        VideoTabActivity activity = start();
        SwipeableViewPager pager = activity.findViewById(R.id.container);
        VideoTabAdapter adapter = (VideoTabAdapter) pager.getAdapter();
        // Two exercises over 2 rounds give 4 pages.
        assertEquals(4, adapter.getCount());
        for (int page = 0; page < 4; page++) {
            VideoTabFragment fragment = (VideoTabFragment) adapter.getItem(page);
            // Pages go round by round: for example, page 3 gives round 3 / 2 + 1 = 2 and set 3 % 2
            // + 1 = 2, the second exercise of round two.
            assertEquals(page / 2 + 1, fragment.getCurrentRound());
            assertEquals(page % 2 + 1, fragment.getCurrentSet());
        }
        assertEquals("Push up", ((TextView) pager.getChildAt(0).findViewById(R.id.section_label)).getText().toString());
        assertEquals("Round 1 of 2", ((TextView) pager.getChildAt(0).findViewById(R.id.round)).getText().toString());

        // Reads back the data item that the activity put for the watch at this path.
        DataMap workout = DataItems.find("/startwworkout");
        assertEquals(2, workout.getInt("rounds"));
        assertEquals(Arrays.asList("Push up", "Squat"), workout.getStringArrayList("exerciseName"));
        // The watch's "gif:1" message asks for a GIF; the reply put on the data layer must carry
        // position 1.
        activity.sendBroadcast(new Intent("sam.doe.my.filter").putExtra("/watchToPhone", "gif:1"));
        idle(0);
        assertEquals(1, DataItems.find("/gif").getInt("position"));
    }

    /** The pages run through their rest and exercise timers; the end saves the logs and opens the summary. */
    @Test
    @Config(instrumentedPackages = "vimo.co.seven.trainer.WorkoutLogUtils.")   // its clock is Robolectric's
    public void finishedWorkoutIsSavedAndSummarised() throws Exception {
        // The user is metric with a weight of 70 kg, and Google Fit is enabled below, so a session
        // gets inserted.
        ParseUser user = PhoneTestData.signUp("unit", "Metric", "weightKg", 70);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("googleFitEnabled", true).apply();
        // A baseline count, so the check below expects exactly one new session.
        int sessions = Fitness.getInsertedSessions().size();
        // an earlier workout, with 7 reps from the watch, is stopped from the watch without saving
        ActivityController<VideoTabActivity> abandoned = launch();
        // Seven reps for exercise 0 come from the watch, then a stop; the final check shows none
        // of these reps were saved.
        abandoned.get().sendBroadcast(new Intent("sam.doe.my.filter").putExtra("/watchToPhone", "rep:0:7"));
        abandoned.get().sendBroadcast(new Intent("sam.doe.my.filter").putExtra("/watchToPhone", "stop"));
        idle(0);
        // Ends the abandoned screen through pause, stop and destroy, as Android would.
        abandoned.pause().stop().destroy();
        MyApplication.mWatchAppInstalled = false;   // the phone runs the next one on its own
        VideoTabActivity activity = start();
        SwipeableViewPager pager = activity.findViewById(R.id.container);
        // instantiateItem returns the first page's fragment that the adapter already holds.
        VideoTabFragment first = (VideoTabFragment) pager.getAdapter().instantiateItem(pager, 0);
        // Firing onPrepared with a fresh MediaPlayer starts the first page's rest and exercise
        // timers.
        shadowOf((VideoView) first.getView().findViewById(R.id.VideoView)).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Advances one second at a time, at most 20 s, until a dialog appears; 4 pages of 1 s rest
        // plus 1 s exercise need about 8 s.
        for (int s = 0; s < 20 && ShadowDialog.getLatestDialog() == null; s++) idle(1000);
        // The end dialog comes up on the last page, index 3.
        assertEquals(3, pager.getCurrentItem());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(4, summary.getIntExtra("calorie", 0));              // 1 per exercise, 4 done
        assertEquals(8, summary.getIntExtra("TIME_SECOND", -1));          // 4 pages of 1 s rest and 1 s exercise
        // The saves are asynchronous, so polling continues until 2 ExerciseName rows, 1 Dashboard
        // row, at least 4 ExerciseLog rows and one new Fit session exist.
        Wait.until(() -> count("ExerciseName", user) == 2 && count("Dashboard", user) == 1
                && count("ExerciseLog", user) >= 4 && Fitness.getInsertedSessions().size() == sessions + 1);
        // With the wait over, exactly 4 log rows must exist, one per page of the workout just
        // finished.
        assertEquals("ExerciseLog rows", 4, count("ExerciseLog", user));
        assertEquals("no reps of the stopped workout", 0, ParseQuery.getQuery("ExerciseLog")
                .whereEqualTo("user", user).whereNotEqualTo("reps", 0).count());
    }

    /**
     * Returns -1 on a query error; -1 never matches an expected count, so Wait.until keeps
     * polling.
     */
    private static int count(String className, ParseUser user) {
        try {
            return ParseQuery.getQuery(className).whereEqualTo("user", user).count();
        } catch (Exception e) {
            return -1;
        }
    }
}
