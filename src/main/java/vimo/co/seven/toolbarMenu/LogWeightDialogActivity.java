/*
 * Lets the user log today's body weight on two number pickers, a whole part from 1 to 500 and a
 * tenths digit, shown in the unit chosen by the caller. onCreate reads that unit from the intent
 * and a possibly null weight record from the shared ObjectPasser store, then converts and splits
 * the record's weight to preset the pickers. save() rebuilds the weight from the pickers. It
 * overwrites the passed record when that record is dated today and creates a new WeightTracker
 * record otherwise. It hands the record back through ObjectPasser, updates the current Parse
 * user's weight, then sends a rounded copy to a paired watch.
 */
package vimo.co.seven.toolbarMenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;

import vimo.co.seven.MyApplication;
import vimo.co.seven.R;
import vimo.co.seven.Utils;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;

public class LogWeightDialogActivity extends AppCompatActivity {
    // for output
    public static final String OUTPUT_WEIGHT_OBJ = "parse weight object output";
    /**
     * Boolean result extra: true when save() created a new record, false when it overwrote today's
     * record.
     */
    public static final String OUTPUT_IS_ADD_NEW_WEIGHT = "add new weight";

    // for input
    public static final String INPUT_WEIGHT_OBJ = "parse weight object input";
    /**
     * Boolean intent extra; a missing extra counts as pounds.
     */
    public static final String INPUT_UNIT = "is lb";

