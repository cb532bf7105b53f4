/*
 * Shows one banner as a page with three text lines and a background image, and turns a tap into
 * either a web link or a workout detail screen. newInstance stores the item as JSON in the
 * fragment arguments, onCreate reads it back, and onCreateView builds the view and picks the tap
 * action. For a workout banner, the tap fetches the workout from Parse by its object id. It then
 * hands the loaded object and the background image view to WorkoutDetailActivity.
 */
package vimo.co.seven.trainer.Banner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import vimo.co.seven.ParseErrorHandler;
import vimo.co.seven.R;
import vimo.co.seven.Utils;
import vimo.co.seven.toolbarMenu.WorkoutActivity;
import vimo.co.seven.trainer.WorkoutDetail.WorkoutDetailActivity;
import vimo.co.seven.trainer.WorkoutDetail.WorkoutObject;

public class PageFragment extends Fragment {

    private BannerItem mBannerItem;

    /**
     * Key under which the banner's JSON is kept in the argument bundle.
     */
    private static final String ARG_NAME = "banner object";

    /**
     * Keeping the item in the arguments rather than only in a field lets the framework rebuild the
     * fragment with its banner when it recreates it.
     */
    public static PageFragment newInstance(BannerItem banner) {
        PageFragment fragmentFirst = new PageFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString(ARG_NAME, gson.toJson(banner));
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Gson gson = new Gson();
            // Gson fills a new BannerItem from the JSON string without running its Parse
            // constructor.
            mBannerItem = gson.fromJson(getArguments().getString(ARG_NAME), BannerItem.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_topview_page, container, false);
        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(mBannerItem.getDisplayText());
        TextView title2 = (TextView) v.findViewById(R.id.title2);
        title2.setText(mBannerItem.getDisplaySecondary());
        TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
        subtitle.setText(mBannerItem.getSubtitle());
        final ImageView backgroundImage = (ImageView) v.findViewById(R.id.image);
        // The logo is shown while the image loads and also when loading fails.
        Picasso.with(getActivity()).load(mBannerItem.getImage()).placeholder(R.drawable.home_logo).error(R.drawable.home_logo).into(backgroundImage);
        final RelativeLayout bannerPage = (RelativeLayout) v.findViewById(R.id.bannerPage);
        // A url takes precedence: a banner with both a url and navType "workout" opens the link.
        // With neither, the page gets no click listener.
        if (mBannerItem.getUrl() != null) {
            bannerPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("banner url link");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(mBannerItem.getUrl()));
                    startActivity(i);
                }
            });
        } else if (mBannerItem.getNavType().equals("workout")) {
            bannerPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("banner workout");
                        // The host activity is cast to WorkoutActivity here and in the callback,
                        // so this click path needs that host.
                        if (isAdded()) {
                            if(!Utils.isInternetConnected(getActivity())) {
                                ((WorkoutActivity) getActivity()).showSnackBar("No network");
                            }
                            else {
                                // show progress while the workout loads
                                progressBar.setVisibility(View.VISIBLE);
                                ParseQuery<ParseObject> query = ParseQuery.getQuery("Workout");
                                // A cached copy of the workout is used when one exists; otherwise
                                // the query goes to the network.
                                query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
                                query.getInBackground(mBannerItem.getWorkoutPointer(), new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {
                                        // The fragment may have been detached while the query ran,
                                        // so getActivity is used only if it is still added.
                                        if (isAdded()) {
                                            progressBar.setVisibility(View.GONE);
                                            if (e == null) {
                                                // The background image view is passed as the shared
                                                // view for the transition into the detail screen.
                                                WorkoutDetailActivity.navigate((AppCompatActivity)getActivity(), backgroundImage, new WorkoutObject(object));
                                            } else {
                                                ((WorkoutActivity) getActivity()).showSnackBar("No network");
                                                ParseErrorHandler.handleParseError(e);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

            });
        }
        return v;
    }
}
