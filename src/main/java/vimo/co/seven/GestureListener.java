package vimo.co.seven;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the counting screen: a tap opens the save screen for the set on screen, a long
 * press asks whether to clear its reps.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final DetectActivity activity;

    public GestureListener(DetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        activity.saveCurrentSet();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Intent intent = new Intent(activity, WarningClearMotionActivity.class);
        intent.putExtra("clearReps", true);
        activity.startActivityForResult(intent, activity.REQUEST_CODE_DELETE);
    }
}
