/*
 * Exercises phone and watch messaging inside one Robolectric process. Screens on either side start
 * IntentServices, and runStartedServices runs them one after another, then idles the main looper
 * so their replies land. The tests cover a video workout kept in step on both sides, a preview
 * start, freestyle mode, and renaming or deleting motions saved to the "motions" file.
 * WearActivity keeps its pause flag and timer in statics, which reset clears after each test.
 */
package vimo.co.seven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ObjectInputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import vimo.co.seven.toolbarMenu.TrackerExerciseActivity;
import vimo.co.seven.toolbarMenu.TrackerMainActivity;
import vimo.co.seven.trainer.TrainerData;
import vimo.co.seven.trainer.WorkoutDetail.video.SwipeableViewPager;
import vimo.co.seven.trainer.WorkoutDetail.video.VideoTabActivity;
import vimo.co.seven.trainer.WorkoutDetail.video.VideoTabActivityTest;
import vimo.co.seven.trainer.WorkoutDetail.video.VideoTabFragment;

/** The watch's listener service: what the phone puts or sends reaches the watch program. */
@RunWith(RobolectricTestRunner.class)
public class MessageListenerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences where the watch side stores the weight and unit it receives.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void reset() {
        // Clearing these statics keeps one test's pause or timer from affecting the next.
        WearActivity.paused = false;
        WearActivity.timer = null;
    }

    /**
     * Advances the main looper's clock by ms, running the tasks posted for that span; 0 runs only
     * what is already due.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the message services the screens started, on either side, and delivers what they sent. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws Exception {
        Intent intent;
        // The loop drains every queued service start, including starts queued while an earlier
        // service was handled; each service is created, handled and destroyed synchronously.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
        }
        idle(0);
    }

    private String nextStarted() {
        // Throws a NullPointerException if no activity was started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** The phone's video workout opens on the watch; each side then follows the other. */
    @Test
    public void phoneWorkoutOpensOnTheWatchAndBothFollowEachOther() throws Exception {
        // Metric and 70 kg are what the watch later shows as prefWeight 70 with pounds off.
        PhoneTestData.signUp("unit", "Metric", "weightKg", 70);
        idle(0);
        assertTrue(MyApplication.mWatchAppInstalled);   // the watch answered /pingwatch with /pongback
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));   // the placeholder sounds play
        VideoTabActivity video = VideoTabActivityTest.start();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals("Launching TrackMyFitness", shadowOf(shadowOf(manager).getNotification(4)).getContentTitle());
        assertEquals(70, prefs.getInt("prefWeight", 0));
        assertFalse(prefs.getBoolean("user_body_weight_default_unit_lb", true));

        // The watch launch is posted with a delay; a second on the looper clock lets it run.
        idle(1000);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WearActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<WearActivity> watch = Robolectric.buildActivity(WearActivity.class, open).setup();
        ViewPager pages = (ViewPager) watch.get().findViewById(R.id.pager);
        assertEquals(8, pages.getAdapter().getCount());   // 2 rounds of 2 exercises, each after its rest
        // The first exercise's picture arrives with the workout itself.
        assertArrayEquals(TrainerData.GIF, watch.get().session.getExercises().get(0).getGif());

        pages.setCurrentItem(3);   // the watch goes to Squat; the phone follows and sends the picture asked for
        runStartedServices();
        SwipeableViewPager phonePages = video.findViewById(R.id.container);
        // The phone's page 1 is the second exercise, the one that watch page 3 shows.
        assertEquals(1, phonePages.getCurrentItem());
        assertArrayEquals(TrainerData.GIF, watch.get().session.getExercises().get(1).getGif());

        View phonePage = ((VideoTabFragment) phonePages.getAdapter().instantiateItem(phonePages, 1)).getView();
        phonePage.findViewById(R.id.clickarea).performClick();   // pause on the phone
        runStartedServices();
        // A visible resume button means the watch has paused.
        assertTrue(watch.get().findViewById(R.id.resume_workout_button).isShown());

        watch.get().findViewById(R.id.end_workout_button).performClick();   // end on the watch
        // The end message goes out as the watch activity winds down; running the services delivers
        // it, and the phone finishes.
        watch.pause().stop().destroy();
        runStartedServices();
        assertTrue(video.isFinishing());
    }

    /** The older preview screen's start opens its workout on the watch too. */
    @Test
    public void previewWorkoutOpensOnTheWatch() {
        // Two exercises give four watch pages, each exercise after its rest, as with the eight
        // pages in the first test.
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("workout", PreviewActivityTest.workout("Squats", "Lunges"));
        Robolectric.buildActivity(PreviewActivity.class, intent).setup().get().findViewById(R.id.previewStart).performClick();
        idle(1000);
        WearActivity wear = Robolectric.buildActivity(WearActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(4, ((ViewPager) wear.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Lunges", wear.session.getExercises().get(1).getName());
    }

    /** Freestyle started on the phone opens the watch's rep counter with the user's weight. */
    @Test
    public void freestyleFromThePhoneOpensTheWatchCounter() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        user.put("weightKg", 80);
        user.put("unit", "Metric");
        // Stored before TrackerMainActivity starts, so it reads the value on creation.
        prefs.edit().putBoolean("tutorial_finished", true).commit();
        TrackerMainActivity home = Robolectric.buildActivity(TrackerMainActivity.class).setup().get();
        idle(0);
        home.findViewById(R.id.card_view_vimo).performClick();
        idle(0);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals("Starting Freestyle Mode", shadowOf(shadowOf(manager).getNotification(7)).getContentTitle());
        assertEquals(80, prefs.getInt("prefWeight", 0));
        assertFalse(prefs.getBoolean("user_body_weight_default_unit_lb", true));
        idle(1000);
        // The watch counter opens after the delayed launch that the second idle let run.
        assertEquals(DetectActivity.class.getName(), nextStarted());
    }

    /** A motion renamed or deleted on the phone is renamed or deleted in the watch's saved motions. */
    @Test
    @SuppressWarnings("unchecked")
    public void motionRenamedOrDeletedOnThePhoneIsSavedSoOnTheWatch() throws Exception {
        PhoneTestData.signUp();
        ListMotionActivityTest.motion("Curl", true);
        ListMotionActivityTest.motion("Squat", true);
        RecyclerView list = Robolectric.buildActivity(TrackerExerciseActivity.class).setup().get().findViewById(R.id.exerciseRecyclerView);
        edit(list, "Curl");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edittext)).setText("Biceps Curl");
        // The dialog's text field holds the new name when the positive button saves it.
        press(DialogInterface.BUTTON_POSITIVE);
        edit(list, "Squat");
        press(DialogInterface.BUTTON_NEUTRAL);
        // Squat is deleted by the neutral button and then the positive button of the dialog that
        // follows.
        press(DialogInterface.BUTTON_POSITIVE);

        // Reads the map back from the app's file, so the check covers what was written to disk,
        // not only the map in memory.
        Map<String, SyncMotion> saved = (Map<String, SyncMotion>) new ObjectInputStream(app.openFileInput("motions")).readObject();
        assertTrue(saved.get("Biceps Curl").mBuffer[0] != null);   // renamed with its recorded waveform
        assertFalse(saved.containsKey("Curl"));
        assertFalse(saved.containsKey("Squat"));
    }

    /**
     * Only laid-out rows are searched; every row with that name gets its edit button clicked, and
     * no click happens if none matches.
     */
    private static void edit(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.listName)).getText().toString().equals(name)) {
                row.findViewById(R.id.editbutton).performClick();
            }
        }
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }
}
