/*
 * Ends the clear screen with RESULT_CANCELED, so a caller waiting for its result sees nothing
 * cleared.
 */
package vimo.co.seven;

import android.app.Activity;
import android.view.View;

/**
 * No on the clear screen: nothing changes.
 */
public class ClearNoListener implements View.OnClickListener {

    private final Activity activity;

    public ClearNoListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The result must be set before finish() for the caller to receive it.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
