package vimo.co.seven;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import vimo.co.seven.trainer.WorkoutDetail.video.VideoTabActivity;

/**
 * The application object the phone and the watch code share: it connects the Parse backend, the
 * Wear data layer and Google Fit, and holds the state both programs read. On this host both
 * programs run in one process, so each thing is held once: the user's motions (phone exercise
 * names and watch motion templates alike), the data layer client and the connected nodes.
 */
public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    /** The watch's saved motion templates, in private storage. */
    private static final String MOTIONS_FILE = "motions";

    /** Which Parse sign-in the onboarding screen started. */
    public enum ParseMode { SignUp, Facebook }

    /** Told whether the Google Fit client is connected. */
    public interface GoogleFitCallback {
        void onConnected(boolean connected);
    }

    /** Phone: the trainer catalogue is the first screen (a setting of the build, res/values/build.xml). */
    public static boolean isTrainer;
    /** Watch: the trainer workout screen is the first screen. */
    public static boolean trainerMode;
    public static ParseMode parseMode;

    public static GoogleApiClient mGoogleApiClient;
    /** The connected nodes: on the phone the watch, on the watch the phone. */
    public static List<Node> mNodes = new ArrayList<>();
    /** Set when the watch program answers the phone's /pingwatch. */
    public static boolean mWatchAppInstalled;
    public static SensorManager mSensorManager;
    /** The user's motions by exercise name. */
    public static HashMap<String, SyncMotion> mMotions = new HashMap<>();
    /** Exercise rows fetched from Parse, by object id. */
    public static HashMap<String, ParseObject> exerciseMap = new HashMap<>();
    /** The custom workout the watch runs; cleared when a new one is picked. */
    public static Object customWorkoutData;

    public GoogleApiClient mGoogleFitClient;
    public GoogleFitCallback mGoogleFitCallback;
    public GoogleApiClient.OnConnectionFailedListener mGoolgeFitFailedListener;

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        DisplayUtils.appContext = this;
        // Watch: a crash is reported to the phone (ErrorService → /wear/wear_error), then handled as before.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            startService(new Intent(this, ErrorService.class).putExtra("exception", e));
            if (previousHandler != null) previousHandler.uncaughtException(thread, e);
        });

        isTrainer = getResources().getBoolean(R.bool.is_trainer);
        trainerMode = isTrainer;
        mWatchAppInstalled = false;
        mNodes = new ArrayList<>();
        exerciseMap = new HashMap<>();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mMotions = loadMotions();
        loadExerciseNames();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        findNodes();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.d(TAG, "data layer suspended: " + cause);
                    }
                })
                .build();
        Wearable.MessageApi.addListener(mGoogleApiClient, new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                if ("/pongback".equals(messageEvent.getPath())) {
                    mWatchAppInstalled = true;
                }
            }
        });
        mGoogleApiClient.connect();

        mGoogleFitClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.SESSIONS_API)
                .addApi(Fitness.CONFIG_API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        PreferenceManager.getDefaultSharedPreferences(MyApplication.this).edit()
                                .putBoolean("googleFitEnabled", true).apply();
                        if (mGoogleFitCallback != null) mGoogleFitCallback.onConnected(true);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        if (mGoogleFitCallback != null) mGoogleFitCallback.onConnected(false);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        if (mGoolgeFitFailedListener != null) mGoolgeFitFailedListener.onConnectionFailed(result);
                    }
                })
                .build();
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("googleFitEnabled", false)) {
            mGoogleFitClient.connect();
        }
    }

    /** Fills mNodes and asks each node whether the watch program is there (/pingwatch → /pongback). */
    private static void findNodes() {
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                new com.google.android.gms.common.api.ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        mNodes = result.getNodes();
                        for (Node node : mNodes) {
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), "/pingwatch", null);
                        }
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, SyncMotion> loadMotions() {
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(MOTIONS_FILE))) {
            return (HashMap<String, SyncMotion>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return new HashMap<>();
        }
    }

    /** Keeps the motions for the next start. */
    public void saveMotions() {
        synchronized (mMotions) {
            try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(MOTIONS_FILE, MODE_PRIVATE))) {
                out.writeObject(mMotions);
            } catch (IOException e) {
                Log.e(TAG, "saveMotions: " + e);
            }
        }
    }

    /** Adds the signed-in user's exercise names that the motions don't hold yet. */
    static void loadExerciseNames() {
        if (ParseUser.getCurrentUser() == null) return;
        ParseQuery.getQuery("ExerciseName").whereEqualTo("user", ParseUser.getCurrentUser())
                .findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        if (e != null) return;
                        for (ParseObject row : list) {
                            String name = row.getString("name");
                            if (name == null || mMotions.containsKey(name)) continue;
                            SyncMotion motion = new SyncMotion();
                            motion.mName = name;
                            motion.parseId = row.getObjectId();
                            mMotions.put(name, motion);
                        }
                    }
                });
    }

    /** Saves a new exercise name of the signed-in user, once, and adds it to the motions. */
    public void addExerciseName(final String exerciseName) {
        VideoTabActivity.saveExerciseNames(new HashSet<>(Collections.singleton(exerciseName)));
    }

    /**
     * Mirrors a motion in the user's ExerciseName rows: a deleted motion (wavePtr -1) deletes its
     * row, a known one is renamed, a new one gets a row whose id it keeps.
     */
    public static void updateMotionToParse(final SyncMotion m) {
        if (m.wavePtr == -1) {
            if (m.parseId != null) ParseObject.createWithoutData("ExerciseName", m.parseId).deleteEventually();
            return;
        }
        final ParseObject row = m.parseId != null
                ? ParseObject.createWithoutData("ExerciseName", m.parseId) : new ParseObject("ExerciseName");
        row.put("name", m.mName);
        row.put("user", ParseUser.getCurrentUser());
        row.saveInBackground(e -> {
            if (e == null) m.parseId = row.getObjectId();
            else Log.e(TAG, "updateMotionToParse: " + e);
        });
    }

    /** Sends a motion to the watch; oldName names the entry it replaces (a rename), or null. */
    public static void updateMotionToWatch(SyncMotion m, String oldName) {
        putMotion("/motiontowatch", m, oldName);
    }

    /** Puts a motion on the data layer under path prefix + a unique suffix, with the name it replaces. */
    private static void putMotion(String pathPrefix, SyncMotion m, String oldName) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(m);
            out.close();
            PutDataMapRequest request = PutDataMapRequest.create(pathPrefix + System.nanoTime());
            request.getDataMap().putAsset("motion", Asset.createFromBytes(bytes.toByteArray()));
            request.getDataMap().putString("oldname", oldName);
            Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest());
        } catch (IOException e) {
            Log.e(TAG, "putMotion " + pathPrefix + ": " + e);
        }
    }

    /** Watch: connects the data layer again if it dropped. */
    public void initialize() {
        if (!mGoogleApiClient.isConnected()) mGoogleApiClient.connect();
    }

    /** Watch: sends a motion the watch saved to the phone; wavePtr -1 deletes it there. */
    public void updateMotion(SyncMotion m) {
        putMotion("/motiontophone", m, null);
    }

    /** Renames the user's logged sets of one exercise. */
    public static void changeExerciseNameInLog(String oldName, final String newName) {
        ParseQuery.getQuery("ExerciseLog").whereEqualTo("user", ParseUser.getCurrentUser())
                .whereEqualTo("name", oldName)
                .findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        if (e != null) return;
                        for (ParseObject log : list) log.put("name", newName);
                        ParseObject.saveAllInBackground(list);
                    }
                });
    }
}
