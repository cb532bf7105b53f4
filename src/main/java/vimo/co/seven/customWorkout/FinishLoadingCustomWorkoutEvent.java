/*
 * Carries the outcome of a custom workout load over the EventBus, as success or error status.
 */
package vimo.co.seven.customWorkout;

public class FinishLoadingCustomWorkoutEvent {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR = 1;
    private int statusCode;

    public FinishLoadingCustomWorkoutEvent(int statusCode) {

        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
