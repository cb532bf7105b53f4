/*
 * Shows one workout's detail screen: a header image whose colours tint the toolbar and start
 * button, the workout's exercise list, and a start button that downloads each exercise's media
 * before opening the video workout. The workout arrives through ObjectPasser, put there by
 * navigate. onCreate reads it, and addListView bulk-fetches the exercises from Parse and then
 * enables the button. The button's handler downloads four files per exercise and counts them in a
 * progress dialog until onLoadingFinished hands the list on. Billing setup runs alongside, and its
 * inventory query writes the subscription flags in SubscriptionUtils that the button reads; on
 * each resume a watch counter in shared preferences decides whether to ask for a rating.
 */
package vimo.co.seven.trainer.WorkoutDetail;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import vimo.co.seven.R;
import vimo.co.seven.Utils;
import vimo.co.seven.trainer.ParseUtils;
import vimo.co.seven.trainer.WorkoutDetail.video.VideoTabActivity;
import vimo.co.seven.trainer.subscription.SubscriptionActivity;
import vimo.co.seven.trainer.subscription.SubscriptionUtils;
import vimo.co.seven.trainer.subscription.util.IabBroadcastReceiver;
import vimo.co.seven.trainer.subscription.util.IabHelper;
import vimo.co.seven.trainer.subscription.util.IabResult;
import vimo.co.seven.trainer.subscription.util.Inventory;
import vimo.co.seven.trainer.subscription.util.Purchase;

/**
 * Implements the broadcast listener so that purchase updates arriving while this screen lives
 * re-run the inventory query through receivedBroadcast.
 */
public class WorkoutDetailActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {

    private static final String TAG = "WorkoutDetailActivity";
    /**
     * Intent extra key for the header image URL; the same string is the shared-element transition
     * name, so navigate and onCreate must both use this constant for the image to animate between
     * screens.
     */
    private static final String EXTRA_IMAGE = "com.vimo.workoutdetail.extraImage";
    /**
     * ObjectPasser key under which navigate stores the WorkoutObject and onCreate reads it back;
     * the object travels in memory, not inside the intent.
     */
    private static final String EXTRA_OBJECT = "com.vimo.workoutdetail.description";

    /**
     * Exercises in the order the workout lists them; addListView builds the list before the Parse
     * fetch and fills in the ParseObjects when it returns. The start button stays disabled until
     * then, so its handler only runs once the fetch has succeeded.
     */
    private ArrayList<Exercise> exerciseArrayList;

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private FloatingActionButton fab;
    // The progress dialog of the files loading for the last tap on start.
    private ProgressDialog loadingDialog;

    // The helper object
    IabHelper mHelper;

    // Provides purchase notification while this app is running
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Holds the subscription SKU when the inventory shows an auto-renewing elite subscription, and
     * is empty otherwise.
     */
    String mEliteSubscriptionSku = "";


    /**
     * Opens the detail screen with a shared-element animation from transitionImage; with no
     * internet connection it does nothing, not even logging the event.
     */
    public static void navigate(AppCompatActivity activity, View transitionImage, WorkoutObject workoutObject) {
        if (Utils.isInternetConnected(activity)) {

            Map<String, String> articleParams = new HashMap<>();
            articleParams.put("name", workoutObject.getName());
            FlurryAgent.logEvent("Workout_Detail_Navigate", articleParams);

            Intent intent = new Intent(activity, WorkoutDetailActivity.class);
            intent.putExtra(EXTRA_IMAGE, workoutObject.getImageURL());
            // The workout must be stored before the activity starts, because onCreate reads it
            // back from the same singleton under the same key.
            ObjectPasser.getInstance().put(EXTRA_OBJECT, workoutObject);

            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(activity, transitionImage, EXTRA_IMAGE);

            ActivityCompat.startActivity(activity, intent, options.toBundle());
        }
    }

    /**
     * True only when the tap's progress dialog has counted all its downloads (one step per landed
     * file), so the workout starts once, after every file is saved, whatever order they land in.
     */
    private boolean checkIfAllVideosAudiosFinishedLoading(ProgressDialog dialog) {
        return dialog.getProgress() == dialog.getMax();
    }

