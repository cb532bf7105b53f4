/*
 * Confirmation screen for three kinds of clearing chosen by extras: all ("clearAll"), reps
 * ("clearReps"), or the single motion named by "singleDeletePosition". It sets the prompt text,
 * then hands all three values to ClearYesListener on the yes button; the no button gets
 * ClearNoListener.
 */
package vimo.co.seven;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.widget.ImageButton;
import android.widget.TextView;

public class WarningClearMotionActivity extends WearableActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_motion);

        setAmbientEnabled();

        Intent intent = getIntent();
        boolean clearAll = intent.getBooleanExtra("clearAll", false);
        final String singleDeletePosition = getIntent().getStringExtra("singleDeletePosition");
        final boolean clearReps = getIntent().getBooleanExtra("clearReps", false);

        TextView detailText = (TextView) findViewById(R.id.detailText);

        // With only clearAll set, the layout's own text remains. If both flags are set, "Clear
        // reps?" wins because that check runs second.
        if (!clearAll && !clearReps) {
            detailText.setText("Delete motion for " + singleDeletePosition + "?");
        }

        if (clearReps) {
            detailText.setText("Clear reps?");
        }

        ((ImageButton) findViewById(R.id.imageButtonYes))
                .setOnClickListener(new ClearYesListener(this, clearReps, clearAll,
                        singleDeletePosition));
        ((ImageButton) findViewById(R.id.imageButtonNo))
                .setOnClickListener(new ClearNoListener(this));

        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        // The same font asset is applied to both the title and the prompt.
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/dosis_300.ttf");
        titleText.setTypeface(typeface);
        detailText.setTypeface(typeface);
    }
}
