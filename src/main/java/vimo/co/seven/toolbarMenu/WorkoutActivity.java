/*
 * Shows the workout catalogue, loaded from Parse, as top banners plus workouts grouped by
 * category. reload reads the cached Parse config's "categoryOrder". With no cached order it
 * fetches the config first and only then starts the banner and category queries; otherwise it
 * starts both queries at once and refreshes the config in the background. Each query callback
 * fills its own field and calls loadFinishedAndDisplayView, which builds the adapter once both
 * fields are set, while a failure swaps the list for a tappable no-network view that runs reload
 * again. The toolbar adds a filter screen and a favourites lookup.
 */
package vimo.co.seven.toolbarMenu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import vimo.co.seven.ParseErrorHandler;
import vimo.co.seven.R;
import vimo.co.seven.WorkoutFilterActivity;
import vimo.co.seven.trainer.Banner.BannerItem;
import vimo.co.seven.trainer.ParseUtils;
import vimo.co.seven.trainer.WorkoutCategoryList.WorkoutCategoryListActivity;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;
import vimo.co.seven.trainer.WorkoutRecyclerAdapter;

public class WorkoutActivity extends MainActivity {
    private static final String TAG = "WorkoutActivity";

    /**
     * Name of the list field on the current ParseUser whose entries are handed to
     * ParseUtils.getWorkouts to fetch favourites.
     */
    public static String FAV_KEY = "favoriteWorkout";
    
    /**
     * Stays null until the banner query succeeds; loadFinishedAndDisplayView waits on it.
     */
    private List<BannerItem> bannerItemList;
    /**
     * Maps each category name to the workouts tagged with it. Built by loadCategory and null until
     * that query succeeds.
     */
    private ConcurrentHashMap<String,List<ParseObject>> multiMap;
    /**
     * Category order from the Parse config, handed to the adapter together with the map.
     */
    private List<String> order;

