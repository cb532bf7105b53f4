/*
 * Plots eight rows of a recorded motion buffer as one multi-line chart. onCreate reads a title and
 * a serialized NewMotion from the launching intent and takes the first slab of its buffer. It
 * turns each of eight rows into a 1200-point series with its own coloured renderer, then adds the
 * chart view to the layout container. Flurry sessions bracket onStart and onStop, and the Up
 * button closes the screen.
 */
package vimo.co.seven;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DebugChartActivity extends AppCompatActivity {
	private ViewGroup mContainer;
	private float[][] mBuffer;
	private Context mContext;
	
	 @Override
	    protected void onStart()
	    {
	        super.onStart();
	        FlurryAgent.onStartSession(this);
	    }

	    @Override
	    protected void onStop()
	    {
	        super.onStop();
	        FlurryAgent.onEndSession(this);
	    }
	    
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_debug_chart);
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			mContext = this;
	        mContainer  = (ViewGroup) findViewById(R.id.chartContainer);

	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        float density = dm.density;
	        
	        Intent intent = getIntent();
	        String title = intent.getStringExtra("title");
	        setTitle(title);
	        // The intent must carry a NewMotion under "seris", and mBuffer[0] must hold at least
	        // eight rows of at least length values, since the loop reads every one of them.
	        NewMotion m =  (NewMotion)intent.getSerializableExtra("seris");
	        mBuffer = m.mBuffer[0];
	        
	        // Number of samples plotted per series; x runs from 0 to 1199.
	        int length = 1200;

		    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		    XYMultipleSeriesRenderer renderset = new XYMultipleSeriesRenderer();
		    renderset.setAxesColor(Color.GRAY);
		    renderset.setLabelsColor(Color.BLUE);
		    renderset.setXLabels(6);
		    renderset.setYLabels(6);
		    renderset.setLabelsTextSize(20);
		    
		    XYSeries xSeris = null;
		    XYSeriesRenderer r = null;
		    // One colour per series index, eight entries to match the eight series built below.
		    int colors[] = new int [] { Color.BLACK, Color.RED, Color.GREEN, 
		    		Color.CYAN, Color.MAGENTA, Color.YELLOW, Color.BLUE, 0xFF003F35
		    };
		    int color;
		    
		    // Series and renderers are added in the same order, so renderer i styles series i,
		    // named by its index.
		    for (int i=0; i < 8; i++) {
		    	xSeris = new XYSeries(""+i); 
		    	for (int j = 0; j < length; j++) {
		    		xSeris.add(j, mBuffer[i][j]);
		    	}
		    	dataset.addSeries(xSeris);
				r = new XYSeriesRenderer();
				r.setLineWidth(1);
				color = colors[i];
				r.setColor(color);
				r.setShowLegendItem(false);
				r.setDisplayBoundingPoints(true);
				r.setPointStrokeWidth(3);
			    renderset.addSeriesRenderer(r);   
		    }

            // Built only after every series and renderer has been added, because the chart view
            // takes the dataset and renderer set as they are at this point.
            View v = ChartFactory.getLineChartView(this, dataset, renderset);
            mContainer.addView(v);

		}
		
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean result;
	        switch (item.getItemId()) {
			    case android.R.id.home:
			        finish();
			        result=true;
			        break;
			    default:
			    	result = super.onOptionsItemSelected(item);
	        }
	        
	        return  result;
	    }

}
