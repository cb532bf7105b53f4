// Stand-in for wunderlist's SlidingLayer: a FrameLayout that slides down from the top edge to
// open and back up to close. Closed, it sits fully above its own top; openLayer / closeLayer move
// it (animated when smooth), and an upward drag on the open layer closes it once it passes half
// its height. The listener hears each change of state as it starts and when it is done.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Unlike the library's layer, which can stick to any edge, this one only slides from the top, and
 * a drag is taken only upward on an open layer.
 */
public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();
    }

    private static final int ANIMATION_MS = 250;

    private final int touchSlop;
    private OnInteractListener onInteractListener;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastY;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnInteractListener(OnInteractListener listener) {
        onInteractListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smooth) {
        moveTo(true, smooth);
    }

    public void closeLayer(boolean smooth) {
        moveTo(false, smooth);
    }

    private void moveTo(final boolean open, boolean smooth) {
        // Listener calls come only on a change of state, so openLayer on an open layer still moves
        // it but tells nobody.
        final boolean changed = open != opened;
        opened = open;
        if (changed && onInteractListener != null) {
            if (open) {
                onInteractListener.onOpen();
            } else {
                onInteractListener.onClose();
            }
        }
        float target = open ? 0 : -getHeight();
        animate().cancel();
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (changed && onInteractListener != null) {
                    if (open) {
                        onInteractListener.onOpened();
                    } else {
                        onInteractListener.onClosed();
                    }
                }
            }
        };
        // Unattached or zero-height layers jump at once, and onOpened / onClosed are heard before
        // moveTo returns.
        if (smooth && isAttachedToWindow() && getHeight() > 0) {
            animate().translationY(target).setDuration(ANIMATION_MS).withEndAction(done);
        } else {
            setTranslationY(target);
            done.run();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!opened) {
            setTranslationY(-h);
        }
    }

    /**
     * Raw screen coordinates are used, since the layer itself moves under the finger.
     */
    private boolean startDrag(MotionEvent event) {
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        if (!dragging && opened && -dy > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            dragging = true;
            lastY = event.getRawY();
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(event);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(event)) {
                    float y = event.getRawY();
                    // The translation is clamped to [-height, 0]; with height 400, at -100, a
                    // finger 50 up gives -150.
                    setTranslationY(Math.max(-getHeight(), Math.min(0, getTranslationY() + y - lastY)));
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // With height 400, a release at -150 stays open and one at -250 closes.
                    moveTo(getTranslationY() > -getHeight() / 2f, true);
                }
                return true;
            default:
                return true;
        }
    }
}
