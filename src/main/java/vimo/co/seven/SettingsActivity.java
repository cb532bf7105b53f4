/*
 * Settings screen that hosts a preference fragment showing the user's age and a Google Fit button,
 * plus menu actions to go back or log out. Tapping the Google Fit control reads the
 * googleFitEnabled flag from default shared preferences. When the flag is set, it disables Fit on
 * the client held by the application object and disconnects. When it is not, it stores a
 * connection callback and a failure listener on that object and calls connect(). A failure that
 * has a resolution starts an authorization activity, and its result comes back to
 * onActivityResult, which reconnects.
 */
package vimo.co.seven;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;

import java.util.Calendar;

import vimo.co.seven.ui.DatePreference;

/**
 * A {@link PreferenceActivity} that presents the application settings and
 * lets the user connect or disconnect Google Fit.
 */
public class SettingsActivity extends PreferenceActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * The fragment now placed in the content area; its button fields stay null until its polling
     * runnable finds the views.
     */
    private OneFragment mFragment;

    @Override
    protected void onStart() {
        super.onStart();

        // The analytics session opens in onStart and closes in onStop, so it covers the period the
        // screen is visible.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connect listeners hold this screen, so they leave the application with it.
        ((MyApplication)getApplication()).mGoogleFitCallback = null;
        ((MyApplication)getApplication()).mGoolgeFitFailedListener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Load the settings from an XML resource
        mFragment = new OneFragment();
        // replace() swaps out any fragment already in the content area, so after recreation a new
        // OneFragment takes its place and mFragment refers to it.
        getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();

        if (savedInstanceState != null) {
            // Restoring the flag stops a new connection failure from launching a second resolution
            // while one started before recreation is still on screen.
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }
    }

    // Google Fit
    private static final String AUTH_PENDING = "auth_state_pending";
    /**
     * Request code shared by startResolutionForResult and onActivityResult; results with any other
     * code are ignored here.
     */
    private static final int REQUEST_OAUTH = 1;

    /**
     * Track whether an authorization activity is stacking over the current activity, i.e. when
     * a known auth error is being resolved, such as showing the account chooser or presenting a
     * consent dialog. This avoids common duplications as might happen on screen rotations, etc.
     */
    private boolean authInProgress = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OAUTH) {
            // Cleared for any result code, including cancellation, so a later connection failure
            // can start a new resolution.
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                GoogleApiClient fitClient = ((MyApplication)getApplication()).mGoogleFitClient;
                if (!fitClient.isConnecting() && !fitClient.isConnected()) {
                    fitClient.connect();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(AUTH_PENDING, authInProgress);
    }


    /**
     * Toggles the Google Fit connection depending on the stored "googleFitEnabled" flag.
     */
    public void onGoogleFitClicked(View v) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag defaults to false, so with nothing stored the connect branch runs.
        final boolean enabled = pref.getBoolean("googleFitEnabled", false);
        if (enabled) {
            try {
                // disableFit returns at once with a pending result; the callback below runs later
                // with the outcome.
                PendingResult<Status> pendingResult = Fitness.ConfigApi.disableFit(((MyApplication)getApplication()).mGoogleFitClient);
                pendingResult.setResultCallback(new ResultCallback<Status> () {
                    public void onResult(Status st) {
                        Log.d(TAG, "st "+st);
                        // Status code 0 is the success code; any other code is shown in a toast,
                        // but the client is disconnected in both cases.
                        if(st.getStatusCode() != 0) {
                            Toast.makeText(getApplicationContext(), "Failed to disconnect. Error code: "+st.getStatusCode(), Toast.LENGTH_LONG).show();
                        }
                        // disconnected only once the disable call is done, so it is not cancelled
                        ((MyApplication)getApplication()).mGoogleFitClient.disconnect();
                    }
                });
            } catch (Exception e) {
                // If the call throws before the callback is attached, the client is disconnected
                // here instead.
                Toast.makeText(getApplicationContext(), "Exception when disconnecting : " + e, Toast.LENGTH_LONG).show();
                ((MyApplication)getApplication()).mGoogleFitClient.disconnect();
            }
            // The flag and the labels switch to the disconnected state at once, without waiting
            // for the asynchronous result.
            pref.edit().putBoolean("googleFitEnabled", false).commit();

            // The views are still null if the fragment's polling has not found them, or has given
            // up.
            if(mFragment.mGooglefitButton != null) {
                mFragment.mGooglefitButton.setText(R.string.pref_googlefit_connect);
                mFragment.mGooglefitText.setText(R.string.pref_googlefit_connect_text);
            }

        } else {
            ((MyApplication)getApplication()).mGoogleFitCallback = new MyApplication.GoogleFitCallback() {
                @Override
                public void onConnected(boolean connected) {
                    // connected picks the disconnect or the connect labels; nothing changes while
                    // the views are unknown.
                    if(mFragment.mGooglefitButton != null) {
                        if (connected) {
                            mFragment.mGooglefitButton.setText(R.string.pref_googlefit_disconnect);
                            mFragment.mGooglefitText.setText(R.string.pref_googlefit_disconnect_text);
                        } else {
                            mFragment.mGooglefitButton.setText(R.string.pref_googlefit_connect);
                            mFragment.mGooglefitText.setText(R.string.pref_googlefit_connect_text);
                        }
                    }
                }
            };

            ((MyApplication)getApplication()).mGoolgeFitFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {

                    Log.i(TAG, "Connection failed. Cause: " + result.toString());
                    // Without a resolution, only the error dialog is shown, with request code 0,
                    // so nothing for it reaches the REQUEST_OAUTH branch; an exception from
                    // building or showing the dialog is only logged.
                    if (!result.hasResolution()) {
                        // Show the localized error dialog
                        try {
                            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
                                    SettingsActivity.this, 0).show();
                        } catch (Exception e) {
                            Log.d(TAG, "Google Fit connection failed");
                        }
                        return;
                    }
                    // The failure has a resolution. Resolve it.
                    // Called typically when the app is not yet authorized, and an
                    // authorization dialog is displayed to the user.
                    if (!authInProgress) {
                        // Set before launching so that further failures arriving while the dialog
                        // is up start no second resolution; onActivityResult clears it.
                        try {
                            Log.i(TAG, "Attempting to resolve failed connection");
                            authInProgress = true;
                            result.startResolutionForResult(SettingsActivity.this,
                                    REQUEST_OAUTH);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes back by closing this screen; every menu item, handled or not, returns
                // true.
                finish();
                break;

            case R.id.menu_logout:
                FlurryAgent.logEvent("logout_pressed");
                Utils.logout();
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                // Finishing after starting GuideActivity removes the settings screen, so Back does
                // not return to it after logout.
                finish();
                break;
        }
        return true;
    }

    /**
     * This fragment shows the general preferences and the Google Fit button.
     */
    public static class OneFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Set by mRunnable once the fragment's view holds them; the activity writes labels into
         * them only after a null check.
         */
        public Button mGooglefitButton;
        public TextView mGooglefitText;

        /**
         * Number of failed polls so far; at 100 ms apart and a limit of 100, polling lasts about
         * ten seconds.
         */
        private int mLoopCount = 0;
        /**
         * Created with the fragment, which the activity builds in onCreate on the main thread, so
         * posted runnables run there too.
         */
        private Handler mHandler = new Handler();
        // Polls until the Google Fit views exist, then shows the current connection state
        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                View v = getView();
                if(v != null) {
                    mGooglefitButton = (Button) getView().findViewById(R.id.googleFitButton);
                    mGooglefitText = (TextView) getView().findViewById(R.id.googleFitText);
                }

                // Trace: if the view is not built yet or has no button, another poll is posted; on
                // run 100 mLoopCount reaches 100, nothing is posted, and the labels are not
                // touched.
                if(mGooglefitButton == null) {
                    mLoopCount ++;
                    if(mLoopCount < 100) {
                        mHandler.postDelayed(this, 100);
                    }
                } else {
                    // The labels follow the stored flag, not a live check of the client's
                    // connection.
                    final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    final boolean enabled = pref.getBoolean("googleFitEnabled", false);

                    if (enabled) {
                        mGooglefitButton.setText(R.string.pref_googlefit_disconnect);
                        mGooglefitText.setText(R.string.pref_googlefit_disconnect_text);
                    } else {
                        mGooglefitButton.setText(R.string.pref_googlefit_connect);
                        mGooglefitText.setText(R.string.pref_googlefit_connect_text);
                    }
                }
            }
        };

        private WeightInputPreference npref;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            // Set summary to be the user-description for the selected value
            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                initSummary(getPreferenceScreen().getPreference(i));
            }

            // The first poll is delayed because getView() is still null during onCreate.
            mHandler.postDelayed(mRunnable, 100);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Listening only while resumed; onPause removes the listener, so changes made while
            // the screen is hidden produce no summary update.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // findPreference gives null for keys that are not on this screen; updatePreferences
            // ignores null.
            updatePreferences(findPreference(key));
        }

        /**
         * Categories are walked recursively; each non-category preference is handed to
         * updatePreferences.
         */
        private void initSummary(Preference p) {
            if (p instanceof PreferenceCategory) {
                PreferenceCategory pCat = (PreferenceCategory) p;
                for (int i = 0; i < pCat.getPreferenceCount(); i++) {
                    initSummary(pCat.getPreference(i));
                }
            } else {
                updatePreferences(p);
            }
        }

        private void updatePreferences(Preference p) {
            if (p != null) {
                // Only the birthday date preference gets a summary, and only when a birthday is
                // stored; every other key is left as it is.
                if (p.getKey().equals("prefBirthDay") && p instanceof DatePreference) {
                    DatePreference npref = (DatePreference) p;
                    SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    if (spref.contains("prefBirthDay")) {
                        Calendar birthday = DatePreference.getDateFor(spref, "prefBirthDay");
                        Calendar today = Calendar.getInstance();
                        // Age counts calendar years, one less until this year's birthday comes.
                        int ageYear = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
                        // Example: birthday in month 8 thirty-four years ago, today in month 5,
                        // gives ageYear 34. Moved forward 34 years, the birthday is after today,
                        // so 33 years old is shown.
                        birthday.add(Calendar.YEAR, ageYear);
                        if (birthday.after(today)) ageYear--;
                        npref.setSummary(Integer.toString(ageYear) + " years old");
                    }
                }
            }
        }
    }
}
