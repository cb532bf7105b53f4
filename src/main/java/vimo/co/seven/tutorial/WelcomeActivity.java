package vimo.co.seven.tutorial;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.widget.ImageButton;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import vimo.co.seven.MyApplication;
import vimo.co.seven.R;

public class WelcomeActivity extends WearableActivity {

    String className = this.getClass().getSimpleName();

    /**
     * Only the path carries the message, as the payload is null; each node in MyApplication.mNodes
     * gets its own send, and nothing is sent when that list is empty.
     */
    void sendMessage( final String path ) {

        for(Node node : MyApplication.mNodes){
            Wearable.MessageApi
                    .sendMessage( MyApplication.mGoogleApiClient, node.getId(), path, null)
                    .setResultCallback(new SendResultCallback(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        setAmbientEnabled();

        ImageButton imageButtonYes = (ImageButton) findViewById(R.id.imageButtonYes);
        imageButtonYes.setOnClickListener(new YesClickListener(WelcomeActivity.this));

        ImageButton imageButtonNo = (ImageButton) findViewById(R.id.imageButtonNo);
        imageButtonNo.setOnClickListener(new NoClickListener(WelcomeActivity.this));
    }
}
