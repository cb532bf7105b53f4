/*
 * Sends one message to every connected wearable node for each handled intent, choosing the path
 * and payload from the "action type" extra. onHandleIntent builds and connects a new Wearable
 * client, blocks until the connected nodes are listed, then sends and awaits one message per node.
 * IntentService runs intents one at a time on a worker thread, so the single googleApiClient field
 * is swapped per intent and is released in onDestroy.
 */
package vimo.co.seven.trainer.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class SendPhoneMessageIntentService extends IntentService implements
        GoogleApiClient.ConnectionCallbacks {

    private GoogleApiClient googleApiClient;

    public SendPhoneMessageIntentService(){
        super("SendPhoneMessageIntentService");
    }

    private void connectClient() {
        // A client left from an earlier intent is let go before the next one is built.
        if(googleApiClient != null) googleApiClient.disconnect();
        googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
                        .build();
        googleApiClient.connect();
    }


    @Override
    public void onConnectionSuspended(int i) {
        Log.e("SendPhoneMessage", "onConnectionSuspended: "+i);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("SendPhoneMessage", "onConnected");
    }

    @Override
    public void onDestroy() {
        if(googleApiClient != null) googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        connectClient();
        // await() blocks, which is allowed here because onHandleIntent runs off the main thread.
        NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();

        for(Node node : result.getNodes()){
            // The action is re-read for every node, and each branch reads the extra named after
            // its action.
            if (intent.getStringExtra("action type").equals("saveCustomWorkout")) {

                String toSend = intent.getStringExtra("saveCustomWorkout");
                Log.d("SendPhoneMessage", "onHandleIntent: to be sent" + toSend);
                // Only custom workouts use their own path; every other action shares
                // "/watchToPhone", so the phone tells them apart by payload.
                Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/watchToPhoneCustomWorkout", toSend.getBytes()).await();

            } else if(intent.getStringExtra("action type").equals("request gif")){

                // An extra of 3 gives "gif:3"; a missing extra falls back to 0 and gives "gif:0".
                String toSend = "gif:" + Integer.toString(intent.getIntExtra("request gif", 0));
                Log.d("SendPhoneMessage", "onHandleIntent: to be sent" + toSend);
                Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/watchToPhone", toSend.getBytes()).await();

            } else if(intent.getStringExtra("action type").equals("gotopage")) {

                // The page number goes as a bare number, such as "5", with no prefix, unlike the
                // gif request.
                String toSend = Integer.toString(intent.getIntExtra("gotopage", 0));
                Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/watchToPhone", toSend.getBytes()).await();

            } else if(intent.getStringExtra("action type").equals("updateReps")) {

                String toSend = intent.getStringExtra("updateReps");
                Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/watchToPhone", toSend.getBytes()).await();

            } else {
                // Any other action type is sent as its own name.
                String toSend = intent.getStringExtra("action type");
                Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/watchToPhone", toSend.getBytes()).await();
            }
        }
    }

}
