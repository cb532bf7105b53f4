package vimo.co.seven;

/**
 * Sends the finished set on; told before the next set begins.
 */
public interface SaveListener {
    void sendWorkoutLog();
}
