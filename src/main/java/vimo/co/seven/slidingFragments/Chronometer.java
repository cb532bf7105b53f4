package vimo.co.seven.slidingFragments;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Text view that shows the time elapsed since its base time.
 */
public class Chronometer extends TextView {

    private long elapsed;
    private long baseTime;
    private boolean isStarted;
    private boolean isVisible;
    boolean isTicking;
    private OnChronometerTickListener tickListener;
    Handler handler = new Handler(new TickCallback(this));

    /**
     * Initialize this Chronometer object.
     * Sets the base to the current time.
     */
    public Chronometer(Context context) {
        this(context, null, 0);
    }

    public Chronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Formats elapsed ms as [HH:]MM:SS:hh, with hours shown only above zero. For example,
     * 3,723,450 ms gives 1 h, 123,450 left, 2 min, 3,450 left, 3 s, 450 ms, "01:02:03:45".
     */
    final synchronized void updateText(long now) {
        elapsed = now - baseTime; // just measure the elapsed time
        DecimalFormat formatter = new DecimalFormat("00");

        int hours = (int) (elapsed / (3600 * 1000));
        int remaining = (int) (elapsed % (3600 * 1000));

        int minutes = remaining / (60 * 1000);
        remaining = remaining % (60 * 1000);

        int seconds = remaining / 1000;
        long millis = (int) elapsed % 1000;

        int hundredth = (int) (millis / 10);
        String text;
        text = hours > 0 ? (formatter.format(hours) + ":") : "";
        text += formatter.format(minutes) + ":";
        text += formatter.format(seconds) + ":";
        text += formatter.format(hundredth);

        setText(text);
    }

    private void init() {
        // Base and "now" both use elapsedRealtime. A value passed to setBase must come from the
        // same clock.
        baseTime = SystemClock.elapsedRealtime();
        updateText(baseTime);
    }

    private void updateRunning() {
        // Ticks run only while both visible and started. Comparing with isTicking stops a second
        // message chain from being queued.
        boolean running = isVisible && isStarted;
        if (running != isTicking) {
            if (running) {
                // Refreshes and notifies at once, so the display does not wait for the first
                // delayed tick.
                updateText(SystemClock.elapsedRealtime());
                notifyTick();
                // tick messages use what == 2
                handler.sendMessageDelayed(Message.obtain(handler, 2), 10);
            } else {
                 // Removes any queued tick so the chain ends.
                 handler.removeMessages(2);
            }
            isTicking = running;
        }
    }

    /**
     * Starts updating the display while the view is visible.
     */
    public void start() {
        isStarted = true;
        updateRunning();
    }

    /**
     * Stops updating the display. The base time is kept.
     */
    public void stop() {
        // The base is not moved, so after start() the display counts from the original base,
        // including the stopped time.
        isStarted = false;
        updateRunning();
    }

    /**
     * Register a callback to be invoked when the chronometer changes.
     *
     * @param listener The callback that will run.
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.tickListener = listener;
    }

    /**
     * @return The callback invoked as the chronometer changes.
     */
    public OnChronometerTickListener getOnChronometerTickListener() {
        return tickListener;
    }

    /**
     * Get the time that this chronometer is based off of.
     *
     * @return The base time, in milliseconds.
     */
    public long getBase() {
        return baseTime;
    }

    /**
     * Sets the time that this chronometer is based off of.
     *
     * @param time The base time, in milliseconds.
     */
    public void setBase(long time) {
        baseTime = time;
        // The listener runs before the text update. getTimeElapsed() inside the listener still
        // returns the previous value.
        notifyTick();
        updateText(SystemClock.elapsedRealtime());
    }

    /**
     * Returns the value from the last text update, not a fresh reading.
     */
    public long getTimeElapsed() {
        return elapsed;
    }

    void notifyTick() {
        if (tickListener != null)
            tickListener.onChronometerTick(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view counts as not visible, so ticking stops.
        isVisible = false;
        updateRunning();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        isVisible = (visibility == VISIBLE);
        updateRunning();
    }
}
