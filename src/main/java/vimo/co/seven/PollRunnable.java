/*
 * Builds the start intent from fields the service holds and starts the activity from the service.
 * The fields are read when run() executes, not when the runnable is made, so the intent carries
 * whatever the service holds at that moment.
 */
package vimo.co.seven;

import android.content.Intent;

/**
 * Run by MessageListenerService a moment after the phone's start notification: mode 0 opens the
 * trainer workout it stored from /startwworkout, mode 1 the freestyle rep counter.
 */
public class PollRunnable implements Runnable {

    private final MessageListenerService service;

    public PollRunnable(MessageListenerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Intent intent;
        // Any mode other than 0 opens the rep counter with no extras.
        if (service.mode == 0) {
            intent = new Intent(service, WearActivity.class);
            intent.putExtra("workoutObjId", service.workoutId);
            intent.putExtra("round", service.rounds);
            intent.putExtra("firstGif", service.firstGif);
            intent.putStringArrayListExtra("nameList", service.exerciseNames);
            intent.putIntegerArrayListExtra("lengthList", service.exerciseLengths);
            intent.putIntegerArrayListExtra("restTimeList", service.restTimes);
            intent.putStringArrayListExtra("exerciseAlgorithms", service.exerciseAlgorithms);
            intent.putIntegerArrayListExtra("exerciseThresholds", service.exerciseThresholds);
            intent.putExtra("exerciseIsTimeBased", service.timeBased);
        } else {
            intent = new Intent(service, DetectActivity.class);
        }
        // NEW_TASK is needed to start an activity from a Service context. CLEAR_TASK drops the
        // activities that task held, so the new screen is the only one in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        service.startActivity(intent);
    }
}
