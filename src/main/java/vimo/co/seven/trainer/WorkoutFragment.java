/*
 * Shows the trainer workout list: a RecyclerView with a banner carousel and workouts grouped by
 * category, with categories ordered by the categoryOrder list from Parse config. Loading starts in
 * onCreateView through reload, which fetches config first when none is stored, then issues the
 * banner and category queries side by side. Each query callback stores its result in a field and
 * calls loadFinishedAndDisplayView, which swaps in a new adapter once both results are present.
 * Failures switch to a tap-to-retry no-network view, and messages go to the hosting activity
 * through OnFragmentInteractionListener.
 */
package vimo.co.seven.trainer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import vimo.co.seven.ParseErrorHandler;
import vimo.co.seven.R;
import vimo.co.seven.trainer.Banner.BannerItem;

public class WorkoutFragment extends Fragment {

    private static final String TAG = "WorkoutFragment";

    private RecyclerView mRecyclerView;
    private WorkoutRecyclerAdapter adapter;

    private OnFragmentInteractionListener mListener;
    private List<BannerItem> bannerItemList;
    /**
     * Category name mapped to the workouts that list it; null until the category query succeeds.
     */
    private ConcurrentHashMap<String, List<ParseObject>> multiMap;
    /**
     * Category names from config, used by the adapter to order sections; null until config has
     * been loaded.
     */
    private List<String> order;
    private ProgressBar progressBar;
    private FrameLayout noNetworkView;

    /**
     * Set once the adapter has been rebuilt with loaded data; reset for each new view so a
     * recreated view gets filled again.
     */
    private boolean viewRendered = false;

    public WorkoutFragment() {
        // Required empty public constructor
    }

    public interface OnFragmentInteractionListener {
        public void showSnackBar(String text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_workout, container, false);
        viewRendered = false;
        noNetworkView = (FrameLayout) v.findViewById(R.id.noNetworkView);
        // Tapping the no-network view retries the whole load.
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        mRecyclerView = (RecyclerView) v.findViewById(R.id.detailRecyclerView);
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // The lists may still be null here; this adapter only occupies the RecyclerView until
        // loadFinishedAndDisplayView replaces it.
        adapter = new WorkoutRecyclerAdapter(bannerItemList, multiMap, order, (AppCompatActivity) getActivity());
        mRecyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        reload();
        return v;
    }

    private void reload() {
        // getCurrentConfig reads the locally stored config, so a null order means no stored config
        // supplies the list yet.
        order = ParseConfig.getCurrentConfig().getList("categoryOrder");
        if (order == null) {
            Log.d(TAG, "reload: first time loading config");
            //first time loading
            loadConfig(true);
        } else {
            Log.d(TAG, "reload: config already loaded");
            // With config already stored, both lists load cache-first while config is refreshed in
            // the background; a refresh failure then only shows a snackbar instead of replacing
            // the list.
            loadBanner(false);
            loadCategory(false);
            loadConfig(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes whichever adapter is currently attached when the fragment starts again.
        adapter.notifyDataSetChanged();
    }


    /**
     * doUpdateView chooses what follows: true loads banner and categories once config arrives and
     * shows the no-network view on failure; false only updates order and reports a failure by
     * snackbar, leaving the current view in place.
     */
    private void loadConfig(final boolean doUpdateView) {
        Log.d(TAG, "Getting the latest config...");
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if (e == null) {
                    order = (ArrayList<String>) config.get("categoryOrder");
                    if (doUpdateView) {
                        loadBanner(true);
                        loadCategory(true);
                    }
                } else {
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
            // Per-callback flag: with CACHE_THEN_NETWORK this callback can run twice, and only the
            // first delivery, cached or network, is used; later ones are just logged.
            private boolean bAlreadyLoadTopBanner = false;

            public void done(List<ParseObject> avQueryObjectList,
                             ParseException e) {
                if (bAlreadyLoadTopBanner == false) {
                    bAlreadyLoadTopBanner = true;
                    if (e == null) {
                        Log.d(TAG, "banner loaded");
                        bannerItemList = new ArrayList<BannerItem>();
                        for (ParseObject object : avQueryObjectList) {
                            bannerItemList.add(new BannerItem(object));
                        }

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

            private boolean bAlreadyLoadCategory = false;

            public void done(List<ParseObject> objects,
                             ParseException e) {

                if (bAlreadyLoadCategory == false) {
                    bAlreadyLoadCategory = true;
                    if (e == null) {
                        Log.d(TAG, "category loaded");
                        // Builds a fresh map; a workout whose categories are [a, b] is added to
                        // both the a list and the b list, and each list keeps the query's
                        // ascending order.
                        multiMap = new ConcurrentHashMap<String, List<ParseObject>>();

                        for (ParseObject object : objects) {

                            List<String> objectCategory = object.getList("categories");
                            for (String type : objectCategory) {

                                if (!multiMap.containsKey(type)) {
                                    List<ParseObject> newList = new ArrayList<ParseObject>();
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
     * isAdded guards against callbacks that arrive after the fragment has left its activity, when
     * its views should not be changed.
     */
    private void showNoNetwork() {
        if (isAdded()) {
            noNetworkView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            showSnackBar("No network");
        }
    }

    /**
     * Called by both query callbacks; the first to finish finds the other list still null and does
     * nothing, and the second builds the real adapter. viewRendered keeps this to once per view,
     * so a later delivery or a retry cannot rebuild it.
     */
    private void loadFinishedAndDisplayView() {
        if (bannerItemList != null && multiMap != null && viewRendered == false) {
            viewRendered = true;
            Log.d(TAG, "loadFinishedAndDisplayView: load finish");
            adapter = new WorkoutRecyclerAdapter(bannerItemList, multiMap, order, (AppCompatActivity)getActivity());
            mRecyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            noNetworkView.setVisibility(View.GONE);
        }
    }

    /**
     * mListener is null before attach and after detach, so messages sent then are dropped.
     */
    private void showSnackBar(String text) {
        if (mListener != null) {
            mListener.showSnackBar(text);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException naming the context.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_main_top_trainer, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
