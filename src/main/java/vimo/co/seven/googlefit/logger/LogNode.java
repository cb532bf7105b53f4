package vimo.co.seven.googlefit.logger;

/**
 * A destination for log messages. Each implementation decides where a message goes.
 */
public interface LogNode {

    /**
     * Prints a log message.
     */
    void println(int priority, String tag, String msg, Throwable tr);
}
