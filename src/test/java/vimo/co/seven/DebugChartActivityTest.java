package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H7: the first recording of a NewMotion drawn as a chart of its eight signals. */
@RunWith(RobolectricTestRunner.class)
public class DebugChartActivityTest {

    @Test
    public void chartsTheMotionsFirstBuffer() {
        NewMotion motion = new NewMotion();
        motion.mBuffer[0] = new float[8][1200];
        for (int j = 0; j < 1200; j++) motion.mBuffer[0][2][j] = (float) Math.sin(j / 50.0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugChartActivity.class)
                .putExtra("title", "Squats").putExtra("seris", motion);
        DebugChartActivity activity = Robolectric.buildActivity(DebugChartActivity.class, intent).setup().get();

        assertEquals("Squats", activity.getTitle().toString());
        ViewGroup container = activity.findViewById(R.id.chartContainer);
        assertTrue(container.getChildAt(0) instanceof GraphicalView);
    }
}
