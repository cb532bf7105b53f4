/*
 * Tests the watch's motion list. motion builds a SyncMotion whose first buffer holds c*100+j, puts
 * it into the static MyApplication.mMotions map and returns it. Other tests call this helper too.
 * The test lists only watch motions, opens one as a chart and compares each plotted point with the
 * buffer. Started without doView, a click on a row leads to the delete warning instead.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ListMotionActivityTest {

    /**
     * Each sample encodes its place: channel 2, sample 7 holds 207, so a plotted point can be
     * matched to its channel and index. The map is static, so the motion stays there after the
     * activity is gone.
     */
    static SyncMotion motion(String name, boolean watch) {
        SyncMotion motion = new SyncMotion();
        motion.mName = name;
        motion.isWatch = watch;
        motion.mBuffer[0] = new float[MotionDetector2.CHANNELS][MotionDetector2.WAVE_LENGTH];
        for (int c = 0; c < MotionDetector2.CHANNELS; c++) {
            for (int j = 0; j < MotionDetector2.WAVE_LENGTH; j++) {
                motion.mBuffer[0][c][j] = c * 100 + j;
            }
        }
        MyApplication.mMotions.put(name, motion);
        return motion;
    }

    @Test
    public void watchMotionsAreListedToViewAsAChartOrToDelete() throws Exception {
        float[][] template = motion("Squat", true).mBuffer[0];
        // A phone motion; the count of 1 below shows that only watch motions are listed.
        motion("Run", false);
        ListMotionActivity list = Robolectric.buildActivity(ListMotionActivity.class,
                new Intent().putExtra("doView", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WearableListView rows = (WearableListView) list.findViewById(R.id.wearable_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        // Calls the click handler directly with the row's view holder, as a tap on the first row
        // would.
        list.onClick((WearableListView.ViewHolder) rows.findViewHolderForAdapterPosition(0));
        Intent chart = shadowOf(list).getNextStartedActivity();
        assertEquals("Squat", chart.getStringExtra("motion"));
        ViewMotionActivity view = Robolectric.buildActivity(ViewMotionActivity.class, chart).setup().get();
        GraphicalView graph = (GraphicalView) ((ViewGroup) view.findViewById(R.id.chartContainer)).getChildAt(0);
        // the stand-in has no getter for its dataset
        Field field = GraphicalView.class.getDeclaredField("dataset");
        field.setAccessible(true);
        // The dataset is read through reflection from GraphicalView's private field.
        XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) field.get(graph);
        assertEquals(6, dataset.getSeriesCount());
        for (int c = 0; c < 6; c++) {
            XYSeries series = dataset.getSeriesAt(c);
            // Each of the six series must have one point per sample, with y values equal to the
            // template channel's samples in order.
            assertEquals(MotionDetector2.WAVE_LENGTH, series.getItemCount());
            for (int j = 0; j < MotionDetector2.WAVE_LENGTH; j++) {
                assertEquals(template[c][j], series.getY(j), 0);
            }
        }

        ListMotionActivity delete = Robolectric.buildActivity(ListMotionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        rows = (WearableListView) delete.findViewById(R.id.wearable_list);
        delete.onClick((WearableListView.ViewHolder) rows.findViewHolderForAdapterPosition(0));
        Intent warning = shadowOf(delete).getNextStartedActivity();
        assertEquals(WarningClearMotionActivity.class.getName(), warning.getComponent().getClassName());
        // The extra named singleDeletePosition carries the motion's name.
        assertEquals("Squat", warning.getStringExtra("singleDeletePosition"));
    }
}
