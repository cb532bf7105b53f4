/*
 * Drawer screen that lists the user's exercises from MyApplication.mMotions, a shared map keyed by
 * exercise name, with search filtering and a link to each exercise's history. onCreate builds the
 * list with an ExerciseAdapter and fills it only when the device is online; otherwise it shows a
 * no-network image. The search box filters the adapter as text changes. onEditPress opens a dialog
 * to rename an exercise, toggle its watch sync or delete it. These edits change both the adapter
 * row and the map entry, and MyApplication helpers push the change to Parse and to the watch. Each
 * map key is expected to match its motion's mName, so a rename moves the entry to the new key.
 */
package vimo.co.seven.toolbarMenu;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.Date;

import vimo.co.seven.Constant;
import vimo.co.seven.ExerciseHistoryActivity;
import vimo.co.seven.MyApplication;
import vimo.co.seven.R;
import vimo.co.seven.SyncMotion;
import vimo.co.seven.Utils;
import vimo.co.seven.listExercise.Exercise;
import vimo.co.seven.listExercise.ExerciseAdapter;

public class TrackerExerciseActivity extends MainActivity {
    private static final String TAG = "TrackerExerciseActivity";
    private RecyclerView exerciseRecycler;
    private ExerciseAdapter exerciseAdapter;
    private ProgressBar progressBar;
    /**
     * Shown instead of the list when the adapter has no items.
     */
    private LinearLayout emptyView;
    /**
     * Set in onCreateOptionsMenu; it stays null until the menu is built, which is why onNewIntent
     * checks it.
     */
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_exercise);
        // Marks the exercise item in the drawer and wires up navigation from the base class.
        init(R.id.nav_exercise);

        ImageView noNetworkView = (ImageView) findViewById(R.id.noNetworkView);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        exerciseRecycler = (RecyclerView) findViewById(R.id.exerciseRecyclerView);

        // The RecyclerView's size does not depend on its contents, so item changes do not force a
        // new layout pass.
        exerciseRecycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        exerciseRecycler.setLayoutManager(layoutManager);

        exerciseAdapter = new ExerciseAdapter(Constant.LIST_TYPE_MY_EXERCISE, this);
        exerciseRecycler.setAdapter(exerciseAdapter);

        // When offline, the list is not filled; reloadList is called only from this branch, so the
        // list stays empty for this screen's lifetime.
        if (!Utils.isInternetConnected(this)){
            progressBar.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            Snackbar.make(exerciseRecycler, "No network", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
        } else{
            reloadList();
        }
        exerciseAdapter.SetOnItemClickListener(new ExerciseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                FlurryAgent.logEvent("Exercise_Selected");
                // The exercise name is read from the row's listName view and passed to the history
                // screen as EXERCISE_NAME.
                TextView nameText = (TextView)v.findViewById(R.id.listName);
                Log.d(TAG, "onItemClick " + pos + " " + v.getId() + " " + v.getTag() + nameText.getText().toString());

                Intent intent = new Intent(TrackerExerciseActivity.this, ExerciseHistoryActivity.class);
                intent.putExtra("EXERCISE_NAME", nameText.getText().toString());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, int pos) {

            }
        });
    }

    /**
     * Rebuilds the list from the shared map: each motion is inserted at index 0, so rows end up in
     * reverse map iteration order, and each row is dated now.
     */
    private void reloadList(){
        exerciseAdapter.removeAll();
        for (String key : MyApplication.mMotions.keySet()) {
            SyncMotion m = MyApplication.mMotions.get(key);
            exerciseAdapter.addItem(0, new Exercise(m.parseId, m.mName, new Date(), m.isWatch));
        }
        checkListEmpty();
     }

    /**
     * Hides the progress bar and shows the list or the empty view depending on the adapter's item
     * count.
     */
    private void checkListEmpty(){
        progressBar.setVisibility(View.GONE);
        if (exerciseAdapter.getItemCount() == 0) {
            exerciseRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            exerciseRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only search intents are handled; their query text is copied into the search box without
        // submitting it.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if(searchView != null)
                searchView.setQuery(query, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.workout_fragment_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search box is the action view of the search menu item; the listener below is
        // attached to it.
        searchView= (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d(TAG, "onQueryTextSubmit " + query);
                // Returning false leaves the submit to SearchView's default handling, which uses
                // the searchable info set below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "onQueryTextChange " + newText);
                // The adapter's filter runs on every change, so the list narrows as the user
                // types.
                exerciseAdapter.getFilter().filter(newText);
                return false;
            }
        });


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        ComponentName componentName = new ComponentName(this, TrackerExerciseActivity.class);
        // Points search at this activity, which is why search intents come back through
        // onNewIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The motion is updated with wavePtr -1 and removed from the map, then sent to Parse and to
     * the watch with no old name. The name must be a current key in mMotions.
     */
    private void deleteExercise(String exerciseName){
        SyncMotion m = MyApplication.mMotions.get(exerciseName);
        m.wavePtr = -1;
        MyApplication.mMotions.remove(exerciseName);
        MyApplication.updateMotionToParse(m);
        MyApplication.updateMotionToWatch(m, null);
    }

    /**
     * The watch icon's Integer tag holds 1 when the exercise syncs to the watch, which sets the
     * checkbox's starting state; position is the adapter row to replace or remove.
     */
    public void onEditPress(ImageView isWatch, TextView name, int position){
        FlurryAgent.logEvent("Exercise_edit");
        View dialoglayout = getLayoutInflater().inflate(R.layout.activity_long_click_alert_dialog, null);
        final EditText input = (EditText) dialoglayout.findViewById(R.id.edittext);
        input.setText(name.getText().toString());
        final AppCompatCheckBox checkBox = (AppCompatCheckBox)dialoglayout. findViewById(R.id.syncwatch);
        checkBox.setChecked(((Integer)isWatch.getTag()) == 1);
        new AlertDialog.Builder(TrackerExerciseActivity.this)
                .setView(dialoglayout)
                .setTitle("Edit Exercise")
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String oldName = name.getText().toString();
                        String newName = input.getText().toString();
                        SyncMotion m = MyApplication.mMotions.get(oldName);
                        // A name another exercise already has is not taken, so that exercise stays.
                        if (!newName.equals(oldName) && MyApplication.mMotions.containsKey(newName)) {
                            Snackbar.make(exerciseRecycler, newName + " already exists", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // The row is rebuilt from the dialog values before the change check, so
                        // the list shows the edit whether or not the map changes.
                        exerciseAdapter.replaceItem(position, new Exercise("myid", input.getText().toString(), new Date(), checkBox.isChecked()));
                        // Parse and the watch are updated only when the name or the watch flag
                        // changed.
                        if (!input.getText().toString().equals(name.getText().toString()) || m.isWatch != checkBox.isChecked()){
                            m.isWatch = checkBox.isChecked();
                            m.mName = newName;
                            // Remove comes before put so that an unchanged name keeps its entry.
                            // For example, renaming "Squat" to "Front Squat" moves the same object
                            // from key "Squat" to key "Front Squat".
                            MyApplication.mMotions.remove(oldName);
                            MyApplication.mMotions.put(newName, m);
                            MyApplication.updateMotionToParse(m);
                            // The old name is passed so the watch update can refer to the entry
                            // under its previous name.
                            MyApplication.updateMotionToWatch(m, oldName);
                            if (!oldName.equals(newName)){
                                // Logged history is renamed only when the name itself changed, not
                                // for a watch-flag change alone.
                                MyApplication.changeExerciseNameInLog(oldName, newName);
                            }
                        }
                    }
                })
                .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        (new AlertDialog.Builder(TrackerExerciseActivity.this)
                                .setTitle("Delete " + name.getText().toString() + "?")
                                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The row is removed first, the empty view is updated, and
                                        // then the motion is removed from the shared map by the
                                        // name shown in the dialog's row.
                                        exerciseAdapter.removeItem(position);
                                        checkListEmpty();
                                        deleteExercise(name.getText().toString());
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })).show();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }
}
