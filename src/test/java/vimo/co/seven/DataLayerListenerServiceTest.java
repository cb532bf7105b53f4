/*
 * Robolectric tests check that what the watch side sends reaches the phone program. Watch commands
 * handed to SendPhoneMessageIntentService drive the video workout. Summaries and logged sets
 * become ExerciseLog, Dashboard and ExerciseName rows on the Parse server. Deleted motions leave
 * it, a refused motion file is retried a bounded number of times, and tutorial, video and crash
 * messages open screens or reach Crashlytics. fromWatch queues a service intent and then runs it,
 * and rows polls the server until an exact count is reached. Statics changed by a test are cleared
 * before or after each test so that state does not carry into the next one.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.milanor.items.CompletedExercise;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import vimo.co.seven.customWorkout.CustomWorkoutSummaryActivity;
import vimo.co.seven.trainer.WorkoutDetail.video.SwipeableViewPager;
import vimo.co.seven.trainer.WorkoutDetail.video.VideoTabActivity;
import vimo.co.seven.trainer.WorkoutDetail.video.VideoTabActivityTest;
import vimo.co.seven.trainer.WorkoutDetail.video.VideoTabFragment;
import vimo.co.seven.trainer.sync.SendPhoneMessageIntentService;
import vimo.co.seven.tutorial.TutorialVideoActivity;
import vimo.co.seven.tutorial.WelcomeActivity;

/** The phone's listener service: what the watch puts or sends reaches the phone program. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerListenerServiceTest {

    /**
     * The default shared preferences are the ones the code under test reads, so the flags written
     * here (googleFitEnabled, tutorial_finished, prefNoVideo) change its behaviour directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void clearReps() {   // the video screen keeps the watch's reps by page in a static map
        // The static field is reached by reflection through its name, so renaming it in
        // VideoTabActivity breaks this setup at run time, not at compile time.
        ReflectionHelpers.<Map<?, ?>>getStaticField(VideoTabActivity.class, "map").clear();
    }

    @After
    public void reset() {
        // reset puts back every static or shared entry these tests change: the watch-installed
        // flag, the recorded Fit sessions, the animator scale and the "summary" entry that
        // CustomWorkoutSummaryActivity reads.
        MyApplication.mWatchAppInstalled = false;
        Fitness.getInsertedSessions().clear();
        ValueAnimator.setDurationScale(1);
        ObjectStore.getInstance().put("summary", null);
    }

    /** Runs what the watch hands SendPhoneMessageIntentService (an "action type" and its extra) and delivers it. */
    private void fromWatch(String actionType, Intent extra) throws Exception {
        // setClass retargets the caller's own intent, so the payload extra and the "action type"
        // travel on one Intent. Under Robolectric, startService only records the intent, so the
        // next call is what actually runs the service.
        app.startService(extra.setClass(app, SendPhoneMessageIntentService.class).putExtra("action type", actionType));
        MessageListenerServiceTest.runStartedServices();
    }

    /** Waits until the user has n rows of the class on the server; returns them in sequence order. */
    private static List<ParseObject> rows(String className, ParseUser user, int n) {
        // The list is cleared and refilled on every poll, so rows from an earlier partial result
        // are not counted twice.
        List<ParseObject> found = new ArrayList<>();
        Wait.until(() -> {
            try {
                found.clear();
                found.addAll(ParseQuery.getQuery(className).whereEqualTo("user", user).addAscendingOrder("sequence").find());
            } catch (ParseException e) {
                // A query failure ends the test with the server's error instead of polling again.
                throw new AssertionError(e);
            }
            // The wait is for exactly n rows, so n = 0 waits until every matching row is gone, as
            // the deletion test relies on.
            return found.size() == n;
        });
        return found;
    }

    /** The watch's page, pause, resume and rep commands drive the video workout; the reps are saved with its sets. */
    @Test
    public void watchCommandsDriveThePhonesVideoWorkout() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        MyApplication.mWatchAppInstalled = true;
        // Every media source reports a 1000 ms duration and no preparation delay, so each exercise
        // video prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoTabActivity video = VideoTabActivityTest.start();
        ValueAnimator.setDurationScale(0);   // the play/pause animations don't run the 1 s exercise clock out
        SwipeableViewPager pager = video.findViewById(R.id.container);
        // Instantiating page 1's fragment directly gives the Squat view to inspect before the
        // watch moves the pager.
        View squat = ((VideoTabFragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        fromWatch("gotopage", new Intent().putExtra("gotopage", 2));   // an even page: the rest before Squat
        // Watch page 2 lands on pager item 1 with the rest overlay shown, and watch page 3 lands
        // on the same item with it gone. An even/odd pair of watch pages is therefore one
        // exercise's rest and its work.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, squat.findViewById(R.id.restFade).getVisibility());
        fromWatch("gotopage", new Intent().putExtra("gotopage", 3));   // Squat itself
        assertEquals(View.GONE, squat.findViewById(R.id.restFade).getVisibility());

        ShadowVideoView player = shadowOf((VideoView) squat.findViewById(R.id.VideoView));
        // Each command goes through the service and is checked on the shadow player: pause leaves
        // it in PAUSE, and resume leaves it in START.
        fromWatch("pause", new Intent());
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        fromWatch("resume", new Intent());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        fromWatch("updateReps", new Intent().putExtra("updateReps", "rep:0:12"));   // Push up, first of all sets
        fromWatch("updateReps", new Intent().putExtra("updateReps", "rep:0:x"));    // not a number: ignored
        // Pressing back opens the save dialog, and its negative button is the save-and-stop
        // choice.
        video.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // save and stop
        // Exactly one ExerciseLog row is awaited, so the ignored "x" message must not add a second
        // one; the 12 reps are stored under "Push up".
        ParseObject pushUp = rows("ExerciseLog", user, 1).get(0);
        assertEquals("Push up", pushUp.getString("name"));
        assertEquals(12, pushUp.getInt("reps"));
        // Only the wait matters here: one ExerciseName row must appear for the one exercise saved.
        rows("ExerciseName", user, 1);
    }

    /** The watch's workout summary is logged on the phone, one row per exercise of each round, after today's last row. */
    @Test
    public void watchWorkoutSummaryIsLoggedOnThePhone() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        // A row already logged today with sequence 4 is why the new rows are expected to continue
        // at 5.
        PhoneTestData.save("ExerciseLog", "user", user, "name", "Warm up", "sequence", 4, "datestring", Utils.getCurrentDateString());
        ParseObject workout = PhoneTestData.save("Workout", "name", "Legs");
        // repList holds one value per exercise per round, in order. With round 2 and names Squats
        // and Plank, {5, 0, 7, 0} gives Squats 5, Plank 0, Squats 7, Plank 0. Lengths are given in
        // seconds and expected back in milliseconds (30 becomes 30000).
        Intent intent = new Intent(app, SummaryActivity.class)
                .putExtra("startTime", System.currentTimeMillis() - 60000).putExtra("workoutObjId", workout.getObjectId()).putExtra("round", 2)
                .putStringArrayListExtra("nameList", new ArrayList<>(Arrays.asList("Squats", "Plank")))
                .putIntegerArrayListExtra("lengthList", new ArrayList<>(Arrays.asList(30, 20)))
                .putExtra("repList", new int[]{5, 0, 7, 0});
        Robolectric.buildActivity(SummaryActivity.class, intent).setup();

        // Five rows are the earlier Warm up row plus 2 exercises × 2 rounds; sorted by sequence,
        // subList(1, 5) skips Warm up at sequence 4.
        List<ParseObject> logs = rows("ExerciseLog", user, 5);
        String got = "";
        for (ParseObject log : logs.subList(1, 5)) {
            got += log.getString("name") + " " + log.getInt("length") + "ms " + log.getInt("reps") + "x #" + log.getInt("sequence") + ", ";
        }
        assertEquals("Squats 30000ms 5x #5, Plank 20000ms 0x #6, Squats 30000ms 7x #7, Plank 20000ms 0x #8, ", got);
        ParseObject dashboard = rows("Dashboard", user, 1).get(0);
        assertEquals(workout.getObjectId(), dashboard.getParseObject("workout").getObjectId());
        assertEquals("Legs", dashboard.getString("workoutName"));   // MyFitnessFragment counts workouts by name
        assertTrue(dashboard.getBoolean("finishWorkout"));
        // Two ExerciseName rows are awaited, one per distinct name, not one per logged set.
        rows("ExerciseName", user, 2);
    }

    /** A set logged on the watch becomes the user's ExerciseLog row, and a Fit session when Fit is on. */
    @Test
    public void watchSetIsLoggedWithAFitSession() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        // tutorial_finished is set so DetectActivity stays open instead of finishing itself and
        // starting WelcomeActivity.
        prefs.edit().putBoolean("googleFitEnabled", true).putBoolean("tutorial_finished", true).commit();
        ((MyApplication) app).mGoogleFitClient.connect();   // Google Fit turned on
        // DetectActivity is given an accelerometer and a gyroscope on the application's sensor
        // manager, as DetectActivityTest's setUp does.
        shadowOf(MyApplication.mSensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(MyApplication.mSensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        DetectActivity detect = Robolectric.buildActivity(DetectActivity.class).setup().get();
        DetectActivity.openSlidingLayer();
        DetectActivityTest.button(detect.findViewById(R.id.dragDown), "Log").performClick();
        // The log screen's result is delivered back to DetectActivity as if the user had saved
        // these values.
        shadowOf(detect).receiveResult(shadowOf(detect).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("exercise", "Squat").putExtra("reps", 10).putExtra("weight", 100)
                .putExtra("length", 30).putExtra("timebased", false));

        ParseObject log = rows("ExerciseLog", user, 1).get(0);
        assertEquals("Squat", log.getString("name"));
        assertEquals(10, log.getInt("reps"));
        assertEquals(100, log.getInt("weight"));   // in lb, the watch's unit
        // The length of 30 in the result is expected back as 30000, the same
        // seconds-to-milliseconds step as in the summary test.
        assertEquals(30000, log.getInt("length"));
        assertTrue(log.getDouble("calories") > 0);
        // The Fit session is waited for rather than asserted at once, because it is recorded only
        // after the activity result has been handled.
        Wait.until(() -> !Fitness.getInsertedSessions().isEmpty());
    }

    /** A motion deleted on the watch is deleted from the phone user's exercise names. */
    @Test
    public void motionDeletedOnTheWatchLeavesThePhone() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        // The local motion's parseId is set to the saved row's object id, which ties the motion
        // shown on the watch to the server row to be deleted.
        ListMotionActivityTest.motion("Squat", true).parseId = PhoneTestData.save("ExerciseName", "user", user, "name", "Squat").getObjectId();
        Robolectric.buildActivity(WarningClearMotionActivity.class, new Intent().putExtra("singleDeletePosition", "Squat"))
                .setup().get().findViewById(R.id.imageButtonYes).performClick();
        // Zero rows are awaited, so the test passes only once the ExerciseName row has been
        // removed.
        rows("ExerciseName", user, 0);
    }

    /** The sets done in a custom workout on the watch become the user's ExerciseLog rows. */
    @Test
    public void customWorkoutSetsDoneOnTheWatchAreLogged() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        CompletedExercise squat = new CompletedExercise(1, 2, 1, 1, "Squat", true, 10, 0, 50, true);
        // The Squat is given 8 reps, 40 seconds and the saved flag. The Plank gets no setIsSaved
        // call and is expected to produce no row.
        squat.setRep(8);
        squat.setCurrentTimeSec(40);
        squat.setIsSaved(true);
        CompletedExercise skipped = new CompletedExercise(2, 2, 1, 1, "Plank", false, 0, 30, 0, false);
        // The "summary" entry of ObjectStore is how the list reaches CustomWorkoutSummaryActivity;
        // reset() sets it back to null.
        ObjectStore.getInstance().put("summary", new ArrayList<>(Arrays.asList(squat, skipped)));
        Robolectric.buildActivity(CustomWorkoutSummaryActivity.class).setup();
        // The save runs in started services, which Robolectric executes only when asked.
        MessageListenerServiceTest.runStartedServices();

        ParseObject log = rows("ExerciseLog", user, 1).get(0);
        assertEquals("Squat", log.getString("name"));
        assertEquals(8, log.getInt("reps"));
        assertEquals(50, log.getInt("weight"));
        // 40 seconds of current time is expected back as a length of 40000.
        assertEquals(40000, log.getInt("length"));
    }

    /** A raw motion file the server refuses (a bracket in its name) is tried SAVE_RETRIES + 1 times, then given up. */
    @Test
    public void aRefusedMotionFileIsRetriedAFewTimesOnly() throws Exception {
        PhoneTestData.signUp();
        NewMotion motion = new NewMotion();
        // A single buffer holding one sample of two values is enough for the map to serialize.
        motion.mBuffer[0] = new float[][]{{1f, 2f}};
        HashMap<String, NewMotion> motions = new HashMap<>();
        motions.put("Curl(left)", motion);
        // The map is Java-serialized into an asset under /savemotions, the same form that
        // DataItems.asset reads back.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(motions);
        PutDataMapRequest put = PutDataMapRequest.create("/savemotions");
        put.getDataMap().putAsset("motions", Asset.createFromBytes(bytes.toByteArray()));
        Wearable.DataApi.putDataItem(MyApplication.mGoogleApiClient, put.asPutDataRequest());
        // Failures are counted from the log entries tagged "DataLayerListenerSrv" whose message
        // starts with "Fail file save".
        Supplier<Long> failures = () -> ShadowLog.getLogsForTag("DataLayerListenerSrv").stream()
                .filter(log -> log.msg.startsWith("Fail file save")).count();
        Wait.until(() -> failures.get() >= 11);
        // After the eleventh failure, the main looper keeps running for about a second (50 × 20
        // ms), so a further retry would have time to log before the exact count is checked.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(11, (long) failures.get());
    }

    /** Yes to the tutorial on the watch plays it on the phone; the watch's video commands open the exercise video. */
    @Test
    public void tutorialAndVideoCommandsFromTheWatchOpenPhoneScreens() throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the data layer has found the phone
        // The Yes button on the welcome screen both marks the tutorial finished and starts
        // TutorialVideoActivity, which is checked once the looper has run.
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.imageButtonYes).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("tutorial_finished", false));
        assertEquals(TutorialVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The message payload "e1" becomes the objectID extra of the VideoActivity started, with
        // "startworkout" as its command.
        Wearable.MessageApi.sendMessage(MyApplication.mGoogleApiClient, "peer", "/startworkoutvideo", "e1".getBytes());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("e1", video.getStringExtra("objectID"));
        assertEquals("startworkout", video.getStringExtra("command"));

        // The started-activity queue is emptied so that the null check below sees only what
        // /stopvideo starts.
        shadowOf(app).clearNextStartedActivities();
        // With prefNoVideo set, /stopvideo is expected to start no activity at all.
        prefs.edit().putBoolean("prefNoVideo", true).commit();
        Wearable.MessageApi.sendMessage(MyApplication.mGoogleApiClient, "peer", "/stopvideo", null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A crash on the watch is started through ErrorService and logged by the phone's crash reporter. */
    @Test
    public void watchCrashIsReportedThroughThePhone() throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Crashlytics.setString("model", null);   // an earlier test's report may have set it
        // The count before the crash is taken so that only this crash's report is measured,
        // whatever earlier tests logged.
        int before = Crashlytics.getLoggedExceptions().size();
        // The exception is thrown on its own thread, so it goes to the default uncaught-exception
        // handler instead of failing the test thread. The services that handler starts are then
        // run.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crash.start();
        crash.join();
        MessageListenerServiceTest.runStartedServices();
        List<Throwable> logged = Crashlytics.getLoggedExceptions();
        assertEquals(before + 1, logged.size());
        assertEquals("boom", logged.get(logged.size() - 1).getMessage());
        // The report is expected to carry this device's model as the "model" value.
        assertEquals(Build.MODEL, Crashlytics.getValue("model"));
    }
}