    private RecyclerView mRecyclerView;
    private WorkoutRecyclerAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Guards the one-time render: once the adapter has been built from loaded data, later
     * callbacks do not rebuild it.
     */
    private boolean viewRendered = false;
    private FrameLayout noNetworkView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_trainer);
        init(R.id.nav_workouts);

        viewRendered = false;
        
        noNetworkView = (FrameLayout) findViewById(R.id.noNetworkView);
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.detailRecyclerView);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // All three data fields are still null here. loadFinishedAndDisplayView replaces this
        // adapter once data has arrived.
        adapter = new WorkoutRecyclerAdapter(bannerItemList, multiMap, order, WorkoutActivity.this);
        mRecyclerView.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        reload();

        
    }

    private void reload() {

        // getCurrentConfig returns the locally cached config, so a null list means no config
        // holding this key has been fetched yet.
        order = ParseConfig.getCurrentConfig().getList("categoryOrder");
        if (order == null) {
            Log.d(TAG, "reload: first time loading config");
            loadConfig(true);
        } else {
            Log.d(TAG, "reload: config already loaded");

            // With a cached order both queries start at once. loadConfig(false) then only updates
            // order, and on failure shows a snackbar rather than the no-network view.
            loadBanner(false);
            loadCategory(false);
            loadConfig(false);
        }
        
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the current rows each time the activity becomes visible again.
        adapter.notifyDataSetChanged();
    }

    /**
     * doUpdateView true means this fetch gates the first load: success starts both queries and
     * failure shows the no-network view. False means data is already loading, so only order is
     * updated.
     */
    private void loadConfig(final boolean doUpdateView) {

        Log.d(TAG, "Getting the latest config...");
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if (e == null) {
                    // Config was fetched from the server.
                    order = (ArrayList<String>) config.get("categoryOrder");

                    if (doUpdateView) {
                        loadBanner(true);
                        loadCategory(true);
                    }

                } else {
                    // Failed to fetch the config.
                    if (doUpdateView) {
                        showNoNetwork();
                    } else {
                        showSnackBar("No network");
                    }
                }
            }
        });
    }

    private void loadBanner(boolean isFirstTime) {
        ParseUtils.getTopBanner(new FindCallback<ParseObject>() {
            // Per-callback flag: only the first done call on this object is handled, and any later
            // call just logs. Each loadBanner call creates a new callback, so a reload handles its
            // own first result.
            private boolean bAlreadyLoadTopBanner = false;

            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (!bAlreadyLoadTopBanner) {
                    bAlreadyLoadTopBanner = true;
                    if (e == null) {
                        Log.d(TAG, "banner loaded");
                        bannerItemList = new ArrayList<BannerItem>();
                        for (ParseObject object : list) {
                            bannerItemList.add(new BannerItem(object));
                        }
                        // Returns without rendering while the category map is still null, so
                        // whichever query finishes second draws the list.
                        loadFinishedAndDisplayView();
                    } else {
                        Log.e(TAG, "load banner e is " + e.toString());
                        showNoNetwork();
                        ParseErrorHandler.handleParseError(e);
                    }
                } else {
                    Log.d(TAG, "second time loading banner done");
                }
            }
        }, isFirstTime);
    }

    private void loadCategory(boolean isFirstTime) {
        ParseUtils.getCategories(new FindCallback<ParseObject>() {
            // Same first-call-only guard as the banner callback, fresh for each loadCategory call.
            private boolean bAlreadyLoadCategory = false;

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (!bAlreadyLoadCategory) {
                    bAlreadyLoadCategory = true;
                    if (e == null) {
                        Log.d(TAG, "category loaded");
                        // A new map on each success, so a reload never appends to the lists of an
                        // earlier load.
                        multiMap = new ConcurrentHashMap<String, List<ParseObject>>();
                        for (ParseObject object : objects) {
                            List<String> objectCategory = object.getList("categories");
                            // A workout is added once per category it names. For example,
                            // categories ["Abs", "Cardio"] put the same object into both lists,
                            // and each list keeps the query's order.
                            for (String type : objectCategory) {
                                if (!multiMap.containsKey(type)) {
                                    List<ParseObject> newList = new ArrayList<>();
                                    multiMap.put(type, newList);
                                }
                                List<ParseObject> tempList = multiMap.get(type);
                                tempList.add(object);
                                multiMap.put(type, tempList);
                            }
                        }
                        loadFinishedAndDisplayView();
                    } else {
                        Log.e(TAG, "load category e is " + e.toString());
                        showNoNetwork();
                    }

                } else {
                    Log.d(TAG, "second time loading category");
                }
            }
        }, isFirstTime);
    }
    
    /**
     * Hides the progress bar and the list and shows the retry view, whose click handler calls
     * reload; viewRendered is left as it is.
     */
    private void showNoNetwork() {
        noNetworkView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        showSnackBar("No network");
    }
    
    private void loadFinishedAndDisplayView() {
        // Runs from both query callbacks. The first to finish finds the other field null and
        // returns; the second builds a new adapter with the current order and swaps it into the
        // list.
        if (bannerItemList != null && multiMap != null 
                && !viewRendered) {
            viewRendered = true;
            Log.d(TAG, "loadFinishedAndDisplayView: load finish");
            adapter = new WorkoutRecyclerAdapter(bannerItemList, multiMap, order, WorkoutActivity.this);
            mRecyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        }

    }
    
    /**
     * Anchored to the recycler view, so it relies on onCreate having set mRecyclerView.
     */
    public void showSnackBar(String text) {
        Snackbar.make(mRecyclerView, text, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_top_trainer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The two checks are separate ifs, and every item, handled or not, is also passed to
        // super.
        if (id == R.id.action_filter) {
            Intent i = new Intent(this, WorkoutFilterActivity.class);
            startActivity(i);
        }

        if (id == R.id.action_fav) {
            // The indeterminate dialog stays up until the query callback dismisses it, whatever
            // the result.
            final ProgressDialog dialog = new ProgressDialog(WorkoutActivity.this);
            dialog.setIndeterminate(true);
            dialog.setMessage("Loading");
            dialog.show();


            List<String> list = ParseUser.getCurrentUser() != null ? ParseUser.getCurrentUser().getList(FAV_KEY) : null;
            // No logged-in user, or a user with no favourites field, gets an empty list, so the
            // query still runs and ends in the empty-favourites dialog.
            if (list == null) {
                list = new ArrayList<>();
            }

            ParseUtils.getWorkouts(list, new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    dialog.dismiss();
                    // A failed query shows "No network"; only an empty result shows the
                    // empty-favourites dialog.
                    if (e == null && list != null && !list.isEmpty()) {
                        // The workout list travels through ObjectPasser under "category_title"
                        // rather than in the intent, and the same key carries the screen title
                        // "Favorite" as an extra.
                        ObjectPasser.getInstance().put("category_title", list);
                        Intent intent = new Intent(WorkoutActivity.this, WorkoutCategoryListActivity.class);
                        intent.putExtra("category_title", "Favorite");
                        startActivity(intent);
                    } else if (e != null) {
                        showSnackBar("No network");
                    } else {
                        new AlertDialog.Builder(WorkoutActivity.this)
                                .setView(R.layout.dialog_empty_fav)
                                .setPositiveButton("Got it", null)
                                .show();
                    }
                }
            });

        }

        return super.onOptionsItemSelected(item);
    }
}
