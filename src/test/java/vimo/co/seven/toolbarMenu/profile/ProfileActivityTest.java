/*
 * Saves two Dashboard rows for a new user, one today and one yesterday, and reads the profile's
 * three cards once they have loaded. The fragment holding the cards is then detached and attached
 * so its view is built again, and the same totals must show a second time.
 */
package vimo.co.seven.toolbarMenu.profile;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;

/** The profile's all-time totals and daily averages from the Dashboard rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ProfileActivityTest {

    /**
     * Reads one number view from a card by child index. The 1200dp-tall screen keeps all three
     * cards laid out.
     */
    private static String number(RecyclerView cards, int card, int id) {
        return ((TextView) cards.getChildAt(card).findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowTotalsAndDailyAverages() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        // Each row is a finished 1800-second Core session, with 10.2 and 5.5 calories.
        PhoneTestData.save("Dashboard", "user", user, "date", PhoneTestData.daysAgo(0), "sessionLength", 1800,
                "totalCalories", 10.2, "finishWorkout", true, "workoutName", "Core");
        PhoneTestData.save("Dashboard", "user", user, "date", PhoneTestData.daysAgo(1), "sessionLength", 1800,
                "totalCalories", 5.5, "finishWorkout", true, "workoutName", "Core");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView cards = (RecyclerView) profile.findViewById(R.id.recyclerView);
        // The cards fill in after a load. The wait holds until all three exist and the first
        // card's content is visible.
        Wait.until(() -> cards.getChildCount() == 3
                && cards.getChildAt(0).findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("8", number(cards, 0, R.id.number0));
        assertEquals("17", number(cards, 0, R.id.number1));
        // On the time card, 1800 s per day over two days averages 00:30:00, and 2 × 1800 = 3600 s
        // gives a total of 01:00:00.
        assertEquals("00:30:00", number(cards, 1, R.id.number0));
        assertEquals("01:00:00", number(cards, 1, R.id.number1));
        assertEquals("1", number(cards, 2, R.id.number0));

        // the fragment's view made again, as on coming back from the back stack
        Fragment fitness = profile.getSupportFragmentManager().findFragmentById(R.id.profileContainer);
        profile.getSupportFragmentManager().beginTransaction().detach(fitness).commitNow();
        profile.getSupportFragmentManager().beginTransaction().attach(fitness).commitNow();
        // Looked up again, because the attach builds a new view and the old list is no longer
        // shown.
        RecyclerView again = (RecyclerView) profile.findViewById(R.id.recyclerView);
        Wait.until(() -> again.getChildCount() == 3
                && again.getChildAt(0).findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // These are the same totals as before. Had the rows been counted twice, the time total
        // would read 02:00:00.
        assertEquals("17", number(again, 0, R.id.number1));
        assertEquals("01:00:00", number(again, 1, R.id.number1));
    }
}
