/*
 * A NewMotion whose first buffer has eight signals of 1200 samples is passed to DebugChartActivity
 * in the "seris" extra. The test checks the activity's title, that the chart holds one series per
 * signal, and that each sample maps to x = sample index and y = value. Signal 2 carries a sine
 * wave for a mid-range check, and the last sample of signal 7 checks that the final index is kept.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The first recording of a NewMotion drawn as a chart of its eight signals. */
@RunWith(RobolectricTestRunner.class)
public class DebugChartActivityTest {

    @Test
    public void chartsTheMotionsFirstBuffer() {
        NewMotion motion = new NewMotion();
        motion.mBuffer[0] = new float[8][1200];
        for (int j = 0; j < 1200; j++) motion.mBuffer[0][2][j] = (float) Math.sin(j / 50.0);
        motion.mBuffer[0][7][1199] = 4;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebugChartActivity.class)
                .putExtra("title", "Squats").putExtra("seris", motion);
        DebugChartActivity activity = Robolectric.buildActivity(DebugChartActivity.class, intent).setup().get();

        assertEquals("Squats", activity.getTitle().toString());
        GraphicalView chart = (GraphicalView) ((ViewGroup) activity.findViewById(R.id.chartContainer)).getChildAt(0);
        // the stand-in, like achartengine's view, keeps its dataset private
        XYMultipleSeriesDataset dataset = ReflectionHelpers.getField(chart, "dataset");
        assertEquals(8, dataset.getSeriesCount());
        XYSeries third = dataset.getSeriesAt(2);
        assertEquals(1200, third.getItemCount());
        // The x of item 600 is 600, so samples are plotted against their index, not against a time
        // in ms.
        assertEquals(600, third.getX(600), 0);
        assertEquals(Math.sin(600 / 50.0), third.getY(600), 1e-6);
        assertEquals(4, dataset.getSeriesAt(7).getY(1199), 0);
    }
}
