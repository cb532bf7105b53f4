package vimo.co.seven.toolbarMenu.setting;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;

import vimo.co.seven.MyApplication;
import vimo.co.seven.R;

/**
 * Settings screen that connects or disconnects Google Fit through the client held by
 * MyApplication. The stored "googleFitEnabled" preference, not the live client state, decides
 * which action a click takes.
 */
public class EditSettingGoogleFitActivity extends FragmentActivity {

    // Layout elements related to Google Fit connection
    private TextView mGooglefitText;
    private Button mGooglefitButton;

    // Track whether an authorization activity is stacking over the current activity, i.e. when
    // a known auth error is being resolved, such as showing the account chooser or presenting a
    // consent dialog. This avoids common duplications as might happen on screen rotations, etc.
    private static final String AUTH_PENDING = "auth_state_pending";
    private boolean authInProgress = false;

    private static final String TAG = "SettingsActivity";
    private static final int REQUEST_OAUTH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_googlefit);

        setTitle("Google Fit");

        // Google Fit views that will need to be set visible/invisible or changed when the
        // user connects/disconnects from Google Fit
        mGooglefitButton = (Button) findViewById(R.id.googleFitButton);
        mGooglefitText = (TextView) findViewById(R.id.googleFitText);

        // Get any previous FitActivity state

        boolean googlefitState = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("googleFitEnabled", false);

        // The initial button and text come from the stored preference, so they can differ from
        // whether the client is actually connected.
        updateUIBasedOnConnection(googlefitState);

        if (savedInstanceState != null) {
            // Restoring the flag stops a recreated activity, for example after rotation, from
            // launching a second resolution while the first is still showing.
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(AUTH_PENDING, authInProgress);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connect listeners hold this screen, so they leave the application with it.
        ((MyApplication)getApplication()).mGoogleFitCallback = null;
        ((MyApplication)getApplication()).mGoolgeFitFailedListener = null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OAUTH) {
            // Cleared for every result code, so a cancelled consent dialog lets the next
            // connection failure start a new resolution.
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                GoogleApiClient gClient = ( (MyApplication)getApplication()).mGoogleFitClient;
                if (!gClient.isConnecting() && !gClient.isConnected()) {
                    gClient.connect();
                }
            }
        }
    }

    public void onGoogleFitClicked(View view) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean googlefitState = pref.getBoolean("googleFitEnabled", false);
        // Branching on the preference means a client that is connected but has the flag false is
        // treated as disconnected.
        if (googlefitState) {       // if connected to Google Fit, disconnect
            // revoke access
            try {
                PendingResult<Status> pendingResult =
                    Fitness.ConfigApi.disableFit(((MyApplication)getApplication()).mGoogleFitClient);
                pendingResult.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status st) {
                        Log.d(TAG, "st " + st);
                        if (st.getStatusCode() != CommonStatusCodes.SUCCESS) {
                            Toast.makeText(getApplicationContext(),
                                    "Failed to disconnect. Error code: " + st.getStatusCode(), Toast.LENGTH_LONG).show();
                        }
                        // disconnected only once the disable call is done, so it is not cancelled
                        ((MyApplication)getApplication()).mGoogleFitClient.disconnect();
                    }
                });

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Exception when disconnecting : " + e,
                                Toast.LENGTH_LONG).show();
                ((MyApplication)getApplication()).mGoogleFitClient.disconnect();
            }

            // The preference and UI are reset right away, without waiting for the disableFit
            // result. A failed disable only shows a toast and leaves the preference false.
            pref.edit().putBoolean("googleFitEnabled", false).commit();
            if (mGooglefitButton != null) {
                mGooglefitButton.setText(R.string.pref_googlefit_connect);
                mGooglefitText.setText(R.string.pref_googlefit_connect_text);
            }

        } else {        // Otherwise, connect to Google Fit

            ((MyApplication)getApplication()).mGoogleFitCallback = new MyApplication.GoogleFitCallback() {
                @Override
                public void onConnected(boolean connected) {
                    updateUIBasedOnConnection(connected);
                }
            };

            ((MyApplication)getApplication()).mGoolgeFitFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    Log.i(TAG, "Connection failed. Cause: " + result.toString());
                    if (!result.hasResolution()) {
                        // Show the localized error dialog
                        try {
                            // Request code 0 is used here. onActivityResult only handles
                            // REQUEST_OAUTH, so nothing reacts when this dialog returns.
                            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
                                    EditSettingGoogleFitActivity.this, 0).show();
                        } catch (Exception e) {
                            Log.d(TAG, "Google Fit connection failed");
                        }

                        return;
                    }
                    // The failure has a resolution. Resolve it.
                    // Called typically when the app is not yet authorized, and an
                    // authorization dialog is displayed to the user.
                    if (!authInProgress) {
                        // The authInProgress guard ignores repeated failure callbacks while a
                        // resolution activity is already on top.
                        try {
                            Log.i(TAG, "Attempting to resolve failed connection");
                            authInProgress = true;
                            result.startResolutionForResult(EditSettingGoogleFitActivity.this, REQUEST_OAUTH);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG,
                                    "Exception while starting resolution activity", e);
                        }
                    }
                }
            };

            ((MyApplication)getApplication()).mGoogleFitClient.connect();
        }

    }

    /**
     * Update UI when GoogleFit gets connected and when is disconnected
     */
    private void updateUIBasedOnConnection(boolean connected) {
        // Precondition: the view fields must already be set by the findViewById calls in onCreate.
        if (connected) {
            mGooglefitButton.setText(R.string.pref_googlefit_disconnect);
            mGooglefitText.setText(R.string.pref_googlefit_disconnect_text);
        } else {
            mGooglefitButton.setText(R.string.pref_googlefit_connect);
            mGooglefitText.setText(R.string.pref_googlefit_connect_text);
        }
    }

}