    /**
     * Decides the conversion in onCreate, the unit string saved on the record and the unit flag
     * sent to the watch.
     */
    private boolean userPrefIsLb = true;
    private NumberPicker largerNumber;
    private NumberPicker smallerNumber;
    /**
     * Record passed in by the caller, or null; save() reuses it only when its date falls on the
     * current day.
     */
    private ParseObject weightToday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // do not show title
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_weight_dialog);
        setTitle("TODAY'S WEIGHT");
        Intent intent = getIntent();
        userPrefIsLb = intent.getBooleanExtra(INPUT_UNIT, true);
        TextView unitText = (TextView) findViewById(R.id.unit);
        largerNumber = (NumberPicker) findViewById(R.id.largerNumber);
        // Whole part ranges from 1 to 500; 150 is shown when no record was passed in.
        largerNumber.setMinValue(1);
        largerNumber.setMaxValue(500);
        largerNumber.setValue(150);
        smallerNumber = (NumberPicker) findViewById(R.id.smallerNumber);
        // Single tenths digit, 0 to 9.
        smallerNumber.setMinValue(0);
        smallerNumber.setMaxValue(9);
        smallerNumber.setValue(0);
        weightToday = (ParseObject) ObjectPasser.getInstance().get(INPUT_WEIGHT_OBJ);
        if (weightToday != null) {
            // The stored number is in the record's own unit, which is read on the next line.
            float weightUnitless = (float) weightToday.getDouble("weight");
            int larger, smaller;
            // Only the exact string "lbs" counts as pounds; any other value is treated as
            // kilograms.
            boolean weightStoredIsLb = weightToday.getString("unit").equals("lbs");
            if (weightStoredIsLb && userPrefIsLb){
                // Rounded to tenths before the split: 72.58 gives 72 and 6.
                larger = Math.round(weightUnitless * 10) / 10;
                smaller = Math.round(weightUnitless * 10) % 10;
                largerNumber.setValue(larger);
                smallerNumber.setValue(smaller);
            } else if (!weightStoredIsLb && userPrefIsLb){
                // Stored in kilograms but shown in pounds: converted first, then split into whole
                // part and tenths as in the first branch.
                weightUnitless = Utils.weightConvertKgToLb(weightUnitless);
                larger = Math.round(weightUnitless * 10) / 10;
                smaller = Math.round(weightUnitless * 10) % 10;
                largerNumber.setValue(larger);
                smallerNumber.setValue(smaller);
            } else if (weightStoredIsLb && !userPrefIsLb){
                // Stored in pounds but shown in kilograms: converted with Utils before splitting.
                weightUnitless = Utils.weightConvertLbToKg(weightUnitless);
                larger = Math.round(weightUnitless * 10) / 10;
                smaller = Math.round(weightUnitless * 10) % 10;
                largerNumber.setValue(larger);
                smallerNumber.setValue(smaller);
            } else {
                // Both stored and shown in kilograms, so the split is made without conversion.
                larger = Math.round(weightUnitless * 10) / 10;
                smaller = Math.round(weightUnitless * 10) % 10;
                largerNumber.setValue(larger);
                smallerNumber.setValue(smaller);
            }
        }
        unitText.setText(userPrefIsLb ? "lb" : "kg");
    }

    /**
     * Takes the tapped View so it can serve as a click handler; it finishes the screen after
     * saving.
     */
    public void save(View v){
        FlurryAgent.logEvent("log weight save_button_clicked");
        // Clearing focus makes the pickers take any value still being typed, so getValue below
        // returns it.
        largerNumber.clearFocus();
        smallerNumber.clearFocus();
        // The float divisor avoids integer division: whole part 72 and tenths 6 give 72.6, not 72.
        float totalWeightUnitless = largerNumber.getValue() + (smallerNumber.getValue() / (float) 10);
        ParseObject newWeight;
        Intent returnIntent = new Intent();
        // An existing record dated today is overwritten rather than duplicated; a record from
        // another day, or none, leads to a new record.
        if (weightToday != null && Utils.compareDays(weightToday.getDate("date"), new Date()) == 0){ // check if today's weight is already logged
            newWeight = weightToday;
            newWeight.put("user", ParseUser.getCurrentUser());
            newWeight.put("weight", totalWeightUnitless);
            newWeight.put("unit", userPrefIsLb ? "lbs" : "kgs");
            // The date is reset to now even when an existing record is reused.
            newWeight.put("date", Calendar.getInstance().getTime());
            // saveEventually queues the save so that it completes when the network allows.
            newWeight.saveEventually();
            returnIntent.putExtra(OUTPUT_IS_ADD_NEW_WEIGHT, false);
            // The caller reads the record from ObjectPasser, since the result intent carries only
            // the boolean flag.
            ObjectPasser.getInstance().put(OUTPUT_WEIGHT_OBJ, weightToday);
        } else {
            newWeight = new ParseObject("WeightTracker");
            newWeight.put("user", ParseUser.getCurrentUser());
            newWeight.put("weight", totalWeightUnitless);
            newWeight.put("unit", userPrefIsLb ? "lbs" : "kgs");
            newWeight.put("date", Calendar.getInstance().getTime());
            newWeight.saveEventually();
            returnIntent.putExtra(OUTPUT_IS_ADD_NEW_WEIGHT, true);
            ObjectPasser.getInstance().put(OUTPUT_WEIGHT_OBJ, newWeight);
        }
        // The user's old "weight" field is dropped; the profile keeps weight only in kilograms
        // under "weightKg", plus a unit system name.
        ParseUser.getCurrentUser().remove("weight");
        if (userPrefIsLb){
            // Pounds are converted with 0.453592 kg per pound: 150.0 lb becomes about 68.04 kg.
            ParseUser.getCurrentUser().put("weightKg", 0.453592f * totalWeightUnitless);
            ParseUser.getCurrentUser().put("unit", "Imperial");
        } else {
            ParseUser.getCurrentUser().put("weightKg", totalWeightUnitless);
            ParseUser.getCurrentUser().put("unit", "Metric");
        }
        ParseUser.getCurrentUser().saveEventually();
        setResult(RESULT_OK, returnIntent);
        // finish() does not stop this method, so the watch update below still runs after the
        // result is set.
        finish();
        // The watch receives a whole number: 72.6 is rounded to 73.
        sendWeightAndUnitToWatch(Math.round(totalWeightUnitless), userPrefIsLb);
    }

    /**
     * Sends the weight only when the Google API client is connected, at least one node is known
     * and the watch app is marked installed; otherwise it only logs.
     */
    public void sendWeightAndUnitToWatch(int userBodyWeightUnitless, boolean isLb) {
        if (MyApplication.mGoogleApiClient.isConnected()) {
            if (MyApplication.mNodes.size() == 0) {
                Log.e("sendToWatch", "Please connect your Android Wear Watch to use Freestyle Mode");
            } else if (!MyApplication.mWatchAppInstalled) {
                Log.e("sendToWatch", "Watch App installing, please wait for Android Wear to complete.");
            } else {
                // The weight and unit travel as a data item at path "/sendweight" under the keys
                // "prefWeight" and "user_body_weight_default_unit_lb".
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/sendweight");
                putDataMapRequest.getDataMap()
                        .putInt("prefWeight", userBodyWeightUnitless);
                putDataMapRequest.getDataMap()
                        .putBoolean("user_body_weight_default_unit_lb", isLb);
                PutDataRequest request = putDataMapRequest.asPutDataRequest();
                PendingResult<DataApi.DataItemResult> pendingResult =
                        Wearable.DataApi.putDataItem(MyApplication.mGoogleApiClient,
                                request);
                // The callback only logs a failure status; success is silent and nothing is
                // retried.
                pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if (!dataItemResult.getStatus()
                                .isSuccess()) {
                            Log.e("sendToWatch", "ERROR: failed to putDataItem, status code: "
                                    + dataItemResult.getStatus()
                                    .getStatusCode());
                        }
                    }
                });
            }
        } else {
            Log.e("sendToWatch", "google api not connected, retrying...");
            // This only starts a connection; the weight passed to this call is not kept for
            // sending later.
            MyApplication.mGoogleApiClient.connect();
        }
    }
}
