/*
 * Ties the sliding layer's callbacks to DetectActivity's listening. Counting stops as soon as the
 * layer begins to open and resumes only once it has fully closed, so a half-finished slide counts
 * nothing.
 */
package vimo.co.seven;

import com.wunderlist.slidinglayer.SlidingLayer;

/**
 * No reps are counted while the menu layer is open.
 */
public class SlidingLayerListener implements SlidingLayer.OnInteractListener {

    private final DetectActivity activity;

    public SlidingLayerListener(DetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpen() {
        activity.stopListening();
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onClosed() {
        activity.startListening();
    }
}
