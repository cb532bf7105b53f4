/*
 * Robolectric tests of DetectActivity cover several paths. A first run goes to the tutorial and
 * trainer mode goes to the trainer. Synthetic sensor data is counted into a set followed by rest.
 * A set logged by hand is reported on the data layer. Leaving the screen posts a notification
 * whose dismissal ends it. setUp gives each test an accelerometer, a gyroscope and a finished
 * tutorial, so DetectActivity stays open unless a test undoes that. The next and button helpers
 * are also used by DataLayerListenerServiceTest.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import vimo.co.seven.tutorial.DismissActivity;
import vimo.co.seven.tutorial.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class DetectActivityTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        shadowOf(MyApplication.mSensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(MyApplication.mSensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // A test that needs the first-run path must overwrite this flag after setUp, as the
        // tutorial test does.
        prefs.edit().putBoolean("tutorial_finished", true).commit();
    }

    /**
     * Each call takes one intent off the queue of started activities. If none was started, the
     * intent is null and getComponent throws.
     */
    static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunOffersTheTutorialAndTrainerModeOpensTheTrainer() {
        // This overrides setUp's flag so that DetectActivity takes the first-run path.
        prefs.edit().putBoolean("tutorial_finished", false).commit();
        final List<String> paths = new ArrayList<>();
        // The listener records the path of every message sent on the shared client. Running the
        // main looper lets the client finish connecting before the screens send anything.
        Wearable.MessageApi.addListener(MyApplication.mGoogleApiClient, event -> paths.add(event.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        DetectActivity detect = Robolectric.buildActivity(DetectActivity.class).setup().get();
        // With the tutorial unfinished, DetectActivity finishes itself and starts WelcomeActivity
        // instead of showing the detector.
        assertTrue(detect.isFinishing());
        Intent welcome = shadowOf(detect).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity yesNo = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        yesNo.findViewById(R.id.imageButtonYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paths.contains("/startTutorial"));
        DismissActivity dismiss = Robolectric.buildActivity(DismissActivity.class).setup().get();
        dismiss.proceedFinishTutorial(null);
        assertTrue(prefs.getBoolean("tutorial_finished", false));
        assertEquals(DetectActivity.class.getName(), next(dismiss));

        // trainerMode is a static, so the finally block restores it even when the assertion fails;
        // otherwise later tests would open the trainer.
        MyApplication.trainerMode = true;
        try {
            assertEquals(TrainerMainActivity.class.getName(),
                    next(Robolectric.buildActivity(DetectActivity.class).setup().get()));
        } finally {
            MyApplication.trainerMode = false;
        }
    }

    @Test
    public void repsOfAMotionAreCountedAndTheSetIsShownWithItsRest() {
        DetectActivity detect = Robolectric.buildActivity(DetectActivity.class).setup().get();
        // Samples from SensorFeed go straight into the activity's onSensorChanged. Four squat reps
        // and then two more, at 1500 each, give the count of 6 and the "1.5s" velocity label
        // checked below.
        SensorFeed feed = new SensorFeed(detect::onSensorChanged);
        feed.still(2000);
        feed.reps(SensorFeed.SQUAT, 4, 1500);
        assertTrue(detect.findViewById(R.id.countView).isShown());
        assertEquals("New motion", text(detect, R.id.exerciseName));
        feed.reps(SensorFeed.SQUAT, 2, 1500);
        // A long stillness after the reps ends the set, which then shows the logged view and the
        // rest timer.
        feed.still(4000);
        assertEquals("6", text(detect, R.id.repCount));
        assertTrue(detect.findViewById(R.id.loggedView).isShown());
        assertEquals("New motion\n6x", text(detect, R.id.loggedMessage));
        assertEquals("1.5s", text(detect, R.id.velocityLabel));
        assertTrue(Integer.parseInt(text(detect, R.id.consistencyLabel).replace("%", "")) >= 90);
        // Six reps of 1500 ms make a set length of about 9000 ms, accepted within a 1500 ms
        // margin.
        assertEquals(9000, detect.motionDetector.getCurrentSet().length, 1500);
        assertTrue(detect.findViewById(R.id.restTimerContainer).isShown());
    }

    @Test
    public void aSetLoggedFromTheMenuIsReportedToThePhone() throws Exception {
        DetectActivity detect = Robolectric.buildActivity(DetectActivity.class).setup().get();
        DetectActivity.openSlidingLayer();
        button(detect.findViewById(R.id.dragDown), "Log").performClick();
        Intent save = shadowOf(detect).getNextStartedActivity();
        // The log screen is opened with manuallog true, and its result is then delivered back as
        // if the user had saved a set.
        assertTrue(save.getBooleanExtra("manuallog", false));
        shadowOf(detect).receiveResult(save, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("exercise", "Squat").putExtra("reps", 10).putExtra("weight", 100)
                .putExtra("length", 0).putExtra("timebased", false));

        // The report is the last data item whose path starts with /reportworkout. Its "report"
        // asset holds a serialized list of ExerciseLog.
        DataMap report = DataItems.find("/reportworkout");
        ExerciseLog log = ((ArrayList<ExerciseLog>) DataItems.asset(report, "report")).get(0);
        assertEquals("Squat", log.name);
        assertEquals(10, log.reps);
        assertEquals(100, log.weight);
        assertTrue(log.calories > 0);
        assertTrue(report.getLong("endtime") >= report.getLong("starttime"));
    }

    @Test
    public void leavingTheScreenPostsTheResumeNotificationWhoseDismissalEndsIt() throws Exception {
        ActivityController<DetectActivity> controller = Robolectric.buildActivity(DetectActivity.class).setup();
        // startTime is set to 0 through reflection on the live activity before the screen is left.
        java.lang.reflect.Field startTime = DetectActivity.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        startTime.setLong(controller.get(), 0);
        controller.pause().stop();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(6);
        assertEquals("Freestyle mode", shadowOf(notification).getContentTitle());
        // The dismissal is imitated by delivering the intent saved in the notification's delete
        // PendingIntent as a new intent.
        controller.newIntent(shadowOf(notification.deleteIntent).getSavedIntent());
        assertTrue(controller.get().isFinishing());
    }

    /** The button with the text in the view tree. */
    static Button button(View view, String text) {
        // button searches the tree depth-first and returns the first Button whose text equals the
        // given text. Non-group views end the loop at once, and null comes back when nothing
        // matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
