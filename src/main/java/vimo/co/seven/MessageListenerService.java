/*
 * Receives data items and messages from the paired phone and turns them into stored preferences,
 * broadcasts, notifications, and changes to the shared motion map. onDataChanged copies the event
 * buffer, skips deletions, and dispatches on the data item's path. The workout-start and
 * freestyle-start paths store their payload in this service's fields, set mode, post a
 * notification, and schedule delayedRunnable, which was built with this service, one second later
 * on handler. The workout, motion, freestyle and weight paths then delete their data item, each
 * with its own callback. onMessageReceived answers "/pingwatch" to every known node and
 * rebroadcasts "/phoneToWatch" text.
 */
package vimo.co.seven;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vimo.co.seven.customWorkout.CustomWorkoutSelectActivity;

public class MessageListenerService extends WearableListenerService {
    /**
     * Bound to the looper of the thread that constructs the service, so delayedRunnable runs on
     * that thread.
     */
    final Handler handler = new Handler();
    /**
     * A single instance, created with this service, is reused for every delayed start.
     */
    final Runnable delayedRunnable = new PollRunnable(this);

    /**
     * The fields from here to timeBased are filled only by "/startwworkout" and stay set until the
     * next workout start overwrites them.
     */
    byte[] firstGif;
    ArrayList<String> exerciseNames;
    ArrayList<Integer> exerciseLengths;
    ArrayList<Integer> restTimes;
    ArrayList<String> exerciseAlgorithms;
    ArrayList<Integer> exerciseThresholds;
    boolean[] timeBased;
    /**
     * 0 after a workout start, 1 after a freestyle start.
     */
    int mode;
    String workoutId;
    /**
     * Assigned in onCreate; the preference lookups in the workout, freestyle and weight branches
     * use it.
     */
    Context context;
    int rounds = 0;

    /**
     * Connects for up to 5000 ms, then blocks until the asset's file descriptor is ready and reads
     * it fully. Returns null if the connection fails, the stream is null, or reading throws
     * IOException. A null asset throws IllegalArgumentException before any connection attempt.
     */
    private byte[] loadAsset(Asset asset) {
        InputStream assetInputStream = null;
        byte[] byteResult = null;

        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }

        // A failed or timed-out connection returns null without touching the asset.
        ConnectionResult result =
                MyApplication.mGoogleApiClient.blockingConnect(
                5000, TimeUnit.MILLISECONDS);
        if (!result.isSuccess()) {
            return null;
        }

        // convert asset into a file descriptor and block until it's ready
        assetInputStream = Wearable.DataApi.getFdForAsset(
                MyApplication.mGoogleApiClient, asset).await()
                .getInputStream();
        if (assetInputStream == null) {
            Log.w("MessageListenerService", "Requested an unknown Asset.");
            return null;
        }

        byteResult = readStream(assetInputStream);

