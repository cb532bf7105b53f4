/*
 * A SlidingLayer that lets mostly horizontal drags pass to its children. From each ACTION_DOWN it
 * adds up the absolute horizontal and vertical movement. Once the horizontal total is larger, it
 * declines to intercept. Otherwise it leaves the decision to SlidingLayer.
 */
package vimo.co.seven.customizedViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.wunderlist.slidinglayer.SlidingLayer;

public class CustomizedSlidingLayer extends SlidingLayer {

    /**
     * These are sums of absolute steps, not net displacement, so back-and-forth movement still
     * counts toward a direction.
     */
    private float totalDx, totalDy;
    private float lastX, lastY;

    public CustomizedSlidingLayer(Context context) {
        super(context);
    }

    public CustomizedSlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedSlidingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = totalDx = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = event.getX();
                final float curY = event.getY();
                totalDx += Math.abs(curX - lastX);
                totalDy += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // For example, moves of (5,2) then (4,1) give totalDx 9 and totalDy 3, so the
                // child keeps the gesture.
                if (totalDx > totalDy) {
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

}
