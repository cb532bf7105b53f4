/*
 * Shows a workout's exercises as a list before it starts, then starts it on the phone or sends it
 * to a connected wearable. The workout comes either from the launching intent or from the built-in
 * two-exercise fitness test. Tapping a row opens VideoActivity for that exercise. The send path
 * first deletes every existing Wearable data item and waits for all deletes to finish. It then
 * asks for connected nodes and, if any exist, publishes the serialized workout plus parallel
 * per-exercise lists. mWorkout is set once in onCreate and is shared by the adapter, the click
 * listener and the sender.
 */
package vimo.co.seven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PreviewActivity extends Activity{
    /**
     * Log tag taken from the runtime class's simple name.
     */
    private String TAG = this.getClass().getSimpleName();
    private PreviewAdapter mAdapter;
    /**
     * Assigned in onCreate before the list gets its adapter; every later reader assumes it is
     * non-null, except getCount.
     */
    private Workout mWorkout;
    private LayoutInflater lf;
    /**
     * Holds the activity so the anonymous click listener can build intents with it.
     */
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        mContext = this;
        mAdapter =  new PreviewAdapter();
        lf = LayoutInflater.from(this);
        Intent intent = getIntent();
        // The extra defaults to false, so a plain launch must carry the workout in the "workout"
        // serializable extra.
        boolean fitnessTest = intent.getBooleanExtra("fitnessTest", false);
        if(fitnessTest){
            mWorkout = getFitnessTest();
        }else{
            mWorkout = (Workout) intent.getSerializableExtra("workout");
        }
        TextView messageView = (TextView) findViewById(R.id.previewMessage);
        if(fitnessTest){
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.preview_fitness_test);
        }else if(mWorkout.exercises.size()>0 && mWorkout.exercises.get(0).targetReps>0){
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(R.string.preview_repetition);
        }else{
            messageView.setVisibility(View.GONE);
        }
        ListView listExercises = (ListView) findViewById(R.id.previewListView);
        listExercises.setAdapter(mAdapter);
        listExercises.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Row positions map one to one onto mWorkout.exercises, because the adapter
                // renders that list in order.
                Exercise exercise = mWorkout.exercises.get(position);
                Intent intent = new Intent(mContext, VideoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("objectID", exercise.objectID);
                // VideoActivity receives the tapped exercise's object ID together with the
                // "startworkout" command string.
                intent.putExtra("command", "startworkout");
                startActivity(intent);
            }
        });
    }
    /**
     * Builds a one-set workout of two fixed exercises with fixed sensor settings, 30 seconds of
     * work and 20 seconds of rest. Each call also starts two background Parse fetches, so calling
     * it repeatedly repeats the network work.
     */
    public Workout getFitnessTest(){
        Workout workout = new Workout();
        workout.sets = 1;

        Exercise exercise1 = new Exercise();
        exercise1.objectID = "8nMkg5ibnh";
        exercise1.name = "Push Ups";
        exercise1.caloriesFactor = 0.75f;
        exercise1.algorithm = "GYR2A";
        exercise1.threshold = 10;
        exercise1.gap = 400;
        exercise1.lpf = true;
        try{
            // Re-encodes the drawable resource as PNG bytes; PNG is lossless, so the quality value
            // has no effect. Any exception, such as a drawable that is not a BitmapDrawable,
            // leaves image null.
            Drawable drawable = getResources().getDrawable(R.drawable.pushups);
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            exercise1.image = baos.toByteArray();
        }catch(Exception ex){
        }
        // Prefetch the exercise and its video in the background
        ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Exercise");
        query1.getInBackground(exercise1.objectID, new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    // Passing a null callback starts the video download with nothing notified when
                    // it ends. The object is cached in MyApplication.exerciseMap under its ID
                    // straight away, without waiting for the video.
                    object.getParseFile("video").getDataInBackground((GetDataCallback) null);
                    MyApplication.exerciseMap.put(object.getObjectId(), object);
                } else {
                    Log.d(TAG, "Error: " + e.getMessage());
                }
            }
        });

        Exercise exercise2 = new Exercise();
        exercise2.objectID = "YET3lZBYDo";
        exercise2.name = "Squats";
        exercise2.caloriesFactor = 0.5f;
        exercise2.algorithm = "ZAC0D";
        exercise2.threshold = 150;
        exercise2.gap = 400;
        exercise2.lpf = true;
        try{
            Drawable drawable = getResources().getDrawable(R.drawable.squats);
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            exercise2.image = baos.toByteArray();
        }catch(Exception ex){
        }
        ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Exercise");
        query2.getInBackground(exercise2.objectID, new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    object.getParseFile("video").getDataInBackground((GetDataCallback) null);
                    MyApplication.exerciseMap.put(object.getObjectId(), object);
                } else {
                    Log.d(TAG, "Error: " + e.getMessage());
                }
            }
        });
        // Insertion order sets the list order and makes push ups the exercise whose image is later
        // sent as firstGif.
        workout.exercises.add(exercise1);
        workout.exercises.add(exercise2);
        // These single values are repeated for every exercise when the workout is sent to the
        // watch.
        workout.restTime = 20;
        workout.workoutTime = 30;
        return workout;
    }

    /**
     * The View argument is not used. With a disconnected client the workout starts locally with no
     * Wearable calls at all.
     */
    public void onStart(View view) {
        if (MyApplication.mGoogleApiClient.isConnected()) {
            // Sends the workout; run only once the stale data items are deleted (see below).
            final ResultCallback<NodeApi.GetConnectedNodesResult> sendWorkout = new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                    // No connected node means nothing could receive the data item, so the workout
                    // runs on the phone instead.
                    if (getConnectedNodesResult.getNodes().size() == 0) {
                        Intent intent = new Intent(getApplicationContext(), WorkoutActivity.class);
                        intent.putExtra("workout", mWorkout);
                        startActivity(intent);
                    } else {
                        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/startwworkout");
                        // If serialization throws, the error is logged and the asset stays null,
                        // and that null is what gets put under "workout".
                        Asset asset = null;
                        try {
                            ByteArrayOutputStream b = new ByteArrayOutputStream();
                            ObjectOutputStream o = new ObjectOutputStream(b);
                            o.writeObject(mWorkout);
                            asset = Asset.createFromBytes(b.toByteArray());
                        } catch (IOException e) {
                            Log.e(TAG, e.toString());
                        }
                        putDataMapRequest.getDataMap().putAsset("workout", asset);
                        // The watch's MessageListenerService reads the lists VideoTabActivity sends.
                        DataMap map = putDataMapRequest.getDataMap();
                        // These are parallel lists: index i of each describes exercise i, and each
                        // ends with exactly one entry per exercise.
                        ArrayList<String> names = new ArrayList<>(), algorithms = new ArrayList<>();
                        ArrayList<Integer> lengths = new ArrayList<>(), rests = new ArrayList<>(), timeBased = new ArrayList<>(), thresholds = new ArrayList<>();
                        for (Exercise exercise : mWorkout.exercises) {
                            names.add(exercise.name);
                            lengths.add(mWorkout.workoutTime);
                            rests.add(mWorkout.restTime);
                            // Encodes 1 for time-based and 0 for rep-based: targetReps 12 gives 0,
                            // and targetReps 0 gives 1.
                            timeBased.add(exercise.targetReps > 0 ? 0 : 1);
                            // A null algorithm is sent as an empty string, so the list never holds
                            // null.
                            algorithms.add(exercise.algorithm == null ? "" : exercise.algorithm);
                            thresholds.add((int) exercise.threshold);
                        }
                        // A null first image is sent as a zero-length asset rather than skipped.
                        byte[] firstImage = mWorkout.exercises.get(0).image;
                        map.putAsset("firstGif", Asset.createFromBytes(firstImage == null ? new byte[0] : firstImage));
                        map.putInt("rounds", mWorkout.sets);
                        map.putStringArrayList("exerciseName", names);
                        map.putIntegerArrayList("exerciseLength", lengths);
                        map.putIntegerArrayList("restTime", rests);
                        map.putIntegerArrayList("exerciseIsTimeBased", timeBased);
                        map.putStringArrayList("exerciseAlgorithms", algorithms);
                        map.putIntegerArrayList("exerciseThresholds", thresholds);
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PreviewActivity.this);
                        // Weight falls back to 150 and the pound-unit flag to true when the user
                        // has never set them.
                        map.putInt("prefWeight", pref.getInt("prefWeight", 150));
                        map.putBoolean("user_body_weight_default_unit_lb", pref.getBoolean("user_body_weight_default_unit_lb", true));
                        PutDataRequest request = putDataMapRequest.asPutDataRequest();
                        // The put runs asynchronously and a failure is only logged, while the
                        // toast below shows as soon as the put is issued, whatever its outcome.
                        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(MyApplication.mGoogleApiClient, request);
                        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                            @Override
                            public void onResult(DataApi.DataItemResult dataItemResult) {
                                if (!dataItemResult.getStatus().isSuccess()) {
                                    Log.e(TAG, "ERROR: failed to putDataItem, status code: " + dataItemResult.getStatus().getStatusCode());
                                }
                            }
                        });
                        Toast.makeText(getApplicationContext(), "Workout sent to watch. Starting...", Toast.LENGTH_LONG).show();
                    }
                }
            };
            // Clear stale data items before sending the workout to the watch
            PendingResult<DataItemBuffer> results = Wearable.DataApi.getDataItems(MyApplication.mGoogleApiClient);
            // Each delete is issued from its own callback. The node query and the put wait for
            // every delete's result, else a late delete of /startwworkout would remove the workout
            // just sent.
            results.setResultCallback(new ResultCallback<DataItemBuffer>() {
                @Override
                public void onResult(DataItemBuffer dataItems) {
                    // A one-element array lets the final-captured callbacks share a mutable
                    // countdown of outstanding deletes. With three items it goes 3, 2, 1, 0, and
                    // only the callback that reaches 0 queries nodes and runs sendWorkout.
                    final int[] pending = {dataItems.getCount()};
                    if (dataItems.getCount() != 0) {
                        for (DataItem dataItem: dataItems) {
                            // The URI is copied into a final local so that each delete callback
                            // can log it after the buffer is released.
                            final Uri uri = dataItem.getUri();
                            PendingResult< DataApi.DeleteDataItemsResult > deleteResult = Wearable.DataApi.deleteDataItems(MyApplication.mGoogleApiClient, uri);
                            deleteResult.setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
                                @Override
                                public void onResult(DataApi.DeleteDataItemsResult deleteResult) {
                                    if (deleteResult.getStatus().isSuccess()) {
                                        Log.d(TAG, "Successfully deleted data item: " + uri);
                                    } else {
                                        Log.d(TAG, "Failed to delete data item:" + uri);
                                    }
                                    if (--pending[0] == 0) {
                                        Wearable.NodeApi.getConnectedNodes(MyApplication.mGoogleApiClient).setResultCallback(sendWorkout);
                                    }
                                }
                            });
                        }
                    } else {
                        // With no stale items there is nothing to wait for, so the node query runs
                        // at once.
                        Wearable.NodeApi.getConnectedNodes(MyApplication.mGoogleApiClient).setResultCallback(sendWorkout);
                    }
                    // Releasing here is safe for the pending callbacks, because they hold only
                    // their copied URIs and the shared counter, not the buffer.
                    dataItems.release();
                }
            });
        } else {
            // Same local start as when no node is connected.
            Intent intent = new Intent(getApplicationContext(), WorkoutActivity.class);
            intent.putExtra("workout", mWorkout);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action taken.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads mWorkout live on every call, so it never copies the exercise list.
     */
    class PreviewAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // A null workout yields an empty list instead of a NullPointerException.
            return mWorkout==null?0:mWorkout.exercises.size();
        }

        @Override
        public Object getItem(int i) {
            return mWorkout.exercises.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row clicks are resolved by position, so the click listener never uses this id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused, and only its image and name are rebound below.
            if (view == null) {
                view = lf.inflate(R.layout.preview_list_item, null);
            }
            Exercise exercise = mWorkout.exercises.get(i);
            ImageView imgview = (ImageView) view.findViewById(R.id.previewImage);
            if(exercise.image!=null) {
                // The stored bytes are decoded into a new Bitmap each time the row is bound.
                Bitmap bitmap = BitmapFactory.decodeByteArray(exercise.image, 0, exercise.image.length);
                imgview.setImageBitmap(bitmap);
            }
            TextView imgname = (TextView) view.findViewById(R.id.previewName);
            imgname.setText(exercise.name);
            return view;
        }
    }
}