        return byteResult;
    }

    /**
     * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1. For
     * example, a 2500-byte asset could arrive as reads of 1024, 1024 and 452. On IOException the
     * error is logged and null is returned.
     */
    private byte[] readStream(InputStream is)  {
        byte[] result = null;

        try {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;

            while((len=is.read(buffer)) != -1){
                outputStream.write(buffer, 0, len);
            }
            result = outputStream.toByteArray();
            is.close();
        } catch (IOException e) {
            Log.e("MessageListenerService", e.toString());
        }

        return result;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d("MessageListenerService", "onDataChanged: " + dataEvents);

        // Copies the events so the buffer can be released before the loop; items from a released
        // DataEventBuffer can't be used.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        dataEvents.release();

        for (DataEvent event : events) {
            // This also covers the deletions this service requests further down, which are only
            // logged.
            if (event.getType() == DataEvent.TYPE_DELETED) {
                Log.d("MessageListenerService", "DataItem deleted: " + event.getDataItem().getUri());
                continue;
            } else if (event.getType() == DataEvent.TYPE_CHANGED) {
                Log.d("MessageListenerService", "DataItem changed: " + event.getDataItem().getUri());
            }

            Uri uri = event.getDataItem().getUri();
            String path = uri.getPath();
            // Paths are matched exactly, except the motion path, which matches by prefix.
            if ("/custom_workout_open_sync".equals(path)) {
                Intent intent = new Intent(this, CustomWorkoutSelectActivity.class);
                // A service must add NEW_TASK to start an activity; CLEAR_TASK replaces any task
                // already open for it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else if ("/custom_workout_sync".equals(path)) {
                // The key, including its space, must match what the phone writes. The JSON is
                // stored raw, and a missing key stores null.
                String receive_json = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("SYNC_custom workout");
                Log.d("MessageListenerService", "onDataChanged: new receive_json: " + receive_json);

                SharedPreferences configData = PreferenceManager.getDefaultSharedPreferences(this);
                configData.edit().putString("CUSTOM_workout", receive_json).apply();
            } else if ("/gif".equals(path)) {
                DataMapItem dataMap = DataMapItem.fromDataItem(event.getDataItem());
                // DataMap.getInt returns 0 when "position" is missing. A failed asset load still
                // broadcasts, with null "gif data".
                int position = dataMap.getDataMap().getInt("position");
                Asset gifAsset = dataMap.getDataMap().getAsset("gif");
                byte[] gifByte = loadAsset(gifAsset);

                Intent intent = new Intent();
                intent.setAction("new.gif.vimo.my.filter");
                intent.putExtra("gif position", position);
                intent.putExtra(
                        "gif data",
                        gifByte);
                sendBroadcast(intent);

                Log.d("MessageListenerService", "onDataChanged: new gif at position " + position);
            } else if ("/startwworkout".equals(path)) {
                DataMapItem dataMap = DataMapItem.fromDataItem(event.getDataItem());
                // The path checked above, spelling included, must match the sender's exactly.
                workoutId = dataMap.getDataMap().getString("workoutObjId");

                rounds = dataMap.getDataMap().getInt("rounds");

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
                // Each value gets its own editor and apply; the writes to storage happen
                // asynchronously.
                sharedPref.edit().putInt("prefWeight", dataMap.getDataMap().getInt("prefWeight")).apply();
                sharedPref.edit().putBoolean("user_body_weight_default_unit_lb", dataMap.getDataMap().getBoolean("user_body_weight_default_unit_lb")).apply();

                Asset gifAsset = dataMap.getDataMap().getAsset("firstGif");
                firstGif = loadAsset(gifAsset);
                exerciseNames = dataMap.getDataMap().getStringArrayList("exerciseName");
                exerciseLengths = dataMap.getDataMap().getIntegerArrayList("exerciseLength");
                restTimes = dataMap.getDataMap().getIntegerArrayList("restTime");
                exerciseAlgorithms = dataMap.getDataMap().getStringArrayList("exerciseAlgorithms");
                exerciseThresholds = dataMap.getDataMap().getIntegerArrayList("exerciseThresholds");

                // A value of 1 means time-based and any other value means not. For example, [1, 0,
                // 2] becomes {true, false, false}.
                ArrayList<Integer> exerciseIsTimeBasedInt = dataMap.getDataMap().getIntegerArrayList("exerciseIsTimeBased");
                timeBased = new boolean[exerciseIsTimeBasedInt.size()];
                for (int i = 0; i < exerciseIsTimeBasedInt.size(); i++) {
                    timeBased[i] = exerciseIsTimeBasedInt.get(i) == 1;
                }

                // Notification builder
                Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Launching TrackMyFitness")
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launchbg))
                        .setLocalOnly(true)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .build();

                // Get an instance of the NotificationManager service
                NotificationManagerCompat notificationManager =
                        NotificationManagerCompat.from(this);

                // Build the notification and issues it with notification manager.
                notificationManager.notify(4, notification);

                // Tells the delayed runnable that a workout start, not freestyle, was received.
                mode = 0;
                // The runnable runs about one second after the notification is posted.
                handler.postDelayed(delayedRunnable, 1000);

                // Removes the start item at this uri; the TYPE_DELETED event this produces is only
                // logged by the loop.
                Wearable.DataApi.deleteDataItems(
                                MyApplication.mGoogleApiClient,
                                uri)
                        .setResultCallback(new GifSyncCallback(this, uri));
            } else if (path != null && path.startsWith("/motiontowatch")) {
                DataMapItem dataMap = DataMapItem.fromDataItem(event.getDataItem());
                Asset motionAsset = dataMap.getDataMap().getAsset("motion");
                String oldName = dataMap.getDataMap().getString("oldname");

                try {
                    // Reads the asset without the blockingConnect step that loadAsset performs.
                    // Any exception from here through saveMotions is logged, and the item is still
                    // deleted afterwards.
                    InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                            MyApplication.mGoogleApiClient, motionAsset).await()
                            .getInputStream();
                    ObjectInputStream ois = new ObjectInputStream(
                            assetInputStream);

                    SyncMotion sourceMotion = (SyncMotion) ois
                            .readObject();
                    ois.close();

                    SyncMotion destMotion = new SyncMotion();

                    // Finds the entry to update, first under oldName (a rename) and then under the
                    // incoming name. The entry is removed from the map so its old key doesn't
                    // survive. If neither name exists, the fresh SyncMotion is used.
                    synchronized (MyApplication.mMotions) {
                        if (oldName != null && MyApplication.mMotions.containsKey(oldName)) {
                            destMotion = MyApplication.mMotions.get(oldName);
                            MyApplication.mMotions.remove(oldName);
                        } else if (sourceMotion.mName != null && MyApplication.mMotions.containsKey(sourceMotion.mName)) {
                            destMotion = MyApplication.mMotions.get(sourceMotion.mName);
                            MyApplication.mMotions.remove(sourceMotion.mName);
                        }
                    }

                    destMotion.mName = sourceMotion.mName;
                    destMotion.parseId = sourceMotion.parseId;
                    destMotion.isWatch = sourceMotion.isWatch;

                    // The recording fields are replaced only when the incoming motion carries a
                    // buffer. For example, a rename sent with a null mBuffer keeps the old
                    // recording under the new name.
                    if (sourceMotion.mBuffer != null) {
                        destMotion.mBuffer = sourceMotion.mBuffer;
                        destMotion.wavePtr = sourceMotion.wavePtr;
                        destMotion.mDetector = sourceMotion.mDetector;
                    }

                    destMotion.mLastWeight = sourceMotion.mLastWeight;
                    destMotion.mLastRecordTime = sourceMotion.mLastRecordTime;
                    destMotion.mLastReps = sourceMotion.mLastReps;

                    synchronized (MyApplication.mMotions) {
                        // An entry was removed above, so an incoming wavePtr of -1 leaves the
                        // motion out of the map, which deletes it; any other value stores it under
                        // its new name.
                        if (sourceMotion.wavePtr != -1) {
                            MyApplication.mMotions.put(destMotion.mName, destMotion);
                        }
                    }

                    MyApplication app = (MyApplication) this.getApplication();
                    // Persists the map after every processed motion item.
                    app.saveMotions();
                } catch (Exception ex) {
                    Log.e("MessageListenerService", ex.toString());
                }

                Wearable.DataApi.deleteDataItems(
                                MyApplication.mGoogleApiClient,
                                uri)
                        .setResultCallback(new MotionSyncCallback(this, uri));
            } else if ("/startvimomode".equals(path)) {
                DataMapItem dataMap = DataMapItem.fromDataItem(event.getDataItem());
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
                sharedPref.edit().putInt("prefWeight", dataMap.getDataMap().getInt("prefWeight")).apply();
                sharedPref.edit().putBoolean("user_body_weight_default_unit_lb", dataMap.getDataMap().getBoolean("user_body_weight_default_unit_lb")).apply();

                Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Starting Freestyle Mode")
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launchbg))
                        .setLocalOnly(true)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .build();

                // Get an instance of the NotificationManager service
                NotificationManagerCompat notificationManager =
                        NotificationManagerCompat.from(this);

                // Build the notification and issues it with notification manager.
                notificationManager.notify(7, notification);

                // Marks a freestyle start for the delayed runnable; none of the workout fields are
                // changed.
                mode = 1;
                handler.postDelayed(delayedRunnable, 1000);

                Wearable.DataApi.deleteDataItems(
                                MyApplication.mGoogleApiClient,
                                uri)
                        .setResultCallback(new FreestyleSyncCallback(this, uri));
            } else if ("/sendweight".equals(path)) {
                // Updates only the weight and unit preferences.
                DataMapItem dataMap = DataMapItem.fromDataItem(event.getDataItem());
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
                sharedPref.edit().putInt("prefWeight", dataMap.getDataMap().getInt("prefWeight")).apply();
                sharedPref.edit().putBoolean("user_body_weight_default_unit_lb", dataMap.getDataMap().getBoolean("user_body_weight_default_unit_lb")).apply();

                Wearable.DataApi.deleteDataItems(
                                MyApplication.mGoogleApiClient,
                                uri)
                        .setResultCallback(new WeightSyncCallback(this, uri));
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Sends an empty "/pongback" to every node in MyApplication.mNodes, not only the sender,
        // with one callback per send.
        if (messageEvent.getPath().equals("/pingwatch")) {
            for (Node node : MyApplication.mNodes) {
                PendingResult<MessageApi.SendMessageResult> result = Wearable.MessageApi
                        .sendMessage(
                                MyApplication.mGoogleApiClient, node.getId(), "/pongback",
                                null);
                result.setResultCallback(new PingCallback(this));
            }
        } else if(messageEvent.getPath().equalsIgnoreCase("/phoneToWatch")){
            // Decodes the payload using the platform's default charset.
            String value = new String(messageEvent.getData());
            Log.d("jordan", "onMessageReceived: "+value);
            broadcastPhoneMessage(value);
        } else {
            super.onMessageReceived(messageEvent);
        }
    }

    /**
     * Broadcasts the text under the extra key "/phoneToWatch"; receivers must register for this
     * action.
     */
    public void broadcastPhoneMessage(String mess){

        Intent intent = new Intent();
        intent.setAction("jordan.kim.my.filter");
        intent.putExtra("/phoneToWatch", mess);
        sendBroadcast(intent);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context must be set here before any data event arrives, because the preference branches
        // read it.
        context = this;
    }
}
