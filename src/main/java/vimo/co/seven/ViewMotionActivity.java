/*
 * Draws one stored motion's recording as a line chart using AChartEngine. The "motion" extra is a
 * key into MyApplication.mMotions; an unknown key closes the activity at once. A motion whose
 * first buffer slot is null counts as logged by time and closes with a toast. Otherwise rows
 * mBuffer[0][0] through mBuffer[0][5] become six series, with sample index on x and value on y,
 * each drawn in its own colour, and the chart view is added to chartContainer.
 */
package vimo.co.seven;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.HashMap;

public class ViewMotionActivity extends WearableActivity {
    private ViewGroup chartContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_motion);
        setAmbientEnabled();

        Intent intent = getIntent();
        String motionId = intent.getStringExtra("motion");

        MyApplication app = (MyApplication) getApplication();

        HashMap<String, SyncMotion> map = MyApplication.mMotions;
        if (!map.containsKey(motionId)) {
            finish();
            return;
        }

        SyncMotion motion = map.get(motionId);

        // A null first recording marks a motion logged by time, which has no samples to draw.
        if (motion.mBuffer[0] == null) {
            Toast.makeText(this, "Can't view a motion logged by time",
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Display the chart as a view
            chartContainer = ((ViewGroup) findViewById(R.id.chartContainer));
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
            renderer.setAxesColor(Color.WHITE);
            renderer.setLabelsColor(Color.WHITE);
            renderer.setXLabels(6);
            renderer.setYLabels(6);
            renderer.setLabelsTextSize(20.0F);
            // Series i takes colour i; the six entries match the loop bound of 6, so the loop
            // needs at least six rows in mBuffer[0].
            int[] colors = new int[] { Color.WHITE, Color.RED, Color.GREEN,
                    Color.CYAN, Color.MAGENTA, Color.YELLOW };

            for (int i = 0; i < 6; i++) {
                // The titles are "0" to "5", and their legend entries are hidden.
                XYSeries dt = new XYSeries("" + i);
                // Each row is plotted over its own length, so rows of different lengths give
                // series of different widths.
                for (int j = 0; j < motion.mBuffer[0][i].length; j++) {
                    dt.add(j, motion.mBuffer[0][i][j]);
                }
                dataset.addSeries(dt);

                XYSeriesRenderer r = new XYSeriesRenderer();
                r.setLineWidth(1.0F);
                r.setColor(colors[i]);
                r.setShowLegendItem(false);
                r.setDisplayBoundingPoints(true);
                r.setPointStrokeWidth(3.0F);
                renderer.addSeriesRenderer(r);
            }

            // The chart view draws from dataset and renderer, which must be complete before this
            // call.
            GraphicalView mChart = ChartFactory.getLineChartView(this, dataset, renderer);

            // Add it to my view:
            chartContainer.addView(mChart);
        }
    }
}
