/*
 * Robolectric tests of the watch workout runner, on a small round screen set by @Config. The first
 * test covers the whole path: a workout list in the watch preferences, the select screen, the tab
 * screen, the log screen with its count and weight pages, and the summary. The summary starts a
 * service that sends the logged set to the phone, which saves it as an ExerciseLog row. The second
 * test traces how exercises expand into set and rest pages, and the third feeds accelerometer
 * samples to the rep counter. The tests share ObjectStore keys and MyApplication.mMotions, and
 * tearDown clears both.
 */
package vimo.co.seven.customWorkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.milanor.CustomExercise;
import com.milanor.CustomWorkout;
import com.milanor.CustomWorkoutAbstract.CustomWorkoutExercise;
import com.milanor.CustomWorkoutAbstract.CustomWorkoutExerciseList;
import com.milanor.CustomWorkoutList;
import com.milanor.items.CompletedExercise;
import com.milanor.items.RestItem;
import com.parse.ParseException;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vimo.co.seven.MyApplication;
import vimo.co.seven.ObjectStore;
import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.SyncMotion;
import vimo.co.seven.Wait;
import vimo.co.seven.customWorkout.Log.CustomWorkoutLogActivity;
import vimo.co.seven.trainer.sync.SendPhoneMessageIntentService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp-round")
public class CustomWorkoutTabActivityTest {

    @After
    public void tearDown() {
        // ObjectStore and mMotions are shared and outlive one test, so the keys and the motion put
        // here are cleared after each test.
        for (String key : new String[]{"input custom workout", "cwexercise", "summary"}) {
            ObjectStore.getInstance().put(key, null);
        }
        MyApplication.mMotions.remove("Squat");
    }

