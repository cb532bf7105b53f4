/*
 * Routes broadcasts to WearActivity. A picture broadcast stores the GIF bytes on the session's
 * exercise at the given index and refreshes the timer's picture. Any other broadcast is read as a
 * phone command from the "/phoneToWatch" extra, which pauses, resumes or finishes the activity; an
 * unknown or absent command does nothing.
 */
package vimo.co.seven;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import vimo.co.seven.trainer.ExerciseItem;

/**
 * What MessageListenerService hands WearActivity: the phone's commands (pause, resume, stop) and
 * the picture of an exercise of the round.
 */
public class CommandReceiver extends BroadcastReceiver {

    private final WearActivity activity;

    public CommandReceiver(WearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("new.gif.vimo.my.filter".equals(intent.getAction())) {
            int position = intent.getIntExtra("gif position", -1);
            byte[] gif = intent.getByteArrayExtra("gif data");
            List<ExerciseItem> exercises = activity.session.getExercises();
            // Missing bytes or an index outside the exercise list drop the picture; this includes
            // the -1 default when the position extra is absent.
            if (gif != null && position >= 0 && position < exercises.size()) {
                exercises.get(position).setGif(gif);
                if (WearActivity.timer != null) {
                    WearActivity.timer.showPicture();
                }
            }
            return;
        }
        String command = intent.getStringExtra("/phoneToWatch");
        if ("pause".equals(command)) {
            activity.pauseWorkout(false);
        } else if ("resume".equals(command)) {
            activity.resumeWorkout(false);
        } else if ("stop".equals(command)) {
            activity.finish();
        }
    }
}
