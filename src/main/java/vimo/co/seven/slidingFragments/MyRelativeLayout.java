/*
 * Takes over upward drags from its children and opens the sliding layer when a touch ends.
 * onInterceptTouchEvent watches move events. Once the upward movement within one event exceeds the
 * touch slop, it sets isScrolling, and from then on it intercepts every move, so later events go
 * to onTouchEvent. When ACTION_UP or ACTION_CANCEL reaches onTouchEvent, it calls
 * DetectActivity.openSlidingLayer, and both handlers reset isScrolling.
 */
package vimo.co.seven.slidingFragments;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import vimo.co.seven.DetectActivity;

public class MyRelativeLayout extends RelativeLayout {

    private String tag = this.getClass().getSimpleName();
    private int touchSlop;
    private boolean isScrolling;

    public MyRelativeLayout(Context context) {
        super(context);
        initTouchSlop();
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    /**
     * Measures only the batched history inside this one event, oldest Y minus newest Y, so the
     * value is positive when the finger moves up. It returns 0 when there is no history. For
     * example, historical Y values of 100 down to 80 give 20.
     */
    private double getVerticalDelta(MotionEvent event) {
        double yd = 0;
        int N = event.getHistorySize();
        if (N >= 1)
            yd = (event.getHistoricalY(0) - event.getHistoricalY(N-1));
        return yd;
    }

    public void initTouchSlop() {
        // The touch slop is in pixels for this device, the same unit as the event coordinates.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean intercept = false;

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_MOVE:
                // After a scroll has started, every further move is intercepted until up or cancel
                // resets the flag.
                if (isScrolling) {
                    Log.d(tag, "scrolling");
                    intercept = true;
                } else if (getVerticalDelta(event) > touchSlop) {
                    Log.d(tag, "start scrolling");
                    isScrolling = true;
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isScrolling = false;
                Log.d(tag, "stop scrolling");
                break;
            // ACTION_DOWN lands here, so each new gesture starts with isScrolling cleared.
            default:
                isScrolling = false;
                Log.d(tag, "onInterceptTouchEvent stop scrolling");
                break;
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any up or cancel that reaches this handler opens the layer, whether or not a
                // scroll was detected.
                DetectActivity.openSlidingLayer();
                isScrolling = false;
                Log.d(tag, "onTouchEvent stop scrolling");
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                isScrolling = false;
                Log.d(tag, "onTouchEvent stop scrolling default");
                break;
        }

        // The return value comes from RelativeLayout's own handling.
        return super.onTouchEvent(event);
    }
}
