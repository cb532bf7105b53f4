package vimo.co.seven;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches on the counting screen to the activity's gesture detector.
 */
public class OuterTouchListener implements View.OnTouchListener {

    private final DetectActivity activity;

    public OuterTouchListener(DetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
