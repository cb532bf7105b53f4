package vimo.co.seven.tutorial;

import android.os.Bundle;
import android.widget.ImageButton;

import com.google.android.gms.wearable.ab;
import com.google.android.gms.wearable.u;

import vimo.co.seven.MyApplication;
import vimo.co.seven.R;

public class WelcomeActivity extends android.support.wearable.activity.c {

    String className = this.getClass().getSimpleName();

    /**
     * Only the path carries the message, as the payload is null; each node in MyApplication.nodes
     * gets its own send, and nothing is sent when that list is empty.
     */
    private void sendMessage( final String path ) {

        for(u node : MyApplication.nodes){
            ab.c
                    .a( MyApplication.googleApiClient, node.a(), path, null)
                    .a(new SendResultCallback(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        f_();

        ImageButton imageButtonYes = (ImageButton) findViewById(R.id.imageButtonYes);
        imageButtonYes.setOnClickListener(new YesClickListener(WelcomeActivity.this));

        ImageButton imageButtonNo = (ImageButton) findViewById(R.id.imageButtonNo);
        imageButtonNo.setOnClickListener(new NoClickListener(WelcomeActivity.this));
    }
}
