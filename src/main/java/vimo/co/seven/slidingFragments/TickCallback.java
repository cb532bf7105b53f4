package vimo.co.seven.slidingFragments;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * The Chronometer's tick (message 2): while it ticks, updates the text, tells the listener and
 * posts the next tick 10 ms on.
 */
public class TickCallback implements Handler.Callback {

    private final Chronometer chronometer;

    public TickCallback(Chronometer chronometer) {
        this.chronometer = chronometer;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 2 || !chronometer.isTicking) {
            return false;
        }
        chronometer.updateText(SystemClock.elapsedRealtime());
        chronometer.notifyTick();
        chronometer.handler.sendMessageDelayed(Message.obtain(chronometer.handler, 2), 10);
        return true;
    }
}
