/*
 * Wires the workouts home screen: four cards and buttons each either start an activity or push a
 * request to a paired watch over the Wearable data layer. Freestyle mode goes through
 * onVimoClicked, which sends users without the "tutorial_finished" preference to the tutorial, and
 * then through the static doVimoMode. doVimoMode reads the shared client, node list and install
 * flag held in MyApplication and writes the start request only when all three checks pass. Results
 * of data-item writes are only logged and never shown to the user.
 */
package vimo.co.seven.toolbarMenu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import vimo.co.seven.MyApplication;
import vimo.co.seven.R;
import vimo.co.seven.Utils;
import vimo.co.seven.customWorkout.CustomWorkoutActivity;
import vimo.co.seven.tutorial.TutorialVideoActivity;

public class TrackerMainActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tracker);
        init(R.id.nav_workouts);

        final CardView buttonCustomWorkout = (CardView)findViewById(R.id.custom_workout_card);
        final CardView buttonVimoMode = (CardView)findViewById(R.id.card_view_vimo);
        final Button buttonTutorial = (Button)findViewById(R.id.buttonTutorial);
        final Button buttonExercise = (Button)findViewById(R.id.buttonManageExercise);

        buttonCustomWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog listener receives the tapped index: 0 opens the workout editor, and
                // any other index (here only 1) sends the watch request.
                final CharSequence[] items = { "Create/Edit Workout", "Open on Watch" };
                new AlertDialog.Builder(TrackerMainActivity.this)
                        .setTitle("Custom Workout")
                        .setIcon(R.drawable.ic_fitness_center_black_24px)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                if(item == 0) {
                                    FlurryAgent.logEvent("navigation_view_click_custom_workout");
                                    Intent intent = new Intent(TrackerMainActivity.this, CustomWorkoutActivity.class);
                                    TrackerMainActivity.this.startActivity(intent);
                                } else {
                                    // The request carries only a timestamp under "uselesss". A
                                    // fresh value on each tap gives the item new content, since
                                    // the data layer reports only items whose content changed.
                                    PutDataMapRequest putDataMapReq = PutDataMapRequest.create("/custom_workout_open_sync");
                                    DataMap map = putDataMapReq.getDataMap();
                                    String currentDateString = Utils.getCurrentDateStringDetail();
                                    map.putString("uselesss", currentDateString);
                                    PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                                    PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(MyApplication.mGoogleApiClient, putDataReq);
                                }
                            }
                        }).show();
            }
        });

        buttonVimoMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Home_FreestyleMode");
                // The event is logged before the tutorial check, so it counts taps even when the
                // tutorial opens instead of freestyle mode.
                onVimoClicked(view);
            }
        });

        buttonTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("Home_Open_Tutorial");
                Intent intent = new Intent(TrackerMainActivity.this, TutorialVideoActivity.class);
                TrackerMainActivity.this.startActivity(intent);
            }
        });

        buttonExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TrackerMainActivity.this, TrackerExerciseActivity.class);
                TrackerMainActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Routes to the tutorial until it has been finished once; after that every tap starts
     * freestyle mode on the watch.
     */
    public void onVimoClicked(View view) {
        if (!isTutorialDone()) {
            Intent intent = new Intent(TrackerMainActivity.this, TutorialVideoActivity.class);
            TrackerMainActivity.this.startActivity(intent);
        } else {
            doVimoMode(this);
        }
    }

    /**
     * Static and taking a Context, so it needs no activity instance. The checks run in order and
     * the first failing one shows its toast and sends nothing; for example, a connected client
     * with an empty node list shows the "connect your watch" toast without reaching the install
     * check.
     */
    public static void doVimoMode(Context context) {
        // check if watch connected
        if (!MyApplication.mGoogleApiClient.isConnected()) {
            // Starts a connection attempt without waiting for it, so this tap still sends nothing
            // and the user must tap again once connected.
            MyApplication.mGoogleApiClient.connect();
            Toast.makeText(context, "Please install Android Wear and connect to a watch", Toast.LENGTH_LONG).show();
        } else if (MyApplication.mNodes.size() == 0) {
            Toast.makeText(context, "Please connect your Android Wear Watch to use Freestyle Mode", Toast.LENGTH_LONG).show();
        } else if (!MyApplication.mWatchAppInstalled) {
            Toast.makeText(context, "Watch App installing, please wait for Android Wear to complete.", Toast.LENGTH_LONG).show();
        } else {
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/startvimomode");
            // The weight goes as a unitless number with a separate lb flag, so the watch receives
            // the value and its unit as two fields.
            putDataMapRequest.getDataMap().putInt("prefWeight", Utils.getUserBodyWeightUnitless());
            putDataMapRequest.getDataMap().putBoolean("user_body_weight_default_unit_lb", Utils.getUserBodyWeightIsLb());
            // (int)(Math.random() * 10000) yields 0 to 9999, so back-to-back starts usually differ
            // in content and are reported as new data; two equal draws in a row would send
            // identical items.
            putDataMapRequest.getDataMap().putInt("random", (int) (Math.random() * 10000));

            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            PendingResult<DataApi.DataItemResult> pendingResult =
                    Wearable.DataApi.putDataItem(MyApplication.mGoogleApiClient, request);
            // The callback only logs failures. The toast below runs before any result arrives, so
            // it shows whatever the outcome.
            pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(final DataApi.DataItemResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e("HomeActivity", "ERROR: failed to putDataItem, status code: "
                                + result.getStatus().getStatusCode());
                    }
                }
            });

            Toast.makeText(context, "Starting Freestyle Mode on Watch... It automatically identifies and tracks exercises.", Toast.LENGTH_LONG).show();
        }
    }


    private boolean isTutorialDone() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TrackerMainActivity.this);
        // An absent key reads as false, so a fresh install always sees the tutorial first.
        return sharedPreferences.getBoolean("tutorial_finished", false);
    }

}
