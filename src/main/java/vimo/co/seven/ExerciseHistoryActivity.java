/*
 * Shows one exercise's log history for the current user as a pair of summary numbers, a line chart
 * of up to seven recent days and a list of every log. onCreate sets up the chart and list, then
 * queries "ExerciseLog" by name and user, newest first, in the background. The callback fills
 * mExcerciseLogs and picks one-rep-max or calorie mode through checkShow1Rm. setData then computes
 * the totals and chart points, after which the labels, chart and adapter are refreshed. The
 * adapter reads the shared list, mIs1Rm and mBest1RM, so its percentages depend on setData having
 * run. A progress dialog shown before the query is closed by the callback or in onDestroy.
 */
package vimo.co.seven;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExerciseHistoryActivity extends AppCompatActivity {

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView mRecyclerView;

	private LineChart mChart;
    /**
     * Filled once by the query callback; both the adapter and setData read it in date-descending
     * order.
     */
    private List<ParseObject> mExcerciseLogs = new ArrayList<ParseObject>();
    /**
     * Integer division of mTotalCalories by the number of logs, so fractions are dropped.
     */
    private int mAverageCalories;
    private int mTotalCalories;
    private int mMaxCalories;
    /**
     * True when any log has a positive oneRepMax. It switches the column header, summary labels,
     * chart values and the last column of each row.
     */
    private boolean mIs1Rm;
    /**
     * Largest oneRepMax across all logs. It is the left summary number and the denominator of each
     * row's percentage.
     */
    private double mBest1RM;
    /**
     * Heaviest weight in any log, in whole pounds, with weightKg converted before the comparison.
     */
    private int mActual1RM;
    private ProgressDialog mProgress = null;
    private ImageButton infoButton;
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
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Keeps the exercise name across recreation; onCreate reads it from here whenever a saved
	    // state exists instead of from the intent extras.
	    outState.putSerializable("EXERCISE_NAME", getIntent().getStringExtra("EXERCISE_NAME"));
	}

	@Override
	protected void onDestroy() {
	    if (mProgress != null && mProgress.isShowing())
	        mProgress.dismiss();
	    super.onDestroy();
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_exercise_history);

	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	    String exerciseName = null;
        // Without extras the name stays null, and the title and query below use that null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                exerciseName= null;
            } else {
                exerciseName= extras.getString("EXERCISE_NAME");
            }
        } else {
            exerciseName= (String) savedInstanceState.getSerializable("EXERCISE_NAME");
        }


        setTitle(exerciseName);
        mContext = this;
        
        infoButton = (ImageButton) findViewById(R.id.infoButton);
	    mChart = (LineChart) findViewById(R.id.chart);
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setNoDataTextDescription("You need to provide data for the chart.");
        XAxis xl = mChart.getXAxis();
        xl.setTextColor(Color.WHITE);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(false);
        
        leftAxis.setDrawLimitLinesBehindData(true);
        
        mChart.getAxisRight().setEnabled(false);
        // Axes animate for two seconds; the data arrives later, when the query callback sets it.
        mChart.animateXY(2000, 2000, Easing.EasingOption.EaseInOutQuart, Easing.EasingOption.EaseInOutQuart);
        
        Legend l = mChart.getLegend();
        l.setTextColor(Color.WHITE);
        l.setForm(Legend.LegendForm.LINE);
	    
	    mRecyclerView = (RecyclerView) findViewById(R.id.history_recycler_view);
	    mRecyclerView.setHasFixedSize(true);
	    mLayoutManager = new LinearLayoutManager(this);
	    mRecyclerView.setLayoutManager(mLayoutManager);
	    mAdapter = new MyAdapter();
	    mRecyclerView.setAdapter(mAdapter);
	    
	    ParseQuery<ParseObject> query = ParseQuery.getQuery("ExerciseLog");
	    query.whereEqualTo("name", exerciseName);
	    query.whereEqualTo("user", ParseUser.getCurrentUser());
	    query.orderByDescending("date");
	    
	    // With no network no query runs, so the list, chart and summary numbers stay empty.
	    if (!Utils.isInternetConnected(getApplicationContext()))  {
	      Toast.makeText(getApplicationContext(), "No network", Toast.LENGTH_SHORT).show();
	    } else {
	    	// The dialog is created only if none exists; the callback sets the field back to null
	    	// once it is dismissed.
	    	if (mProgress == null)
	    		mProgress = ProgressDialog.show(this,"Loading exercise logs...", "Please wait ...");
	      
		    query.findInBackground(new FindCallback<ParseObject>() {

				@Override
				public void done(List<ParseObject> objects, ParseException e) {
			    	
					if (mProgress != null && mProgress.isShowing()) {
						// Any error from dismiss is swallowed so the results below are still
						// applied.
						try{
							mProgress.dismiss();
						} catch (Exception ex) {
						}
						mProgress = null;
					}
					
					// On a query error only a message is shown and no counters change.
					if (e == null) {
						mExcerciseLogs.addAll(objects);
						// The mode must be known before setData runs, because setData picks chart
						// values by mIs1Rm.
						mIs1Rm = checkShow1Rm(objects);
						if (!mIs1Rm) {
					        ((TextView)findViewById(R.id.columnHeader)).setText(R.string.calories);
					        ((TextView)findViewById(R.id.leftDesc)).setText(R.string.average_calories);
					        ((TextView)findViewById(R.id.rightDesc)).setText(R.string.totoal_calories);
						} else {
					        ((TextView)findViewById(R.id.leftDesc)).setText(R.string.estimated_1rm);
					        ((TextView)findViewById(R.id.rightDesc)).setText(R.string.actual_1rm);
						}
						// Computes the totals, the best and actual one-rep max and the chart data,
						// so it has to run before the numbers below are read.
						setData(objects);
						
						if (mIs1Rm) {
							TextView leftNumb = (TextView)findViewById(R.id.leftNumber);  
							// The best estimate is truncated to a whole number, e.g. 187.6 shows
							// as 187.
							leftNumb.setText(Integer.toString((int) mBest1RM));
							TextView rightNumb = (TextView)findViewById(R.id.rightNumber);  
					        rightNumb.setText(Integer.toString(mActual1RM));
					        
					        // The info button only appears in one-rep-max mode and opens a dialog
					        // that explains the estimate.
					        infoButton.setVisibility(View.VISIBLE);
					        infoButton.setOnClickListener(new View.OnClickListener()
					        {
					            @Override
					            public void onClick(View v)
					            {
					                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					                builder.setTitle(R.string.one_rep_max)
					                       .setMessage(R.string.one_rep_max_info)
					                       .create()
					                       .show();
					            }
					        });
						} else {
							TextView leftNumb = (TextView)findViewById(R.id.leftNumber);  
							leftNumb.setText(Integer.toString(mAverageCalories));
							TextView rightNumb = (TextView)findViewById(R.id.rightNumber);  
					        rightNumb.setText(Integer.toString(mTotalCalories));
						}
						mChart.invalidate();
						
						// The adapter is notified only after mIs1Rm and mBest1RM are set, so rows
						// bind with the right mode and percentage base.
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getApplicationContext(), "Please check network", Toast.LENGTH_SHORT).show();
					}
				}
				
			});
		}
	}
	
	/**
	 * Returns true at the first log whose integer oneRepMax is positive, and false for an empty
	 * list.
	 */
	private boolean checkShow1Rm(List<ParseObject> logs) {
	
		for (ParseObject log : logs) {
			int oneRepMax = log.getInt("oneRepMax");
			if (oneRepMax > 0) {
				return true;
			}
		}
		
		return false;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
		    case android.R.id.home:
		        finish();
		        result=true;
		        break;
			 default:
			   result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    /**
     * Accumulates into the fields without resetting them, so it relies on being called once per
     * activity. A null or empty list returns early, before the average divides by the size.
     */
    private void setData(List<ParseObject> logs) {
    	
    	if (logs == null || logs.size() == 0) {
    		return;
    	}
    	    
        ArrayList<String> xVals = new ArrayList<String>();
    
        ArrayList<Entry> yVals = new ArrayList<Entry>();
    
        // A single pass collects the calorie total, the best estimated one-rep max and the largest
        // weight, with weightKg converted to pounds as oneRepMax is.
        for (ParseObject log : logs) {
        	int calories = log.getInt("calories");
        	mTotalCalories += calories;
        	int weight = log.getInt("weight");
        	int weightKg = log.getInt("weightKg");
        	double oneRepMax = log.getDouble("oneRepMax");
        	
        	// Keeps the running maximum of the estimated one-rep max across every log.
        	if (oneRepMax > mBest1RM) {
        		mBest1RM = oneRepMax;
        	}
        	
        	if (weight > mActual1RM) {
        		mActual1RM = weight;
        	}
        	// Kilograms are converted to pounds and truncated, e.g. 100 kg gives 220.462, stored
        	// as 220 if it beats the current maximum.
        	if (weightKg * 2.20462 > mActual1RM) {
        		mActual1RM = (int) (weightKg * 2.20462);
        	}
        	// Logs arrive newest first, so this collects up to seven distinct MM/dd labels from
        	// the most recent days. Older logs still count toward the totals above.
        	if (xVals.size() < 7) {
            	DateFormat dateFormat = new SimpleDateFormat("MM/dd");
            	String date = dateFormat.format(log.getDate("date"));
            	if (!xVals.contains(date))
                	xVals.add(date);
        	}
        }
        // Average calories per log
        mAverageCalories = mTotalCalories / logs.size();
        
        // Oldest date first
        Collections.reverse(xVals);
        
        int i = 0;
        // For each day label, every log falling on that day is scanned. In one-rep-max mode the
        // day's highest integer oneRepMax is kept. Otherwise the day's calories are summed, e.g.
        // 120 and 80 give 200, and the largest daily sum is tracked.
        for (String date : xVals) {
        	int yVal = 0;
        	for (ParseObject log : logs) {
            	int calories = log.getInt("calories");
            	int oneRepMax = log.getInt("oneRepMax");
            	
            	DateFormat dateFormat = new SimpleDateFormat("MM/dd");
            	String logDate = dateFormat.format(log.getDate("date"));
            	if (date.equals(logDate)) {
            		if (mIs1Rm) {
            			if (oneRepMax > yVal) {
            				yVal = oneRepMax;
            			}
            		} else {
            			yVal += calories;
                		if (yVal > mMaxCalories) 
                			mMaxCalories = yVal;
            		}
            	}
            }
            // The x index follows the label order, so entry i lines up with xVals.get(i).
            yVals.add(new Entry(yVal, i++));
        }
        
        LineDataSet set1;
        if (mIs1Rm) {
            set1 = new LineDataSet(yVals, "One Rep Max");
        } else
            set1 = new LineDataSet(yVals, "Calories");
        
        set1.setColor(Color.parseColor("#50E3C2"));
        set1.setCircleColor(Color.WHITE);
        set1.setLineWidth(3f);
        set1.setCircleRadius(3f);
        set1.setDrawCircles(true);
        set1.setDrawCircleHole(false);
        set1.setDrawValues(false);
        // Draws a smoothed curve through the daily points and fills the area beneath it.
        set1.setDrawCubic(true);
        set1.setValueTextSize(9f);
        set1.setFillAlpha(165);
        set1.setFillColor(Color.parseColor("#50E3C2"));
        set1.setDrawFilled(true);
        set1.setValueTextColor(Color.WHITE);
        set1.setHighLightColor(Color.TRANSPARENT);
  
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
   
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
   
        // set data
        mChart.setData(data);    
    }
	
	/**
	 * Binds each log in the shared mExcerciseLogs list to a row, reading the mode and best
	 * estimate set by the query callback.
	 */
	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

	   public class ViewHolder extends RecyclerView.ViewHolder {
	        public TextView mReps;
	        public TextView mWeight;
	        public TextView mDate;
	        public TextView mCal;
	        public View mLine;

	       public ViewHolder(View v) {
	           super(v);
	           mLine = v.findViewById(R.id.line);
	           mReps = (TextView)v.findViewById(R.id.historyReps);
	           mWeight = (TextView)v.findViewById(R.id.historyWeight);
	           mDate = (TextView)v.findViewById(R.id.historyDate);
	           mCal = (TextView)v.findViewById(R.id.historyCal);

	       }
	   }


	   @Override
	   public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	       View v = LayoutInflater.from(parent.getContext())
	               .inflate(R.layout.exercise_history_item, parent, false);
	       ViewHolder vh = new ViewHolder(v);
	       return vh;
	   }

	   @Override
	   public void onBindViewHolder(ViewHolder holder, int position) {
	       ParseObject log = mExcerciseLogs.get(position);

           int weight = log.getInt("weight");
           int weightKg = log.getInt("weightKg");

           holder.mReps.setText(Integer.toString(log.getInt("reps")));

           // Pounds take precedence when both are set. When both are zero the weight text is
           // cleared.
           if (weight != 0 || weightKg != 0) {
               if (weight > 0)
                   holder.mWeight.setText(weight + " lbs");
               else
                   holder.mWeight.setText(weightKg + " kg");
           } else {
               holder.mWeight.setText("");
           }

           // The list is newest first, so logs from the same day sit together. Only the first row
           // of each day shows the weekday, the date and a visible divider.
           String prevDate = null;
           DateFormat dateFormat = new SimpleDateFormat("MM/dd");
           String date = dateFormat.format(log.getDate("date"));
           if (position > 0) {
               ParseObject prev = mExcerciseLogs.get(position - 1);
               prevDate = dateFormat.format(prev.getDate("date"));
           }
           if (position == 0 || !date.equals(prevDate)) {
               holder.mDate.setText(Utils.getDayFromDate(log.getDate("date")) + ", " + date);
               holder.mLine.setAlpha(1);
           } else {
               holder.mDate.setText("");
               holder.mLine.setAlpha(0);
           }

           // In one-rep-max mode the last column shows the weight as a share of the best estimate,
           // e.g. 150 lbs against 200 gives 75%. Kilograms are converted to pounds first.
           if (mIs1Rm) {
               double weightInLb = 0;
               if (weight != 0 || weightKg != 0) {
                   if (weight > 0)
                       weightInLb = weight;
                   else
                       weightInLb = weightKg * 2.20462;
               }
               double displayPercentage = weightInLb/ mBest1RM * 100;
               holder.mCal.setText(Integer.toString((int) displayPercentage) + "%");
           } else {
               holder.mCal.setText(Integer.toString(log.getInt("calories")));
           }
	   }

	   @Override
	   public int getItemCount() {
	       // Zero until the query callback fills the list and notifies the adapter.
	       return mExcerciseLogs.size();
	   }

	}
}
