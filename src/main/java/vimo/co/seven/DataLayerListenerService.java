/*
 * Receives data items and messages from a paired wearable and turns them into Parse uploads,
 * shared app state, Google Fit sessions and activity launches on the phone. onDataChanged sorts
 * each data item by its URI path. Asset-carrying paths are fetched through the Wearable Data API,
 * read back with Java object streams, packed into Parse "File" or "ExerciseLog" objects saved
 * through retriedSave, and the item is then deleted from the data layer. onMessageReceived handles
 * small payloads: it rebroadcasts text, saves a JSON custom workout, starts the tutorial, forwards
 * wear crash reports to Crashlytics, or sends commands to VideoActivity. Session numbering for
 * workout reports lives in static fields, so it carries over between service instances for as long
 * as the process lives.
 */
package vimo.co.seven;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.milanor.CustomWorkoutAbstract.CustomWorkoutExercise;
import com.milanor.CustomWorkoutAbstract.CustomWorkoutExerciseList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import vimo.co.seven.trainer.ParseUtils;
import vimo.co.seven.trainer.WorkoutLogUtils.WorkoutLogUtils;
import vimo.co.seven.tutorial.TutorialVideoActivity;

public class DataLayerListenerService extends WearableListenerService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "DataLayerListenerSrv";
    /**
     * First ExerciseLog of the current day's report session; each later log in that session adds
     * its calories to this object's "totalcal", and it is saved again after every report.
     */
    private static ParseObject mLastLog = null;
    /**
     * Failure budget handed to retriedSave; counting down to zero allows up to 11 attempts for a
     * file or for the holder itself.
     */
    private static final int SAVE_RETRIES = 10;
    /**
     * Position of the next ExerciseLog within the current session; reset to 0 whenever a new
     * session starts.
     */
    private static int mSequence;
    /**
     * Random session id from 1 to 10000: Math.random() yields [0,1), times 10000 and truncated
     * gives 0..9999, plus 1.
     */
    private static int mSessionId;
    /**
     * Wearable client owned by this service and used by the "/report", "/savemotions" and
     * "/reportworkout" branches for blocking asset reads and deletes.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Next sequence number for custom workout logs; set inside the Parse query callback and then
     * incremented once per saved exercise.
     */
    private Double maxSeqNum = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The connection starts asynchronously, and the callbacks registered here only log; the
        // handlers below do not wait for onConnected before using the client.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Saves a Parse object and its attached files one at a time. Each call looks for the first
     * ParseFile field that still needs uploading, starts that upload, and re-enters itself from
     * the upload callback. Once no such field is left, it saves the holder. An upload failure
     * costs one unit of triesLeft, and a success keeps the budget unchanged. For example, a holder
     * with two dirty files and triesLeft 10 uploads file one, re-enters with 10, uploads file two,
     * re-enters with 10, and then saves the holder.
     */
    private void retriedSave(final ParseObject holder, final int triesLeft) {
        Set<String> keySet = holder.keySet();
        for (String key : keySet) {
            Object field = holder.get(key);
            // Plain values are skipped; only file fields need their own upload before the holder
            // can reference them.
            if (!(field instanceof ParseFile)) continue;
            final ParseFile file = (ParseFile) holder.get(key);
            // A file that is no longer dirty has already been uploaded, so on re-entry the scan
            // moves on to the next pending file.
            if (file.isDirty()) {
                Log.d(TAG, "Saving file " + file.getName());
                file.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // On failure the file stays dirty, so the re-entry retries the same file.
                        // At triesLeft 0 a failure drops the count to -1 and the chain stops
                        // without saving the holder.
                        int retries = triesLeft;
                        if (e != null) {
                            Log.d(TAG, "Fail file save " + file.getName() + " " + triesLeft + " " + e);
                            retries--;
                        }
                        if (retries >= 0) retriedSave(holder, retries);
                    }
                });
                // Only one upload per holder is in flight; the rest of the work continues from the
                // callback, so nothing after the loop runs on this pass.
                return;
            }
        }
        Log.d(TAG, "Saving holder");
        // saveEventually may hold the save until a connection is available; only a reported error
        // leads to another attempt.
        holder.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Log.d(TAG, "Parse save error tries : " + triesLeft + " " + e);
                    // With triesLeft 10, a failing holder is attempted again with 9, 8 and so on;
                    // the attempt at 0 is the last.
                    if (triesLeft > 0) retriedSave(holder, triesLeft - 1);
                }
            }
        });
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {


        // Logged only when DEBUG logging is enabled for the tag (see LOGD).
        LOGD(TAG, "onDataChanged: " + dataEvents);

        for (int index = 0; index < dataEvents.getCount(); ++index) {

            final DataEvent event = dataEvents.get(index);
            // Deletions are only logged; every other event type is routed by its path below.
            if (event.getType() == DataEvent.TYPE_DELETED) {
                Log.d(TAG, "DataItem deleted: " + event.getDataItem().getUri());

            } else {
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    Log.d(TAG, "DataItem changed: " + event.getDataItem().getUri());
                }


                final Uri uri = event.getDataItem().getUri();
                String path = uri.getPath();

                // A null path ends processing of the entire buffer, not just this event.
                if (path == null) {
                    return;

                } else if ("/report".equals(path)) {

                    uri.getHost();
                    // Every asset-valued key in the "/report" data map is an independent sensor
                    // report, uploaded as its own "File" object.
                    DataMapItem dataItem = DataMapItem.fromDataItem(event.getDataItem());
                    for (String key : dataItem.getDataMap().keySet()) {

                        Asset reportAsset;
                        try {
                            // Keys whose value is not an asset either return null or throw, and in
                            // both cases they are skipped.
                            reportAsset = dataItem.getDataMap().getAsset(key);
                            if (reportAsset == null) continue;
                        } catch (Exception e1) {
                            continue;
                        }

                        try {
                            // await blocks the calling thread until the asset's file descriptor is
                            // available.
                            DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(mGoogleApiClient, reportAsset).await();
                            InputStream assetInputStream = result.getInputStream();
                            ObjectInput fi = new ObjectInputStream(assetInputStream);

                            // Reads must follow the sender's write order exactly: position int,
                            // float channel matrix, timestamp array, log text, then the optional
                            // filename and motion map.
                            int pos = fi.readInt();
                            float[][] circularBuffer = (float[][]) fi.readObject();
                            long[] timestampBuffer = (long[]) fi.readObject();
                            String logMessage = (String) fi.readObject();
                            String filename = null;
                            HashMap<String, NewMotion> motions = null;
                            // The last two objects are optional; if they are absent or unreadable,
                            // both stay null and the report still uploads without them.
                            try {
                                filename = (String) fi.readObject();
                                motions = (HashMap<String, NewMotion>) fi.readObject();
                            } catch (Exception e) {
                            }
                            fi.close();
                            ParseObject fileholder = new ParseObject("File");
                            fileholder.put("user", ParseUser.getCurrentUser());

                            ByteArrayOutputStream fOut = null;
                            fOut = new ByteArrayOutputStream();
                            // Writes exactly 1200 text rows. Row i holds sample i of every channel
                            // separated by spaces, followed by timestamp i and a newline. With
                            // three channels a row looks like "0.1 0.2 0.3 1234". Arrays shorter
                            // than 1200 throw, and the catch below then skips this report.
                            for (int i = 0; i < 1200; i++) {
                                for (float[] aCircularBuffer : circularBuffer) {
                                    fOut.write((aCircularBuffer[i] + " ").getBytes());
                                }
                                fOut.write((timestampBuffer[i] + "\n").getBytes());
                            }
                            fOut.flush();
                            fOut.close();
                            fileholder.put("file", new ParseFile("buffer", fOut.toByteArray()));

                            // Log text of 10 characters or fewer is not attached.
                            if (logMessage.length() > 10) {

                                fileholder.put("log", new ParseFile("log", logMessage.getBytes()));
                            }
                            // The motion map is serialized again into its own file only when the
                            // optional fields were read successfully.
                            if (filename != null) {
                                fileholder.put("filename", filename);
                                ByteArrayOutputStream fo2 = null;
                                fo2 = new ByteArrayOutputStream();

                                ObjectOutputStream o = new ObjectOutputStream(fo2);
                                o.writeObject(motions);
                                fo2.flush();
                                fo2.close();
                                fileholder.put("motion", new ParseFile("motions", fo2.toByteArray()));
                            }
                            // The position value is stored as a plain field next to the buffer
                            // file, not inside it.
                            fileholder.put("pos", pos);
                            // retriedSave uploads the buffer, log and motion files before it saves
                            // the holder.
                            retriedSave(fileholder, SAVE_RETRIES);
                        } catch (Exception e) {
                            // Any failure abandons only this asset; the loop continues with the
                            // next key.
                            Log.e("DataLayerListenerSrv", e.toString());
                        }
                    }

                    // The item is deleted after all assets have been tried, including ones that
                    // failed, so a failed report is not delivered again.
                    Wearable.DataApi.deleteDataItems(mGoogleApiClient, uri)
                            .setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                                @Override
                                public void onResult(DataApi.DeleteDataItemsResult deleteResult) {
                                    if (deleteResult.getStatus().isSuccess()) {
                                        Log.d(TAG, "Successfully deleted data item: " + uri);
                                    } else {
                                        Log.d(TAG, "Failed to delete data item:" + uri);
                                    }
                                }
                            });
                } else if (path != null && path.startsWith("/motiontophone")) {
                    DataMapItem dataItem = DataMapItem.fromDataItem(event.getDataItem());
                    Asset reportAsset = dataItem.getDataMap().getAsset("motion");
                    try {
                        DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(MyApplication.mGoogleApiClient, reportAsset).await();
                        InputStream assetInputStream = result.getInputStream();
                        ObjectInputStream o = new ObjectInputStream(assetInputStream);
                        SyncMotion remoteMotion = (SyncMotion) o.readObject();
                        o.close();
                        // A fresh motion gets the sender's parseId. If a motion with the same name
                        // already exists locally, that object is reused instead, keeping its own
                        // parseId and any fields not copied below.
                        SyncMotion newMotion = new SyncMotion();
                        newMotion.parseId = remoteMotion.parseId;
                        // Replace with names
                        if (remoteMotion.mName != null && MyApplication.mMotions.containsKey(remoteMotion.mName)) {
                            newMotion = MyApplication.mMotions.get(remoteMotion.mName);
                            // The entry is removed first and added back only if it passes the
                            // check below, so a motion with wavePtr -1 ends up dropped from the
                            // shared map.
                            MyApplication.mMotions.remove(remoteMotion.mName);
                        }
                        newMotion.mName = remoteMotion.mName;
                        newMotion.isWatch = remoteMotion.isWatch;
                        newMotion.mBuffer = remoteMotion.mBuffer;
                        newMotion.wavePtr = remoteMotion.wavePtr;
                        newMotion.mDetector = remoteMotion.mDetector;
                        newMotion.mLastWeight = remoteMotion.mLastWeight;
                        newMotion.mLastRecordTime = remoteMotion.mLastRecordTime;
                        newMotion.mLastReps = remoteMotion.mLastReps;
                        if (newMotion.mName != null && newMotion.wavePtr != -1) {
                            MyApplication.mMotions.put(newMotion.mName, newMotion);
                        }
                        MyApplication app = (MyApplication) getApplication();
                        // The Parse update runs whether or not the motion was added back to the
                        // map.
                        app.updateMotionToParse(newMotion);

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    Wearable.DataApi.deleteDataItems(MyApplication.mGoogleApiClient, uri)
                            .setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                                @Override
                                public void onResult(DataApi.DeleteDataItemsResult deleteResult) {
                                    if (deleteResult.getStatus().isSuccess()) {
                                        Log.d(TAG, "Successfully deleted data item: " + uri);
                                    } else {
                                        Log.e(TAG, "Failed to delete data item:" + uri);
                                    }
                                }
                            });
                } else if ("/savemotions".equals(path)) {

                    uri.getHost();
                    DataMapItem dataItem = DataMapItem.fromDataItem(event.getDataItem());
                    for (String key : dataItem.getDataMap().keySet()) {

                        Asset reportAsset;
                        try {
                            reportAsset = dataItem.getDataMap().getAsset(key);
                            if (reportAsset == null) continue;
                        } catch (Exception e1) {
                            continue;
                        }

                        try {
                            DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(mGoogleApiClient, reportAsset).await();
                            InputStream assetInputStream = result.getInputStream();
                            ObjectInputStream o = new ObjectInputStream(assetInputStream);
                            // The map is read and written back with an object stream so the
                            // uploaded bytes are in this process's serialized form.
                            HashMap<String, NewMotion> motions = (HashMap<String, NewMotion>) o.readObject();
                            o.close();
                            ByteArrayOutputStream fo = null;
                            fo = new ByteArrayOutputStream();
                            ObjectOutputStream os = new ObjectOutputStream(fo);
                            os.writeObject(motions);
                            fo.close();
                            fo.flush();
                            fo.close();

                            Log.d("DataLayerListenerSrv", "save binary motion");

                            ParseObject fileholder = new ParseObject("File");
                            fileholder.put("file", new ParseFile("motion", fo.toByteArray()));
                            fileholder.put("user", ParseUser.getCurrentUser());
                            // The binary copy is queued before the per-buffer text files, but each
                            // file gets its own independent save chain.
                            retriedSave(fileholder, SAVE_RETRIES);
                            /* save raw file */
                            for (String k : motions.keySet()) {
                                NewMotion newmotion = motions.get(k);
                                // Each motion has up to three buffer slots, and empty slots are
                                // skipped.
                                for (int l = 0; l < 3; l++) {
                                    if (newmotion.mBuffer[l] != null) {
                                        ByteArrayOutputStream fOut = new ByteArrayOutputStream();
                                        // Output is transposed: text line i lists element i of
                                        // every row j. A 2x4 buffer gives 4 lines of 2 values.
                                        // Line count comes from row 0, so a shorter later row
                                        // throws and the catch below abandons the rest of this
                                        // asset.
                                        for (int i = 0; i < newmotion.mBuffer[l][0].length; i++) {
                                            for (int j = 0; j < newmotion.mBuffer[l].length; j++) {
                                                fOut.write((newmotion.mBuffer[l][j][i] + " ").getBytes());
                                            }
                                            fOut.write("\n".getBytes());
                                        }
                                        fOut.flush();
                                        fOut.close();
                                        ParseObject fileholder1 = new ParseObject("File");
                                        // The file name joins the motion key and the slot number;
                                        // for example, key "squat" with slot 2 gives "squat2".
                                        fileholder1.put("file", new ParseFile(k + l, fOut.toByteArray()));
                                        fileholder1.put("user", ParseUser.getCurrentUser());
                                        retriedSave(fileholder1, SAVE_RETRIES);

                                        Log.d("DataLayerListenerSrv", "associate file with key  " + key);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            Log.e("DataLayerListenerSrv", e.toString());
                        }
                    }

                    Wearable.DataApi.deleteDataItems(mGoogleApiClient, uri)
                            .setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                                @Override
                                public void onResult(DataApi.DeleteDataItemsResult deleteResult) {
                                    if (deleteResult.getStatus().isSuccess()) {
                                        Log.d(TAG, "Successfully deleted data item: " + uri);
                                    } else {
                                        Log.d(TAG, "Failed to delete data item:" + uri);
                                    }
                                }
                            });
                } else if ("/logworkout".equals(path)) {
                    DataMapItem logWorkoutData = DataMapItem.fromDataItem(event.getDataItem());
                    // Workout logging carries no asset. The names, lengths and reps lists are
                    // passed to WorkoutLogUtils as they are, with a start time of 0 if none was
                    // sent, together with the application's Google Fit client.
                    long time = logWorkoutData.getDataMap().getLong("startTime", 0);
                    String workoutId = logWorkoutData.getDataMap().getString("workoutObjId");
                    ArrayList<String> names = logWorkoutData.getDataMap().getStringArrayList("names");
                    ArrayList<Integer> lengths = logWorkoutData.getDataMap().getIntegerArrayList("lengths");
                    ArrayList<Integer> repList = logWorkoutData.getDataMap().getIntegerArrayList("reps");
                    MyApplication app = (MyApplication) getApplication();
                    WorkoutLogUtils.logExercisesFromWorkout(workoutId, names, lengths, repList, getApplicationContext(), time, app.mGoogleFitClient);
                } else if (path.startsWith("/reportworkout")) {
                    DataMapItem dataItem = DataMapItem.fromDataItem(event.getDataItem());
                    Asset reportAsset = dataItem.getDataMap().getAsset("report");
                    try {
                        DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(mGoogleApiClient, reportAsset).await();
                        InputStream assetInputStream = result.getInputStream();
                        ObjectInputStream o = new ObjectInputStream(assetInputStream);
                        // The asset holds a serialized list of exercise logs; each becomes one
                        // Parse "ExerciseLog" row.
                        ArrayList<ExerciseLog> logs = (ArrayList<ExerciseLog>) o.readObject();
                        o.close();
                        float totalcal = 0;

                        for (ExerciseLog exerciseLog : logs) {
                            // Running calorie total for the whole report; it is used only for the
                            // Google Fit session.
                            totalcal += exerciseLog.calories;
                            ParseObject plog = new ParseObject("ExerciseLog");
                            plog.put("calories", exerciseLog.calories);

                            plog.put("date", exerciseLog.date);

                            plog.put("reps", exerciseLog.reps);
                            // Weight is stored under "weight" for pounds and "weightKg" otherwise,
                            // so each row has exactly one of the two keys.
                            if (exerciseLog.weightUnitIsLb) {
                                plog.put("weight", exerciseLog.weight);
                            } else {
                                plog.put("weightKg", exerciseLog.weight);
                            }
                            plog.put("length", exerciseLog.length);
                            plog.put("name", exerciseLog.name);
                            plog.put("user", ParseUser.getCurrentUser());
                            Date today = HistoryActivity.clearTime(exerciseLog.date);

                            // A new session starts on the first log since the process started, or
                            // when this log's day (via clearTime) differs from the session's first
                            // log. For example, three logs on one day get sequences 0, 1 and 2
                            // under one session id, and a log on the next day starts again at 0
                            // with a new id.
                            if (mLastLog == null || today.compareTo(HistoryActivity.clearTime(mLastLog.getDate("date"))) != 0) {
                                mLastLog = plog;
                                mSequence = 0;
                                mSessionId = (int) (Math.random() * 10000) + 1;

                            }
                            plog.put("session", mSessionId);
                            plog.put("sequence", mSequence);
                            plog.put("datestring", Utils.getCurrentDateString());
                            mSequence++;
                            // The first log of a session is mLastLog itself, so its "totalcal"
                            // becomes its own calories. Later logs add theirs, so logs of 50 and
                            // 30 calories leave a total of 80.
                            mLastLog.put("totalcal", mLastLog.getInt("totalcal") + exerciseLog.calories);
                            retriedSave(plog, SAVE_RETRIES);
                        }
                        // mLastLog is saved once more so its updated total reaches the server,
                        // even if it was first saved during an earlier report.
                        retriedSave(mLastLog, SAVE_RETRIES);

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

                        // A Google Fit session is written only when the user enabled it and the
                        // Fit client is already connected; otherwise only the Parse rows are kept.
                        if (pref.getBoolean("googleFitEnabled", false) &&
                                ((MyApplication) getApplication()).mGoogleFitClient.isConnected()) {

                            long start_time = dataItem.getDataMap().getLong("starttime");
                            long end_time = dataItem.getDataMap().getLong("endtime");

                            Log.d(TAG, "onDataChanged: start time is" + start_time + " and end time is " + end_time);


                            // A missing or zero start time skips the Fit insert. Casting the total
                            // to long drops the fraction, so 123.7 calories is sent as 123.
                            if (start_time != 0) {
                                new InsertSessionTask().execute(start_time, end_time, (long) totalcal);
                            }

                        }
                    } catch (Exception e) {
                        Log.e("DataLayerListenerSrv", e.toString());
                    }

                    // As with "/report", the item is deleted even when parsing or saving failed.
                    Wearable.DataApi.deleteDataItems(mGoogleApiClient, uri)
                            .setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                                @Override
                                public void onResult(DataApi.DeleteDataItemsResult deleteResult) {
                                    if (deleteResult.getStatus().isSuccess()) {
                                        Log.d(TAG, "Successfully deleted data item: " + uri);
                                    } else {
                                        Log.d(TAG, "Failed to delete data item:" + uri);
                                    }
                                }
                            });

                }
            }
        }
        // The event buffer is closed and released once, after every event has been handled.
        dataEvents.close();
        dataEvents.release();
    }

    /**
     * Relays watch text to any receiver registered for this action; the text travels in the
     * "/watchToPhone" extra.
     */
    public void broadcastIntent(String message) {
        Intent intent = new Intent();
        intent.setAction("sam.doe.my.filter");
        intent.putExtra("/watchToPhone", message);
        sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        Log.d(TAG, "onMessageReceived: " + messageEvent);
        // Path matching is case-insensitive for the first two message paths; the others are
        // matched exactly or by prefix.
        if (messageEvent.getPath().equalsIgnoreCase("/watchToPhone")) {
            final String message = new String(messageEvent.getData());
            broadcastIntent(message);
        } else if(messageEvent.getPath().equalsIgnoreCase("/watchToPhoneCustomWorkout")) {
            final String message = new String(messageEvent.getData());
            Log.d(TAG, "onMessageReceived: save custom workout " + message);
            final Gson gson = new Gson();
            // The payload is a JSON list of custom workout exercises; this first loop only logs
            // their names.
            final CustomWorkoutExerciseList exercises = gson.fromJson(message, CustomWorkoutExerciseList.class);
            for (int i = 0; i < exercises.size(); i++) {
                String exerciseName = exercises.get(i).getName();
                Log.d(TAG, "onMessageReceived: name " + exerciseName);
            }
            // Looks up today's highest sequence so new logs continue after it. A single result
            // with sequence 4 makes these exercises 5, 6, 7 and so on; zero or several results
            // start them at 0.
            ParseUtils.getMaxSeqNumToday(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        if (list == null || list.size() != 1) {
                            maxSeqNum = 0.0;
                        } else {
                            maxSeqNum = list.get(0).getDouble("sequence") + 1.0;
                        }
                        // save the exercise logs
                        for (int i = 0; i < exercises.size(); i++) {
                            CustomWorkoutExercise ex = exercises.get(i);
                            ParseObject plog = new ParseObject("ExerciseLog");
                            // Calories are computed from duration in minutes, so 90 seconds
                            // becomes 1.5, together with the user's body weight in kilograms and
                            // the rep count.
                            plog.put("calories", Utils.calculateCalorieWithTime
                                    (ex.getCurrentTimeSec() * 1.0 / 60.0, ex.getName(), Utils.getUserBodyWeightInKg(),
                                            ex.getRep(),getApplicationContext()));

                            plog.put("date", new Date());
                            plog.put("datestring", Utils.getCurrentDateString());
                            plog.put("reps", ex.getRep());
                            if(ex.isLb()) {
                                plog.put("weight", ex.getWeightUnitless());
                            } else {
                                plog.put("weightKg", ex.getWeightUnitless());
                            }
                            // Length is stored in milliseconds: 90 seconds becomes 90000.
                            plog.put("length", ex.getCurrentTimeSec()*1000);
                            plog.put("name", ex.getName());
                            plog.put("user", ParseUser.getCurrentUser());
                            plog.put("sequence", maxSeqNum);
                            maxSeqNum++;
                            retriedSave(plog, SAVE_RETRIES);
                        }
                    } else {
                        // If the sequence query fails, none of the exercises are saved.
                        Log.e(TAG, "Failed getting maxSeqNumToday: e = " + e.toString());
                    }
                }
            });
        } else if (messageEvent.getPath().startsWith("/startTutorial")) {
            // The tutorial is marked as finished before it is shown.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("tutorial_finished", true);
            editor.apply();
            Intent intent = new Intent(getApplicationContext(), TutorialVideoActivity.class);
            // NEW_TASK is needed because the activity is started from a service rather than from
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if(messageEvent.getPath().equals("/wear/wear_error")) {
            // The payload is a DataMap holding a serialized Throwable under "exception" plus
            // device description strings. The strings are set as Crashlytics keys before the
            // exception is logged so they are attached to that report.
            DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());
            byte[] rawExceptionData = dataMap.getByteArray("exception");
            ByteArrayInputStream bis = new ByteArrayInputStream(rawExceptionData);
            ObjectInput in;
            try {
                in = new ObjectInputStream(bis);
                Throwable t = (Throwable) in.readObject();
                Crashlytics.setBool("wear_exception", true);
                Crashlytics.setString("board", dataMap.getString("board"));
                Crashlytics.setString("fingerprint", dataMap.getString("fingerprint"));
                Crashlytics.setString("model", dataMap.getString("model"));
                Crashlytics.setString("manufacturer", dataMap.getString("manufacturer"));
                Crashlytics.setString("product", dataMap.getString("product"));
                Crashlytics.logException(t);
            } catch (IOException e) {
                // A payload that cannot be read is only printed; nothing reaches Crashlytics.
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // forward video commands to VideoActivity
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // When the user has turned off video, every remaining message is ignored, including
            // unknown paths.
            if (pref.getBoolean("prefNoVideo", false) == true) {
                return;
            }
            Intent videoIntent = new Intent(this, VideoActivity.class);
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The start commands carry the workout object id as their payload; resume, pause and
            // stop carry none.
            if (messageEvent.getPath().equals("/startworkoutvideo")) {
                String objectID = new String(messageEvent.getData());
                videoIntent.putExtra("objectID", objectID);
                videoIntent.putExtra("command", "startworkout");
            } else if (messageEvent.getPath().equals("/startrestvideo")) {
                String objectID = new String(messageEvent.getData());
                videoIntent.putExtra("objectID", objectID);
                videoIntent.putExtra("command", "startrest");
            } else if (messageEvent.getPath().equals("/resumevideo")) {
                videoIntent.putExtra("command", "resume");
            } else if (messageEvent.getPath().equals("/pausevideo")) {
                videoIntent.putExtra("command", "pause");
            } else if (messageEvent.getPath().equals("/stopvideo")) {
                videoIntent.putExtra("command", "stop");
            } else {
                // Unknown paths return without starting VideoActivity.
                return;
            }
            startActivity(videoIntent);
        }
    }

    /**
     * The client's connection callbacks only log; no handler waits on them.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Failed to connect to Google Api Client with error code "
                + connectionResult.getErrorCode());
    }

    @Override
    public void onPeerConnected(Node peer) {
        Log.d(TAG, "onPeerConnected: " + peer);
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        Log.d(TAG, "onPeerDisconnected: " + peer);
    }

    /**
     * Unlike the direct Log.d calls in this class, this writes only when DEBUG logging is enabled
     * for the given tag.
     */
    public static void LOGD(final String tag, String message) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    /**
     * Writes one Google Fit session with a single calorie data point spanning the workout.
     * Parameters are start time and end time in milliseconds, followed by total calories.
     */
    private class InsertSessionTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected Void doInBackground(Long... params) {

            GoogleApiClient googleFitClient = ((MyApplication) getApplication()).mGoogleFitClient;

            long start_time = params[0];
            long end_time = params[1];
            // The whole-number calorie total is converted back to float, which is the format the
            // calorie data point takes.
            float total_cal = params[2];

            DataSource caloriesSource = new DataSource.Builder()
                    .setAppPackageName("vimo.co.seven")
                    .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                    .setName("TrackMyFitness Calories expended")
                    .setType(DataSource.TYPE_RAW)
                    .build();

            // A single data point covers the whole interval, so Fit sees one calorie total rather
            // than per-exercise values.
            DataSet ds = DataSet.create(caloriesSource);
            DataPoint point = ds.createDataPoint()
                    .setTimeInterval(start_time, end_time, TimeUnit.MILLISECONDS)
                    .setFloatValues(total_cal);

            ds.add(point);

            // Create a session with metadata about the activity.

            Session session = new Session.Builder()
                    .setName("TrackMyFitness")
                    .setDescription("TrackMyFitness workout")
                    .setIdentifier(Long.toString(start_time))
                    .setActivity("interval_training.high_intensity")
                    .setStartTime(start_time, TimeUnit.MILLISECONDS)
                    .setEndTime(end_time, TimeUnit.MILLISECONDS)
                    .build();

            // Build a session insert request
            SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                    .setSession(session)
                    .addDataSet(ds)
                    .build();

            Log.i(TAG, "Inserting the session in the History API");
            // Blocks this task's background thread for at most one minute. The session identifier
            // is the start time as text, so two reports with the same start time share an
            // identifier.
            com.google.android.gms.common.api.Status insertStatus =
                    Fitness.SessionsApi.insertSession(googleFitClient, insertRequest)
                            .await(1, TimeUnit.MINUTES);

            // Check whether the insertion succeeded.
            if (!insertStatus.isSuccess()) {
                // A failed insert is only logged; the Parse rows saved earlier are unaffected.
                Log.i(TAG, "There was a problem inserting the session: " +
                        insertStatus.getStatusMessage());
            }
            return null;
        }
    }
}
