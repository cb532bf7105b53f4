package vimo.co.seven.trainer.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.android.gms.common.api.q;
import com.google.android.gms.wearable.ab;
import com.google.android.gms.wearable.u;
import com.google.android.gms.wearable.w;

/**
 * Serves one intent at a time on the IntentService worker thread.
 */
public class SendPhoneMessageIntentService extends IntentService implements
        q {

    private n googleApiClient;

    public SendPhoneMessageIntentService(){
        super("SendPhoneMessageIntentService");
    }

    private void connectClient() {

        googleApiClient = new o(this).a(ab.l)
                        .b();
        googleApiClient.b();
    }


    @Override
    public void a(int i) {
        Log.e("SendPhoneMessage", "onConnectionSuspended: "+i);
    }

    @Override
    public void a(Bundle connectionHint) {
        Log.d("SendPhoneMessage", "onConnected");
    }

    @Override
    public void onDestroy() {
        // Null when no intent was ever handled.
        if(googleApiClient != null) googleApiClient.d();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        connectClient();
        w result = ab.d.a(googleApiClient).a();

        // Nothing is sent when the node list is empty; otherwise every node gets the same message.
        for(u node : result.a()){
            // The "action type" extra is required: a null value throws here, and it is read again
            // for every node.
            if (intent.getStringExtra("action type").equals("saveCustomWorkout")) {

                String toSend = intent.getStringExtra("saveCustomWorkout");
                Log.d("SendPhoneMessage", "onHandleIntent: to be sent" + toSend);
                // Custom workouts travel on their own path; every other action shares
                // "/watchToPhone".
                ab.c.a(googleApiClient, node.a(), "/watchToPhoneCustomWorkout", toSend.getBytes()).a();

            } else if(intent.getStringExtra("action type").equals("request gif")){

                // A missing int extra becomes 0, so "request gif" 7 sends "gif:7" and no extra
                // sends "gif:0".
                String toSend = "gif:" + Integer.toString(intent.getIntExtra("request gif", 0));
                Log.d("SendPhoneMessage", "onHandleIntent: to be sent" + toSend);
                ab.c.a(googleApiClient, node.a(), "/watchToPhone", toSend.getBytes()).a();

            } else if(intent.getStringExtra("action type").equals("gotopage")) {

                String toSend = Integer.toString(intent.getIntExtra("gotopage", 0));
                ab.c.a(googleApiClient, node.a(), "/watchToPhone", toSend.getBytes()).a();

            } else if(intent.getStringExtra("action type").equals("updateReps")) {

                String toSend = intent.getStringExtra("updateReps");
                ab.c.a(googleApiClient, node.a(), "/watchToPhone", toSend.getBytes()).a();

            } else {
                // Unrecognised action types are sent as their own name.
                String str = intent.getStringExtra("action type").toString();
                ab.c.a(googleApiClient, node.a(), "/watchToPhone", str.getBytes()).a();
            }
        }
    }

}
