/*
 * Drives MainActivity's navigation drawer through a TrackerExerciseActivity, which the field's
 * type shows to be a subclass of it. The tests check what a drawer item, the Back key and the
 * feedback item each start or finish. The pick helper forces every close to complete, so checks
 * always begin on a closed drawer.
 */
package vimo.co.seven.toolbarMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.instabug.library.Instabug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import vimo.co.seven.R;

/** The drawer and its Back rule, feedback from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are instance fields, so JUnit builds a fresh activity and drawer for each test method.
     * setup() takes the activity through resume, so its views exist.
     */
    private final MainActivity screen = Robolectric.buildActivity(TrackerExerciseActivity.class).setup().get();
    private final DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);

    /** Opens the drawer, picks the item and lets the drawer close. */
    private void pick(int itemId) {
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        // An itemId of 0 means no pick: the drawer is closed again without any menu item being
        // chosen.
        if (itemId != 0) {
            ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        } else {
            drawer.closeDrawer(GravityCompat.START);
        }
        ShadowLooper.idleMainLooper();
        drawer.closeDrawer(GravityCompat.START, false);   // the close finishes
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerItemOpensItsScreen() {
        pick(R.id.nav_activity);
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backClosesTheOpenDrawerElseGoesHome() {
        // While the drawer is open, Back must only begin closing it. Nothing is started and the
        // screen keeps running.
        drawer.openDrawer(GravityCompat.START, false);
        screen.onBackPressed();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);   // the close Back started finishes

        screen.onBackPressed();
        assertEquals(TrackerMainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackOpensOnceAndTheScreenStays() {
        // The count is compared with its value before the pick, so invocations from earlier tests
        // do not matter.
        int before = Instabug.getFeedbackInvocations();
        pick(R.id.nav_feedback);
        assertEquals(before + 1, Instabug.getFeedbackInvocations());
        pick(0);   // the drawer opened and closed again without a pick
        // It is still one more than before, so closing the drawer a second time does not raise
        // feedback again. Feedback also neither starts a screen nor finishes this one.
        assertEquals(before + 1, Instabug.getFeedbackInvocations());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
