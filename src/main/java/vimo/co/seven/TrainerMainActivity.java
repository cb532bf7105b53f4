/*
 * Shows a title screen with an ambient-mode look: in ambient mode a black background and an HH:mm
 * clock, otherwise no background and a hidden clock. All three ambient callbacks call
 * updateDisplay, which chooses the look from isAmbient(). The views are looked up in onCreate,
 * before any ambient callback can use them.
 */
package vimo.co.seven;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.BoxInsetLayout;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrainerMainActivity extends WearableActivity {

    /**
     * 24-hour hours and minutes; Locale.US keeps the digits Western.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
            "HH:mm", Locale.US);

    private BoxInsetLayout container;
    private TextView titleText;
    private TextView clock;

    /**
     * The title stays white in both modes; only the background and the clock change.
     */
    private void updateDisplay() {
        if (isAmbient()) {
            container
                    .setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
            titleText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            clock.setVisibility(View.VISIBLE);

            // The clock text is refreshed on every onUpdateAmbient call as well as on entering
            // ambient mode.
            clock.setText(timeFormat.format(new Date()));
        } else {
            // Clearing the background undoes the black fill set in ambient mode.
            container.setBackground(null);
            titleText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            clock.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        updateDisplay();
    }

    @Override
    public void onUpdateAmbient() {
        super.onUpdateAmbient();
        updateDisplay();
    }

    @Override
    public void onExitAmbient() {
        updateDisplay();
        super.onExitAmbient();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_main);
        setAmbientEnabled();

        container = (BoxInsetLayout) findViewById(R.id.container);
        titleText = (TextView) findViewById(R.id.text);
        clock = (TextView) findViewById(R.id.clock);
    }
}
