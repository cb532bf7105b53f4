/*
 * Checks the phone and the watch screens together in one Robolectric process. The phone's
 * CustomWorkoutActivity loads the shared fixture and passes the workouts on, and the watch's
 * CustomWorkoutSelectActivity then lists the same two workouts. Next, the phone home screen's
 * custom workout card opens a dialog, and its second choice starts the watch list. The phone
 * controller is kept in a field so close can destroy it after the test.
 */
package vimo.co.seven.customWorkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.wearable.view.WearableListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;
import vimo.co.seven.toolbarMenu.TrackerMainActivity;

/** The phone's custom workouts reach the watch's list, which the phone can open on the watch. */
@RunWith(RobolectricTestRunner.class)
public class CustomWorkoutSelectActivityTest {

    /**
     * Assigned inside the single test and destroyed by close.
     */
    private ActivityController<CustomWorkoutActivity> phone;

    @After
    public void close() {
        phone.destroy(); // leaves no subscriber on the shared EventBus
    }

    @Test
    public void phoneWorkoutsAreListedOnTheWatchWhichThePhoneOpens() throws Exception {
        CustomWorkoutActivityTest.saveWorkouts(PhoneTestData.signUp("unit", "Imperial"));
        phone = Robolectric.buildActivity(CustomWorkoutActivity.class).setup();
        ListView workouts = phone.get().findViewById(R.id.workout_list);
        Wait.until(() -> workouts.getAdapter().getCount() == 2);   // loaded and put for the watch
        // The select activity is built only after the wait, when the phone has put the workouts;
        // it expects one row for each of the two workout names.
        CustomWorkoutSelectActivity select = Robolectric.setupActivity(CustomWorkoutSelectActivity.class);
        assertEquals(2, ((WearableListView) select.findViewById(R.id.wearable_list)).getAdapter().getItemCount());

        // A separate phone home activity, built only to reach the card's dialog.
        TrackerMainActivity home = Robolectric.buildActivity(TrackerMainActivity.class).setup().get();
        home.findViewById(R.id.custom_workout_card).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // Open on Watch
        // Runs the work posted by the click. The start is then found on the application's shadow,
        // not on home's, so it is not recorded as started by the home activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CustomWorkoutSelectActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