    /** Pick the synced workout, log its set, and the set leaves for the phone as it parses it. */
    @Test
    public void runsPickedWorkoutAndSendsLoggedSetToPhone() throws Exception {
        ParseUser user = PhoneTestData.signUp();   // the phone logs the set for its user
        CustomWorkout legs = new CustomWorkout("Legs");
        legs.getExerciseList().add(new CustomExercise("Squat", 1, 10, 50, true, 0, 0, "id1", true, 0));
        CustomWorkoutList workouts = new CustomWorkoutList();
        workouts.add(legs);
        // The select screen reads its list from this default-preferences key as Gson JSON. commit
        // writes it at once, before the activity is set up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("CUSTOM_workout", new Gson().toJson(workouts)).commit();
        final List<MessageEvent> sent = new ArrayList<>();
        // Records only messages on the custom-workout path, so other traffic on the shared client
        // does not change the count of 1 asserted below.
        Wearable.MessageApi.addListener(MyApplication.mGoogleApiClient, new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                if ("/watchToPhoneCustomWorkout".equals(messageEvent.getPath())) {
                    sent.add(messageEvent);
                }
            }
        });

        CustomWorkoutSelectActivity select = Robolectric.setupActivity(CustomWorkoutSelectActivity.class);
        WearableListView list = (WearableListView) select.findViewById(R.id.wearable_list);
        // Clicking row 0 picks "Legs" and starts the tab activity. That intent is then used to
        // build the tab screen.
        select.onClick((WearableListView.ViewHolder) list.findViewHolderForAdapterPosition(0));
        ActivityController<CustomWorkoutTabActivity> tab = Robolectric.buildActivity(CustomWorkoutTabActivity.class,
                shadowOf(select).getNextStartedActivity()).setup();
        assertEquals("Squat", ((TextView) tab.get().findViewById(R.id.exerciseName)).getText().toString());

        // Done starts the log activity. Pausing the tab stands in for it going to the background
        // while the log screen is shown.
        tab.get().findViewById(R.id.done).performClick();
        Intent logIntent = shadowOf(tab.get()).getNextStartedActivity();
        tab.pause();
        CustomWorkoutLogActivity log = Robolectric.buildActivity(CustomWorkoutLogActivity.class, logIntent).setup().get();
        ViewPager pages = (ViewPager) log.findViewById(R.id.container);
        // Two plus clicks on the count page give the rep value of 2 asserted below. The ok on page
        // 1 accepts the weight as shown, which stays 50 in the sent set.
        page(pages, 0).findViewById(R.id.plus).performClick();
        page(pages, 0).findViewById(R.id.plus).performClick();
        page(pages, 0).findViewById(R.id.ok).performClick();
        page(pages, 1).findViewById(R.id.ok).performClick();
        // Both ok clicks together finish the log screen.
        assertTrue(log.isFinishing());

        // On resume, the tab sees its only set logged and starts the summary.
        tab.resume();
        Intent summaryIntent = shadowOf(tab.get()).getNextStartedActivity();
        assertEquals(CustomWorkoutSummaryActivity.class.getName(), summaryIntent.getComponent().getClassName());
        CustomWorkoutSummaryActivity summary = Robolectric.buildActivity(CustomWorkoutSummaryActivity.class, summaryIntent).setup().get();
        // Robolectric only records started services, so the recorded intent is run here by hand
        // through an IntentService controller.
        Intent send = shadowOf(summary).getNextStartedService();
        Robolectric.buildIntentService(SendPhoneMessageIntentService.class, send).handleIntent();
        // Lets the posted delivery to the message listener run before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sent.size());
        CustomWorkoutExerciseList got = new Gson().fromJson(new String(sent.get(0).getData()), CustomWorkoutExerciseList.class);
        assertEquals(1, got.size());
        assertEquals("Squat", got.get(0).getName());
        assertEquals(2, got.get(0).getRep());
        assertEquals(50, got.get(0).getWeightUnitless());
        assertTrue(got.get(0).isLb());
        // The phone handles the message and saves the row asynchronously, so the test polls for
        // exactly one ExerciseLog row for this user.
        Wait.until(() -> {   // the phone has logged it
            try {
                return ParseQuery.getQuery("ExerciseLog").whereEqualTo("user", user).count() == 1;
            } catch (ParseException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Gets the fragment the adapter holds for a position and returns its view, where the page's
     * buttons are. It is public and static so the log screen test can use it too.
     */
    public static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** Each set is a page; a rest page follows a set when it has rest time and something comes next. */
    @Test
    public void expandsSetsAndRestsIntoPages() {
        // Expected trace: Squat's two sets each take a rest 30 page; the second rest points at
        // Lunge. Lunge has no rest, so Plank follows at once. Plank is last, so no rest page
        // follows it.
        ObjectStore.getInstance().put("input custom workout", Arrays.asList(
                new CustomExercise("Squat", 2, 10, 0, true, 30, 0, "a", true, 0),
                new CustomExercise("Lunge", 1, 8, 0, true, 0, 1, "b", true, 0),
                new CustomExercise("Plank", 1, 0, 0, false, 20, 2, "c", false, 45)));
        CustomWorkoutTabActivity tab = Robolectric.buildActivity(CustomWorkoutTabActivity.class).setup().get();

        String pages = "";
        for (Object item : tab.items) {
            if (item instanceof CompletedExercise) {
                CompletedExercise e = (CompletedExercise) item;
                pages += e.getName() + e.getSet() + "/" + e.getSetTotal() + "#" + e.getCurrentPage() + "/" + e.getTotalPage() + " ";
            } else {
                pages += "rest" + ((RestItem) item).getTargetRestTimeSec() + ">" + ((RestItem) item).getNextExerciseName() + " ";
            }
        }
        // The "#n/4" numbers count set pages only, so rest pages do not raise the page number.
        assertEquals("Squat1/2#1/4 rest30>Squat Squat2/2#2/4 rest30>Lunge Lunge1/1#3/4 Plank1/1#4/4 ", pages);
        // The pager has two more pages than there are items, and it opens at position 1, not 0.
        assertEquals(tab.items.size() + 2, tab.pager.getAdapter().getCount());
        assertEquals(1, tab.pager.getCurrentItem());
    }

    /** Reps the motion detection counts show on the page when the exercise is a watch motion. */
    @Test
    public void countsRepsOfTheExerciseOnScreen() {
        // Registering "Squat" as a watch motion turns on rep counting for that exercise; tearDown
        // removes it.
        SyncMotion squat = new SyncMotion();
        squat.mName = "Squat";
        squat.isWatch = true;
        MyApplication.mMotions.put("Squat", squat);
        ObjectStore.getInstance().put("input custom workout", Arrays.asList(
                new CustomExercise("Squat", 1, 10, 0, true, 0, 0, "a", true, 0)));
        CustomWorkoutTabActivity tab = Robolectric.buildActivity(CustomWorkoutTabActivity.class).setup().get();

        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Timestamps step by 25,000,000 ns (25 ms), so 40 samples make one second. The x axis
        // swings ±5 once per second, z holds gravity, and the 320 samples give about 8 reps.
        for (int i = 0; i < 320; i++) { // 8 s at 40 Hz, one rep a second
            float x = (float) (5 * Math.sin(2 * Math.PI * i / 40));
            tab.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(i * 25000000L).setValues(new float[]{x, 0, 9.81f}).build());
        }
        String count = ((TextView) tab.findViewById(R.id.count)).getText().toString();
        // Any count from 2 to 9 passes, so the check does not depend on how precise the detector
        // is; 10 is the exercise's target reps.
        assertTrue(count, count.matches("[2-9] / 10 reps"));
    }
}
