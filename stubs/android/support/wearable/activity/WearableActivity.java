// Stand-in for the Wearable support library's WearableActivity: a plain Activity that keeps the
// ambient state. The watch system enters and leaves ambient mode; this host has none, so the
// callbacks only run when something (a test) calls them, and they record the state.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

public class WearableActivity extends Activity {

    private boolean ambient;

    /**
     * Asks the system to keep this activity in ambient mode instead of leaving it. Nothing on this
     * host switches to ambient mode, so there is nothing to register.
     */
    public void setAmbientEnabled() {
    }

    public boolean isAmbient() {
        return ambient;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
        ambient = true;
    }

    public void onUpdateAmbient() {
    }

    public void onExitAmbient() {
        ambient = false;
    }
}
