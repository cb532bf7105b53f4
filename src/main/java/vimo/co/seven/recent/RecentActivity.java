/*
 * Shows exercise names returned by the Parse cloud function "getRecentExercises" in a filterable
 * list, and lets the user start a log entry for one of them. Tapping a row or submitting a search
 * query builds a new, unsaved ExerciseLog object and opens HistoryItemDialogFragment on it, with
 * this activity as the dialog's listener. The log is dated with the date passed in the launching
 * intent, or with the current time if none was passed. A positive click in the dialog finishes the
 * activity with RESULT_OK. onStart and onStop bracket an analytics session.
 */
package vimo.co.seven.recent;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import vimo.co.seven.Constant;
import vimo.co.seven.HistoryItemDialogFragment;
import vimo.co.seven.MyApplication;
import vimo.co.seven.R;
import vimo.co.seven.Utils;
import vimo.co.seven.listExercise.Exercise;
import vimo.co.seven.listExercise.ExerciseAdapter;

public class RecentActivity extends AppCompatActivity implements HistoryItemDialogFragment.HistoryItemDialogListener{
	//Track this activity analytics
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the session opened in onStart, so each visible period is one session.
		FlurryAgent.onEndSession(this);
	}
	//End of Flurry

	private LinearLayout emptyView;
	private FrameLayout loadingView;
	private RecyclerView exerciseRecycler;
	private ExerciseAdapter exerciseAdapter;
	/**
	 * Comes from the INPUT_DATE extra and is null when the caller did not supply it; show_dialog
	 * then uses the current time.
	 */
	private Date mDate;

	public static final String INPUT_DATE = "date";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent);

		// getSerializableExtra returns null when the extra is absent, and casting null is allowed,
		// so a missing date does not throw here.
		mDate = (Date)getIntent().getSerializableExtra(INPUT_DATE);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		emptyView = (LinearLayout)findViewById(R.id.emptyView);
		loadingView = (FrameLayout)findViewById(R.id.loadingView);
		exerciseRecycler = (RecyclerView) findViewById(R.id.exerciseRecyclerView);
		exerciseRecycler.setHasFixedSize(true);
		LinearLayoutManager lm = new LinearLayoutManager(this);
		exerciseRecycler.setLayoutManager(lm);
		// The adapter starts with no data; getList fills it once the cloud call returns.
		exerciseAdapter = new ExerciseAdapter(Constant.LIST_TYPE_RECENT_EXERCISE, null);
		exerciseRecycler.setAdapter(exerciseAdapter);
		exerciseAdapter.SetOnItemClickListener(new ExerciseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The exercise name is read from the row's displayed text rather than looked up by
				// position.
				TextView name = (TextView)view.findViewById(R.id.listName);
				show_dialog(name.getText().toString());
			}
			@Override
			public void onItemLongClick(View view, int position) {
			}
		});

		// With no network, getList is skipped, so checkListEmpty never runs and the loading and
		// empty views keep whatever visibility the layout gives them.
		if (!Utils.isInternetConnected(this)){
			Toast.makeText(this,"No network", Toast.LENGTH_SHORT).show();
		}else{
			getList();
		}


	}

	private MenuItem mSearchMenuItem;

	@Override
	protected void onPause() {
		super.onPause();
		// If the action view is expanded and visible, collapse the action view
		// and clear the list filter.
		if (mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded()) {
			mSearchMenuItem.collapseActionView();
			exerciseAdapter.getFilter().filter(null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu from XML
		getMenuInflater().inflate(R.menu.activity_recent_menu_search, menu);

		SearchManager searchManager =
				(SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView =
				(SearchView) menu.findItem(R.id.search).getActionView();
		// The searchable configuration is looked up for this activity's own component.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// A submitted query opens the log dialog with the typed text as the exercise name,
				// even when it matches no row in the list.
				show_dialog(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke re-filters the adapter rows.
				exerciseAdapter.getFilter().filter(newText);
				return true;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Finishing from the Up button sets no result, so the caller receives the default
				// RESULT_CANCELED.
				finish();
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

	//Search exercise
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
		}
	}

	private void checkListEmpty(){
		// The loading view is hidden in both branches; only the choice between list and empty view
		// depends on the count.
		loadingView.setVisibility(View.GONE);
		if (exerciseAdapter.getItemCount()==0){
			exerciseRecycler.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else {
			exerciseRecycler.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	private void getList(){
		// Clearing first keeps a repeated call from appending the same names twice.
		exerciseAdapter.removeAll();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The params map is empty, and the callback expects a list of exercise name strings.
		ParseCloud.callFunctionInBackground("getRecentExercises", params, new FunctionCallback<ArrayList<String>>() {
			public void done(ArrayList<String> exercises, ParseException e) {
				if (e == null) {
					for (int i=0; i<exercises.size(); i++){
						// Each name is inserted at index 0, which reverses the server order: ["a",
						// "b", "c"] is shown as c, b, a. The same string is passed as both of the
						// first two constructor arguments, and the date is the time of the fetch.
						exerciseAdapter.addItem(0, new Exercise(exercises.get(i), exercises.get(i), new Date()));
					}
				} else {
					// On failure, the list stays as removeAll left it, which is empty.
					Toast.makeText(RecentActivity.this,"No Network", Toast.LENGTH_SHORT).show();
				}
				// This runs after both success and failure, so the loading view is hidden whenever
				// the callback fires.
				checkListEmpty();
			}
		});

	}

	private void show_dialog(String exerciseName){
		((MyApplication)getApplication()).addExerciseName(exerciseName);
		// The log exists only in memory at this point; nothing in this method saves it.
		ParseObject log = new ParseObject("ExerciseLog");

		log.put("name", exerciseName);
		log.put("user", ParseUser.getCurrentUser());
		// A null mDate means no date was passed in, so the entry is stamped with the current time.
		if (mDate==null){
			log.put("date", new Date());
		}else {
			log.put("date", mDate);
		}

		HistoryItemDialogFragment dialog = new HistoryItemDialogFragment();
		dialog.exerciseLog = log;
		dialog.mListener = this;
		dialog.isNew = true;
		FragmentManager fm = getFragmentManager();
		dialog.show(fm, "historyItemDialogFragment");
	}

	@Override
	public void onDialogPositiveClick(ParseObject log, boolean isNew, int position) {
		// The return intent carries no extras; the caller learns only that a log was confirmed.
		Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent);
		finish();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {

	}

	@Override
	public void onDialogDeleteClick(ParseObject log, int position) {

	}
}
