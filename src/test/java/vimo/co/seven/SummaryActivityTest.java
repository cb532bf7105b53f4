/*
 * Opens SummaryActivity as the watch would after a two-round trainer workout, with the phone
 * disconnected. It checks that the summary text shows a round's reps. It then reads the
 * /logworkout DataMap through DataItems and checks that the names and lengths are repeated once
 * per round, beside one rep entry per set. The After step reconnects the peer.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The watch's summary of a trainer workout puts /logworkout with every set of every round. */
@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

    @After
    public void reconnect() {
        // Restores the connected peer that this test switched off.
        Wearable.setPeerConnected(true);
    }

    @Test
    public void watchSummaryShowsTheSetsAndPutsThemForThePhone() {
        Wearable.setPeerConnected(false);   // the phone is away: what is put for it stays on the data layer
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryActivity.class);
        intent.putExtra("startTime", 1234L);
        intent.putExtra("workoutObjId", "w1");
        intent.putExtra("round", 2);
        intent.putStringArrayListExtra("nameList", new ArrayList<>(Arrays.asList("Squats", "Plank")));
        intent.putIntegerArrayListExtra("lengthList", new ArrayList<>(Arrays.asList(30, 20)));
        // One rep entry per set across both rounds: 2 rounds times 2 exercises gives 4, and the
        // second round's squats made 7.
        intent.putExtra("repList", new int[]{5, 0, 7, 0});
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class, intent).setup().get();

        // Shows the second round's 7 for Squats, not the first round's 5.
        assertTrue(((TextView) activity.findViewById(R.id.wearSummarySets)).getText().toString().contains("Squats: 7"));
        DataMap log = DataItems.find("/logworkout");
        assertEquals(1234L, log.getLong("startTime", 0));
        assertEquals("w1", log.getString("workoutObjId"));
        // The two names per round are listed once for each of the 2 rounds, matching the four rep
        // entries one to one.
        assertEquals(Arrays.asList("Squats", "Plank", "Squats", "Plank"), log.getStringArrayList("names"));
        assertEquals(Arrays.asList(30, 20, 30, 20), log.getIntegerArrayList("lengths"));
        assertEquals(Arrays.asList(5, 0, 7, 0), log.getIntegerArrayList("reps"));
    }
}
