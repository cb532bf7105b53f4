package vimo.co.seven.trainer.WorkoutDetail.video.sync;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * Sends a command of the phone's video workout (extra "input extra": pause, resume, stop) to the
 * watch on "/phoneToWatch", to every connected node, one intent at a time on the worker thread.
 */
public class SendWatchMessageIntentService extends IntentService {

    private static final String INPUT_EXTRA = "input extra";
    private static final String PATH = "/phoneToWatch";

    private GoogleApiClient googleApiClient;

    public SendWatchMessageIntentService() {
        super("SendWatchMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String message = intent.getStringExtra(INPUT_EXTRA);
        if (message == null) return;
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
            googleApiClient.blockingConnect();
        }
        NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
        for (Node node : result.getNodes()) {
            Log.d("SendWatchMessage", "onHandleIntent: sending " + message + " to " + node.getId());
            Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), PATH, message.getBytes()).await();
        }
    }

    @Override
    public void onDestroy() {
        if (googleApiClient != null) googleApiClient.disconnect();
        super.onDestroy();
    }
}
