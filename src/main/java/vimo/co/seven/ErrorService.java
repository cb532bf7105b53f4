/*
 * Forwards a serialized exception together with device build details to the first connected
 * Wearable node as a message on the "/wear/wear_error" path. Each intent is handled on the
 * IntentService worker thread, which lets it block while connecting the shared
 * MyApplication.mGoogleApiClient and while querying nodes.
 */
package vimo.co.seven;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ErrorService extends IntentService {

    public ErrorService() {
        super("ErrorService");
    }

    /**
     * Blocks on await until the node query returns, so it must run off the main thread; ids keep
     * the order the API returns.
     */
    private List<String> getNodeIds(GoogleApiClient googleAPIClient){
        List<String> result = new ArrayList<String>();
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleAPIClient).await();
        for (Node node : nodes.getNodes()) {
            result.add(node.getId());
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent inputIntent) {

        GoogleApiClient mApiClient = MyApplication.mGoogleApiClient;
        // A blocking connect is done only when the shared client is not already connected.
        if (!mApiClient.isConnected()) {
            mApiClient.blockingConnect();
        }
        List<String> nodeIds = getNodeIds(mApiClient);
        ObjectOutputStream out = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            out = new ObjectOutputStream(bos);
            // The exception extra is written with Java serialization, so the receiver has to
            // deserialize it the same way.
            out.writeObject(inputIntent.getSerializableExtra("exception"));
            byte[] serializedException = bos.toByteArray();

            DataMap dataMap = new DataMap();
            dataMap.putString("board", Build.BOARD);
            dataMap.putString("fingerprint", Build.FINGERPRINT);
            dataMap.putString("model", Build.MODEL);
            dataMap.putString("manufacturer", Build.MANUFACTURER);
            dataMap.putString("product", Build.PRODUCT);
            dataMap.putByteArray("exception", serializedException);

            // With no connected node nothing is sent.
            if (nodeIds != null && nodeIds.size() > 0) {
                String nodeId = nodeIds.get(0);
                Wearable.MessageApi.sendMessage(mApiClient, nodeId, "/wear/wear_error", dataMap.toByteArray());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed on its own and close failures are ignored, so a failure on one
            // still lets the other close.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {

            }
            try {
                bos.close();
            } catch (IOException ex) {

            }
        }
    }
}
