package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListMotionActivityTest {

    static SyncMotion motion(String name, boolean watch) {
        SyncMotion motion = new SyncMotion();
        motion.mName = name;
        motion.isWatch = watch;
        motion.mBuffer[0] = new float[MotionDetector2.WAVE_LENGTH][MotionDetector2.CHANNELS];
        MyApplication.mMotions.put(name, motion);
        return motion;
    }

    @Test
    public void watchMotionsAreListedToViewAsAChartOrToDelete() {
        motion("Squat", true);
        motion("Run", false);
        ListMotionActivity list = Robolectric.buildActivity(ListMotionActivity.class,
                new Intent().putExtra("doView", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WearableListView rows = (WearableListView) list.findViewById(R.id.wearable_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        list.onClick((WearableListView.ViewHolder) rows.findViewHolderForAdapterPosition(0));
        Intent chart = shadowOf(list).getNextStartedActivity();
        assertEquals("Squat", chart.getStringExtra("motion"));
        ViewMotionActivity view = Robolectric.buildActivity(ViewMotionActivity.class, chart).setup().get();
        assertTrue(((ViewGroup) view.findViewById(R.id.chartContainer)).getChildAt(0) instanceof GraphicalView);

        ListMotionActivity delete = Robolectric.buildActivity(ListMotionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        rows = (WearableListView) delete.findViewById(R.id.wearable_list);
        delete.onClick((WearableListView.ViewHolder) rows.findViewHolderForAdapterPosition(0));
        Intent warning = shadowOf(delete).getNextStartedActivity();
        assertEquals(WarningClearMotionActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals("Squat", warning.getStringExtra("singleDeletePosition"));
    }
}