    private String saveFile(byte[] bytes , String filename){
        try{
            FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
            fos.write(bytes);
            fos.close();

        } catch (Exception e){
            e.printStackTrace();
        }

        return getFilesDir().getAbsolutePath() + "/" + filename;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivityTransitions();
        setContentView(R.layout.activity_workout_detail);
        // Billing setup is asynchronous, so a tap on start reads the SubscriptionUtils flags as
        // they stand at that moment, whether or not this screen's inventory query has finished.
        setupSubscription();
        // Gives the header image the transition name navigate used, pairing it with the caller's
        // image.
        ViewCompat.setTransitionName(findViewById(R.id.image), EXTRA_IMAGE);
        // The enter transition waits for the header image colours; applyPalette resumes it after
        // Picasso loads the image, and a failed load resumes it at once.
        supportPostponeEnterTransition();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Reads the workout stored by navigate; when the passer holds nothing under the key, the
        // screen logs and closes at once.
        final WorkoutObject workoutObjectObject = (WorkoutObject) ObjectPasser.getInstance().get(EXTRA_OBJECT);
        if (workoutObjectObject == null) {
            Log.e(TAG, "onCreate: workout object is null!" );
            finish();
            return;
        }

        // Copied into finals so the download callbacks can capture them and pass them to
        // onLoadingFinished.
        final int round = workoutObjectObject.getSets();
        final String workoutObjectId = workoutObjectObject.getId();
        final String workoutObjName = workoutObjectObject.getName();

        String itemTitle = workoutObjectObject.getName();
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(itemTitle);
        // hook up the premium Image
        ImageView premiumImage = (ImageView) findViewById(R.id.premiumImage);
        premiumImage.setVisibility(workoutObjectObject.isPremium() ?  View.VISIBLE : View.GONE);

        final boolean isPremium = workoutObjectObject.isPremium();
        // hook up the fab
        fab = (FloatingActionButton) findViewById(R.id.fab);

        // The button starts disabled with an hourglass; addListView's success callback enables it
        // and swaps in the play icon.
        fab.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hourglass_empty_white_24px, getTheme()));
        fab.setEnabled(false);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                FlurryAgent.logEvent("video_workout_start_button");
                // A premium workout without a subscription opens the subscription screen and stops
                // here; subscribers are split in analytics by whether auto-renew is on.
                if (isPremium) { // premium workouts need a subscription
                    if (!SubscriptionUtils.mSubscribed) {
                        FlurryAgent.logEvent("user_not_subscribed");
                        Intent myIntent = new Intent(WorkoutDetailActivity.this, SubscriptionActivity.class);
                        WorkoutDetailActivity.this.startActivity(myIntent);
                        return;
                    }
                    else {
                        // mSubscribed can be true while mAutoRenewEnabled is false, because the
                        // inventory listener sets them from different checks; that case is logged
                        // as a free trial.
                        if (!SubscriptionUtils.mAutoRenewEnabled) {
                            FlurryAgent.logEvent("user_subscribed_as_free_trial");
                        }
                        else {
                            FlurryAgent.logEvent("user_subscribed_and_paying");
                        }
                    }
                } else {
                    FlurryAgent.logEvent("user_watch_free_content");
                }

                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("name", workoutObjectObject.getName());
                FlurryAgent.logEvent("Workout_Detail_Start", articleParams);

                // A tap while the files are still loading starts no second load.
                if (loadingDialog != null && loadingDialog.isShowing()) return;
                final ProgressDialog dialog = new ProgressDialog(WorkoutDetailActivity.this);
                // Kept in the field so the check above sees this dialog on the next tap.
                loadingDialog = dialog;
                dialog.setTitle("Loading...");
                dialog.setMessage("Please wait...");
                dialog.setProgress(0);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // With 5 exercises the bar runs from 0 to 20. The workout starts when the
                // progress reaches this maximum, one step per landed file.
                dialog.setMax(exerciseArrayList.size() * 4); // four files per exercise: loop video, audio, up-next, gif
                dialog.show();
                // Not cancelable, so the user can't close it while downloads run; it closes when
                // the last file lands or when any download fails.
                dialog.setCancelable(false);

                // Each exercise starts four independent background downloads. Every success adds
                // one to the dialog's progress, and whichever success reaches the maximum launches
                // the workout.
                for (final Exercise exercise : exerciseArrayList) {
                    // Downloads the exercise's loop video and saves it to a private file named by
                    // its kind plus the exercise's object id.
                    exercise.getParseObject().getParseFile("loopVideo1").getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            if (e == null) {
                                exercise.setVideoFilePath(saveFile(bytes , "video" + exercise.getParseObject().getObjectId()));

                                dialog.setProgress(dialog.getProgress() + 1);
                                // The last file to land, whichever of the four downloads it
                                // is, brings the progress to its maximum and starts the workout.
                                if (checkIfAllVideosAudiosFinishedLoading(dialog)) {
                                    dialog.dismiss();
                                    onLoadingFinished(round, workoutObjectId, workoutObjName);
                                }
                            } else {
                                // Progress only grows on success, so after any failure the maximum
                                // can't be reached and the workout doesn't start from this tap;
                                // because the dialog is dismissed, a new tap passes the guard
                                // above and starts a fresh load.
                                dialog.dismiss();
                                Snackbar.make(view, "Error loading video...", Snackbar.LENGTH_SHORT)
                                        .setAction("Action", null).show();
                            }
                        }
                    });

                    // loading for sound
                    exercise.getParseObject().getParseFile("audio1").getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            if (e == null) {
                                // Same steps as the video: save the file, count one step, and
                                // start the workout if this was the last file.
                                exercise.setAudioFilePath(saveFile(bytes , "audio" + exercise.getParseObject().getObjectId()));
                                dialog.setProgress(dialog.getProgress() + 1);
                                if (checkIfAllVideosAudiosFinishedLoading(dialog)) {
                                    dialog.dismiss();
                                    onLoadingFinished(round, workoutObjectId, workoutObjName);
                                }
                            } else {
                                dialog.dismiss();
                                Snackbar.make(view, "Error loading audio...", Snackbar.LENGTH_SHORT)
                                        .setAction("Action", null).show();

                            }
                        }
                    });

                    // loading for Up-Next
                    exercise.getParseObject().getParseFile("upnext1").getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            if (e == null) {
                                // The up-next clip is saved and counted the same way, and its
                                // failure is reported as a sound-file error.
                                exercise.setUpnextFilePath(saveFile(bytes , "upnext" + exercise.getParseObject().getObjectId()));
                                dialog.setProgress(dialog.getProgress() + 1);
                                if (checkIfAllVideosAudiosFinishedLoading(dialog)) {
                                    dialog.dismiss();
                                    onLoadingFinished(round, workoutObjectId, workoutObjName);
                                }
                            } else {
                                dialog.dismiss();
                                Snackbar.make(view, "Error loading sound files...", Snackbar.LENGTH_SHORT)
                                        .setAction("Action", null).show();

                            }
                        }
                    });


                    // loading for gif
                    exercise.getParseObject().getParseFile("gif1").getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                            if (e == null) {
                                // Unlike the other three, the gif stays in memory on the exercise
                                // instead of going to a file, but it still counts as one of the
                                // four steps.
                                exercise.setGif(bytes);
                                dialog.setProgress(dialog.getProgress() + 1);
                                if (checkIfAllVideosAudiosFinishedLoading(dialog)) {
                                    dialog.dismiss();
                                    onLoadingFinished(round, workoutObjectId, workoutObjName);
                                }
                            } else {
                                dialog.dismiss();
                                Snackbar.make(view, "Error loading gif files...", Snackbar.LENGTH_SHORT)
                                        .setAction("Action", null).show();
                            }
                        }
                    });
                }
            }
        });

        final ImageView image = (ImageView) findViewById(R.id.image);

        // Loads the header from the URL passed in the intent, showing the app logo while loading
        // and when the load fails.
        Picasso.with(this)
                .load(getIntent().getStringExtra(EXTRA_IMAGE))
                .placeholder(R.drawable.home_logo)      // optional
                .error(R.drawable.home_logo)         // optional
                .into(image, new com.squareup.picasso.Callback() {

                    @Override
                    public void onSuccess() {
                        // The loaded drawable is read back as a bitmap so Palette can derive
                        // colours from it in the background; applyPalette runs when they are
                        // ready.
                        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {

                            @Override
                            public void onGenerated(Palette palette) {
                                applyPalette(palette);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // With no image there is no palette to wait for.
                        supportStartPostponedEnterTransition();
                    }
                });


        // Starts the bulk exercise fetch; the list is rebuilt from the workout each time onCreate
        // runs.
        addListView(workoutObjectObject);
    }


    /*
    * Starts the video workout
    * */
    private void onLoadingFinished(int round, String workoutObjectId, String workoutObjName){
        // Passes the round count, workout id and name as extras, and hands over the exercise list,
        // which now holds file paths and gif bytes, through ObjectPasser under its own key.
        Intent intent = new Intent(WorkoutDetailActivity.this , VideoTabActivity.class);
        intent.putExtra("number of rounds" , round);
        intent.putExtra("workout poid" , workoutObjectId);
        intent.putExtra("workout name" , workoutObjName);
        ObjectPasser.getInstance().put("singlepasskey" , exerciseArrayList);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, just as back does.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initActivityTransitions() {
        // Window transitions exist only from Lollipop on; older versions open the screen without
        // the slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide transition = new Slide();
            // Keeps the status bar background out of the slide so it stays in place while the
            // content moves.
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setReturnTransition(transition);
        }
    }

    /**
     * Tints the collapsed toolbar with the image's muted colour and the status bar with its dark
     * muted colour, falling back to the theme's primary colours when the palette lacks such a
     * swatch. It then resumes the enter transition postponed in onCreate.
     */
    private void applyPalette(Palette palette) {
        int primaryDark = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        int primary = ContextCompat.getColor(this, R.color.colorPrimary);
        collapsingToolbarLayout.setContentScrimColor(palette.getMutedColor(primary));
        collapsingToolbarLayout.setStatusBarScrimColor(palette.getDarkMutedColor(primaryDark));
        updateBackground((FloatingActionButton) findViewById(R.id.fab), palette);
        supportStartPostponedEnterTransition();
    }

    /**
     * Gives the start button a light vibrant ripple, white when the palette has none, and a
     * vibrant background tint, the theme's dark primary when absent.
     */
    private void updateBackground(FloatingActionButton fab, Palette palette) {
        int lightVibrantColor = palette.getLightVibrantColor(ContextCompat.getColor(this, android.R.color.white));
        int vibrantColor = palette.getVibrantColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        fab.setRippleColor(lightVibrantColor);
        fab.setBackgroundTintList(ColorStateList.valueOf(vibrantColor));

    }

    /**
     * Builds the exercise list from the workout's JSON arrays, then fetches every exercise from
     * Parse in one call and attaches each result to its entry by object id. Index i of the
     * exercise, count and rest-time lists describes the same exercise, so those lists must line
     * up. Alt names may be shorter: with three exercises and two alt names, the third exercise
     * gets a null alt name.
     */
    private void addListView(final WorkoutObject workoutObject) {
        // first read all the ids, then make a bulk call to Parse to get the exercises back bulk, then recreate them in order

        // get the stuff from the object
        JSONArray exercises = workoutObject.getExercises();
        final JSONArray exerciseCounts = workoutObject.getExercisesCount();
        final List<Integer> restTimeList = workoutObject.getRestTime();
        final List<String> altNameList = workoutObject.getAltNames();

        // The ids keep the workout's order; the order of the bulk result doesn't matter, because
        // entries are matched by id below.
        String[] ids = new String[exercises.length()];
        exerciseArrayList = new ArrayList<>();

        // read in all the exercise ids so we can bulk load them all
        for (int i = 0; i < exercises.length(); i++) {
            try {
                String id = exercises.getJSONObject(i).getString("objectId");
                ids[i] = id;
                exerciseArrayList.add(new Exercise(
                        id,
                        exerciseCounts.getJSONObject(i).getInt("num"),
                        exerciseCounts.getJSONObject(i).getString("type"),
                        restTimeList.get(i),
                        i < altNameList.size() ? altNameList.get(i) : null)
                );


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // bulk load from Parse
        ParseUtils.getExercises(ids, new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // hide the spinner right now
                    FrameLayout container = (FrameLayout) findViewById(R.id.progressBarContainer);
                    container.setVisibility(View.GONE);

                    // go through the exercises, put in the ParseObjects
                    for (Exercise exercise : exerciseArrayList) {
                        String id = exercise.getId();
                        for (ParseObject object : objects) {
                            if (object.getObjectId().equals(id)) {
                                exercise.setParseObject(object);
                                break;
                            }
                        }
                    }

                    // enable the fab
                    fab.setEnabled(true);
                    fab.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_arrow_24dp, getTheme()));

                    // now set up the adapter
                    DetailAdapter adapter = new DetailAdapter(WorkoutDetailActivity.this, exerciseArrayList, workoutObject);

                    RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.detailRecyclerView);
                    mRecyclerView.setHasFixedSize(false);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(WorkoutDetailActivity.this));
                    mRecyclerView.setAdapter(adapter);
                    mRecyclerView.setVisibility(View.VISIBLE);

                } else {
                    // there was an error of some kind, probably a network issue
                    // hide the progress bar
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    // On failure the start button stays disabled with the hourglass, so no
                    // download can begin without the exercises.
                    progressBar.setVisibility(View.GONE);

                    // show the no network view
                    ImageView noNetworkImage = (ImageView) findViewById(R.id.noNetworkView);
                    noNetworkImage.setVisibility(View.VISIBLE);

                    // show a snackbar
                    Snackbar.make(fab, "Error loading exercises...", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                }
            }
        });
    }

    /* setup the functions used for tracking in app purchases via Google billing */
    private void setupSubscription() {
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // debug logging stays off
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // When setup fails, no receiver is registered and no inventory is read, so the
                // SubscriptionUtils flags keep whatever values they already had.
                if (!result.isSuccess()) {
                    // there was a problem setting up billing
                    SubscriptionUtils.complain("Problem setting up in-app billing: " + result, WorkoutDetailActivity.this);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                // The receiver is registered after IabHelper is set up, but before the first inventory query.
                mBroadcastReceiver = new IabBroadcastReceiver(WorkoutDetailActivity.this);
                // Listens for the billing service's purchase-update broadcast, which leads to
                // receivedBroadcast and a fresh inventory query.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        // The receiver exists only after a successful setup, and onDestroy unregisters it before
        // disposing the helper, so mHelper is set up whenever this runs.
        mHelper.queryInventoryAsync(mGotInventoryListener);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            /*
             * Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().
             */

            // Do we have the elite subscription?
            Purchase eliteSubscription = inventory.getPurchase("elite_subscription");
            // Auto-renew and subscribed are decided separately. Example: an owned subscription
            // that isn't renewing but whose payload verifies gives an empty SKU, auto-renew false
            // and subscribed true.
            if (eliteSubscription != null && eliteSubscription.isAutoRenewing()) {
                mEliteSubscriptionSku = "elite_subscription";
                SubscriptionUtils.mAutoRenewEnabled = true;
            } else {
                mEliteSubscriptionSku = "";
                SubscriptionUtils.mAutoRenewEnabled = false;
            }

            SubscriptionUtils.mSubscribed = (eliteSubscription != null && SubscriptionUtils.verifyDeveloperPayload(eliteSubscription));
            Log.d(TAG, "User " + (SubscriptionUtils.mSubscribed ? "HAS" : "DOES NOT HAVE") + " subscription.");


            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // very important:
        if (mBroadcastReceiver != null) {
            // The receiver is unregistered first so that no purchase broadcast can reach
            // receivedBroadcast after the helper is disposed; the null check covers a setup that
            // failed before registering.
            unregisterReceiver(mBroadcastReceiver);
        }

        // very important:
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            // Nulling the field lets pending setup and inventory callbacks see the disposal and
            // return early.
            mHelper = null;
        }

    }

    /** get and set of the variables in the shared preferences **/
    @Nullable
    public static int getVideoWatchTimes(Context context) {
        // Reads the watch counter from the default shared preferences, 0 when it was never
        // written.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt("WATCH_VIDEO_TIMES", 0);
    }

    public static void setVideoWatchTimes(Context context, int num) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply writes to disk asynchronously, but reads through the same preferences see the new
        // value at once, which the negative button's read-then-write relies on.
        sharedPreferences.edit().putInt("WATCH_VIDEO_TIMES", num).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the prompt can appear when returning from another screen as
        // well as on first display.
        showRateDialog();
    }

    private void showRateDialog() {
        int num = getVideoWatchTimes(this);
        Log.d(TAG, "showRateDialog: num = " + num);

        // Prompts only at counts 3, 6 and 10, and each button rewrites the counter, so the same
        // count doesn't prompt again on the next resume. Example: at 3, choosing not right now
        // stores 4, so the next prompt waits until the counter reaches 6.
        if (num == 3 || num == 6 || num == 10) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCancelable(false)
                    .setTitle("Rate TrackMyFitness")
                    .setMessage("Did you know that rating the app burns 500 calories? .. Okay, not really. But it does help us keep bringing you new workouts!")
                    .setPositiveButton("Show some love", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // setVideoWatchTimes to 19, that will make this never show again
                            setVideoWatchTimes(WorkoutDetailActivity.this, 19);

                            // Tries the store app's market URI first and falls back to the store's
                            // web page when no app can handle it.
                            String appPackageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .setNegativeButton("not right now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setVideoWatchTimes(WorkoutDetailActivity.this, getVideoWatchTimes(WorkoutDetailActivity.this) + 1);
                        }
                    })
                    .setNeutralButton("I do not like this app", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            setVideoWatchTimes(WorkoutDetailActivity.this, 19);
                        }
                    });

            builder.show();
        }
    }

}
