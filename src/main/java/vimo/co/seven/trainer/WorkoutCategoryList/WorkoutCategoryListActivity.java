/*
 * Shows the workouts of one category in a two-column grid, titled with the category passed in the
 * intent. The workout list comes from ObjectPasser under the categoryTitle key. GridAdapter
 * reports each tap back through cmdCellSelected, which opens the workout detail screen.
 */
package vimo.co.seven.trainer.WorkoutCategoryList;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.parse.ParseObject;

import java.util.List;

import vimo.co.seven.R;
import vimo.co.seven.Utils;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;
import vimo.co.seven.trainer.WorkoutDetail.WorkoutDetailActivity;
import vimo.co.seven.trainer.WorkoutDetail.WorkoutObject;

/**
 * Activity shows the list of workouts for a certain workout category.
 */
public class WorkoutCategoryListActivity extends AppCompatActivity implements IWorkoutCategoryList {

    RecyclerView mRecyclerView;

    /**
     * Used both as the intent extra name for the title and as the ObjectPasser key for the workout
     * list.
     */
    public static final String categoryTitle = "category_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_category_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra(categoryTitle));
        }

        // The cast is unchecked, so whatever was stored under this key must be a list of
        // ParseObject.
        List<ParseObject> workouts = (List<ParseObject>) ObjectPasser.getInstance().get(categoryTitle);

        // With a null or empty list no adapter is set, mRecyclerView stays null, and the snackbar
        // stays shown until dismissed.
        if (workouts != null && !workouts.isEmpty()) {

            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            // A fixed size lets the RecyclerView skip re-measuring itself when items change.
            mRecyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
            mRecyclerView.setLayoutManager(mLayoutManager);

            RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter = new GridAdapter(this, workouts);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            Snackbar.make(findViewById(R.id.recycler_view), "No Workout Available", Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // refresh the cells (e.g. favourite icons) when returning to this screen
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
            mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void cmdCellSelected(ParseObject object, View sharedView) {
        // Without a connection the tap only shows a snackbar, and the detail screen is not opened.
        if(!Utils.isInternetConnected(this))
            Snackbar.make(sharedView, "No network", Snackbar.LENGTH_LONG).show();
        else {
            WorkoutObject workout = new WorkoutObject(object);
            WorkoutDetailActivity.navigate(this, sharedView, workout);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        switch (item.getItemId()) {
            // The action bar's up button closes this screen and returns to the one below it.
            case android.R.id.home:
                this.finish();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }
}
