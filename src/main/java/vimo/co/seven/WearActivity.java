/*
 * Runs a timed workout on the watch. onCreate rebuilds a WorkoutSession from parallel lists in the
 * launching intent and shows it one page per exercise in a ViewPager, with a pause overlay laid
 * over the pager. Pause, resume and stop are mirrored to the phone by starting
 * SendPhoneMessageIntentService with an "action type" extra. The public static timer and paused
 * fields hold the pause state and outlive any one instance. onNextPage moves through the pages
 * and, past the last one, hands the rep counts and the launch extras to SummaryActivity; leaving
 * the screen before then pauses both sides and posts a notification that reopens this activity.
 */
package vimo.co.seven;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vimo.co.seven.trainer.ExerciseItem;
import vimo.co.seven.trainer.WorkoutSession;
import vimo.co.seven.trainer.sync.SendPhoneMessageIntentService;

public class WearActivity extends WearableActivity implements WorkoutPageListener {
    /**
     * Fragment that pauseTimer and resumeTimer act on; nothing in this class assigns it, so it
     * stays null until set elsewhere, and resumeWorkout and onStop check it first.
     */
    public static WorkoutPageFragment timer;
    /**
     * Static, so it survives this activity; onCreate resets it before a new workout starts.
     */
    public static boolean paused = false;
    public WorkoutSession session;
    WearPagerAdapter pagerAdapter;
    private long startTime;
    private View pauseView;
    /**
     * One slot per exercise per round, e.g. 7 exercises and 3 rounds give 21 slots; filled through
     * setRepCount and sent to the summary as "repList".
     */
    private int[] repCounts;
    private TextView titleView;
    private TextView sessionInfoView;
    private ViewPager pager;
    private GestureDetectorCompat gestureDetector;

    /**
     * Registered in onResume and unregistered in onPause, so commands only arrive while the
     * activity is in the foreground.
     */
    private BroadcastReceiver commandReceiver = new CommandReceiver(this);

    /**
     * Tells the phone which page is showing; the position goes in the "gotopage" extra, and the
     * action type has the same name.
     */
    void fireActionGoToPage(int position) {
        Log.d("WearActivity", "fireActionGoToPage() called with: position = [" + position + "]");
        Intent messageIntent = new Intent(this, SendPhoneMessageIntentService.class);
        messageIntent.putExtra("action type", "gotopage");
        messageIntent.putExtra("gotopage", position);
        startService(messageIntent);
    }

    /**
     * Sends an action with no payload, such as "pause", "resume" or "stop".
     */
    private void sendMessage(String action_type) {
        Log.d("WearActivity", "sendMessage() called with: action_type = [" + action_type + "]");
        Intent messageIntent = new Intent(this, SendPhoneMessageIntentService.class);
        messageIntent.putExtra("action type", action_type);
        startService(messageIntent);
    }

    /**
     * Does nothing unless a timer exists and the workout is paused, so repeated calls have no
     * effect; with sendMessage false only the watch state changes and the phone is not told.
     */
    void resumeWorkout(boolean sendMessage) {
        if (timer != null) {
            if (paused) {
// reset pause state
                paused = false;
// resume timer
                timer.resumeTimer();
// hide pause view
                pauseView.setVisibility(View.GONE);
                if (sendMessage) {
// send resume action to phone
                    sendMessage("resume");
                }
            }
        }
    }

    /**
     * The paused guard stops a second call from refilling the overlay or sending a second "pause".
     * It needs pager, session, timer and the overlay views to be set.
     */
    final void pauseWorkout(boolean sendMessage) {

        if (!paused) {

            // Asks the adapter for the fragment at the current position, so the overlay numbers
            // describe the page on screen.
            WorkoutPageFragment currentFragment = (WorkoutPageFragment) (pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
// set pause screen content
            String formatString = getResources().getString(R.string.workout_information);
            String roundFormatString = getResources().getString(R.string.rounds_information);
            // Each resource format takes two numbers, e.g. round 2 of 3 on the title line and
            // exercise 4 of 7 on the info line.
            titleView.setText(String.format(roundFormatString, currentFragment.getRoundNumber(), session.getRoundCount()));
            sessionInfoView.setText(String.format(formatString, currentFragment.getExerciseNumber(), session.getExercises().size()));
// set pause view to visible
            pauseView.setVisibility(View.VISIBLE);
// set to pause state
            paused = true;
// stop timer
            timer.pauseTimer();
            if (sendMessage) {
// send pause action to phone
                sendMessage("pause");
            }
        }


    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the exception is caught here and the field is cleared.
     */
    private void unregisterCommandReceiver() {
        try {
            if (commandReceiver != null) {
                unregisterReceiver(commandReceiver);
            }
        } catch (IllegalArgumentException e) {
            commandReceiver = null;
        }
    }

    /**
     * On any page but the last (index count - 1), moves forward one page and vibrates for 500 ms;
     * on the last page it ends the workout.
     */
    @Override
    public void onNextPage() {
        int currentPage = pager.getCurrentItem();
        if (currentPage < pagerAdapter.getCount() - 1) {
            pager.setCurrentItem(currentPage + 1);
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
        } else {
            Intent summaryIntent = new Intent(this, SummaryActivity.class);
            // NEW_TASK with CLEAR_TASK makes the summary the root of a new task, so back does not
            // return to this workout.
            summaryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Launch extras are forwarded unchanged, together with the start time recorded in
            // onCreate and the counted reps.
            summaryIntent.putExtra("workoutObjId", getIntent().getStringExtra("workoutObjId"));
            summaryIntent.putExtra("startTime", startTime);
            summaryIntent.putExtra("round", getIntent().getIntExtra("round", 0));
            summaryIntent.putExtra("nameList", getIntent().getStringArrayListExtra("nameList"));
            summaryIntent.putExtra("lengthList", getIntent().getStringArrayListExtra("lengthList"));
            summaryIntent.putExtra("repList", repCounts);
            startActivity(summaryIntent);

// cancel resume notification
            NotificationManagerCompat.from(WearActivity.this).cancel(5);
// send stop action to phone
            sendMessage("stop");

            // Stops onStop from pausing and posting the resume notification once the summary has
            // been launched.
            finished = true;
        }
    }

    /**
     * index must lie in 0 to repCounts.length - 1, or the array access throws.
     */
    public void setRepCount(int index, int rep) {
        repCounts[index] = rep;
    }

    /**
     * The swipe detector sees every touch before the pager and the pause overlay do, and a touch
     * it consumes never reaches them. Until onCreate has built it, touches go straight to the
     * views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }

        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear);
        Log.d("WearActivity", "onCreate: workout object id is " + getIntent().getStringExtra("workoutObjId"));

        // With the default 0, repCounts gets no slots.
        int round = getIntent().getIntExtra("round", 0);
        startTime = DisplayUtils.currentTime();
        byte[] firstImageByteArray = getIntent().getByteArrayExtra("firstGif");

        ArrayList<String> nameList = getIntent().getStringArrayListExtra("nameList");
        ArrayList<Integer> lengthList = getIntent().getIntegerArrayListExtra("lengthList");
        ArrayList<Integer> restList = getIntent().getIntegerArrayListExtra("restTimeList");
        ArrayList<String> algorithmList = getIntent().getStringArrayListExtra("exerciseAlgorithms");
        ArrayList<Integer> thresholdList = getIntent().getIntegerArrayListExtra("exerciseThresholds");
        boolean[] isTimeBasedList = getIntent().getBooleanArrayExtra("exerciseIsTimeBased");

        // Only these three lists are checked; the algorithm, threshold and time-based lists are
        // read by index below and need at least lengthList.size() entries.
        if (nameList != null && lengthList != null && restList != null) {
// initalize exercise_list from list to object
            List<ExerciseItem> exercise_list = new ArrayList<>();

// initialize repCount array
            repCounts = new int[nameList.size() * round];
            // a new workout starts running, even if the last one was left paused
            paused = false;
            for (int i = 0; i < repCounts.length; i++) {
                repCounts[i] = 0;
            }

            // One ExerciseItem per entry of lengthList; only the first gets the "firstGif" image
            // bytes, the rest get null.
            for (int i = 0; i < lengthList.size(); i++) {
                exercise_list.add(new ExerciseItem(nameList.get(i), lengthList.get(i), restList.get(i), isTimeBasedList[i], i == 0 ? firstImageByteArray : null, algorithmList.get(i), thresholdList.get(i)));
            }
            session = new WorkoutSession(round, exercise_list);

// cancel the earlier notification
            NotificationManagerCompat.from(WearActivity.this).cancel(4);

            pager = (ViewPager) findViewById(R.id.pager);
            pagerAdapter = new WearPagerAdapter(getFragmentManager(), session, this);
            pager.setAdapter(pagerAdapter);
            // The adapter reports page events back to this activity through its listener
            // interface, and page changes go to WearPageChangeListener.
            pager.addOnPageChangeListener(new WearPageChangeListener(this));

            // Keeps the activity on screen in ambient mode instead of returning to the watch face.
            setAmbientEnabled();

            MyApplication.mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

// pause screen set-up
            FrameLayout parentView = (FrameLayout) findViewById(R.id.wearParentView);
            // If inflation fails the error is only logged, and the overlay views and the gesture
            // detector stay null, so swipes are not detected.
            try {
                // Inflated without a parent and then added to the root FrameLayout, so it sits
                // above the pager, hidden until pauseWorkout shows it.
                pauseView = getLayoutInflater().inflate(R.layout.activity_workout_pause, null);
// find pause view elements
                titleView = (TextView) pauseView.findViewById(R.id.titleTextView);
                sessionInfoView = (TextView) pauseView.findViewById(R.id.workout_session_information);
                LinearLayout end_button = (LinearLayout) pauseView.findViewById(R.id.end_workout_button);
                LinearLayout resume_button = ((LinearLayout) pauseView.findViewById(R.id.resume_workout_button));

                pauseView.setVisibility(View.GONE);
                parentView.addView(pauseView);

// set end button onclick
                end_button.setOnClickListener(new EndWorkoutClickListener(this));
// set resume button onclick
                resume_button.setOnClickListener(new ResumeWorkoutClickListener(this));

                gestureDetector = new GestureDetectorCompat(this, new SwipeGestureListener(this));
            } catch (Exception e) {
                Log.d("WearActivity", "error inflating dismissView " + e);
            }
        } else {
            finish();
        }
    }

    /**
     * Runs on every destroy, so "stop" is sent here even when onNextPage has already sent it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
// cancel resume notification
        NotificationManagerCompat.from(this).cancel(5);
// send stop action to phone
        sendMessage("stop");
    }

    @Override
    protected void onPause() {
// unregister command receiver
        unregisterCommandReceiver();

        super.onPause();

        // Static flag on the fragment class that tells fragments whether this activity is in the
        // foreground.
        WorkoutPageFragment.activityResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WorkoutPageFragment.activityResumed = true;

        IntentFilter ifilter = new IntentFilter();
        // Only these two actions reach commandReceiver.
        ifilter.addAction("jordan.kim.my.filter");
        ifilter.addAction("new.gif.vimo.my.filter");
        registerReceiver(commandReceiver, ifilter);
    }

    /**
     * Set once, when the summary is launched, and never cleared.
     */
    private boolean finished;

    /**
     * When the activity stops before the workout ends, the watch and phone timers are paused and a
     * notification is posted to come back.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!finished) {
// mark the workout as paused
            paused = true;
// stop wear timer
            if (timer != null) {
                timer.pauseTimer();
            }
// stop phone timer
            sendMessage("pause");

            // open app when tapping the resume notification
            Intent intent = new Intent(getApplicationContext(), WearActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras each time.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Create the action
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.empty, null, pIntent).build();

            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("TrackMyFitness")
                    .setContentText("Tap to resume")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.launchbg))
// keep the notification on this device
                    .setLocalOnly(true)
// vibrate on receiving
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .addAction(action)
// tapping the notification runs the first action
                    .extend(new NotificationCompat.WearableExtender().setContentAction(0))
                    .build();

            // Same id 5 that onNextPage and onDestroy cancel.
            NotificationManagerCompat.from(this).notify(5, notification);

        }
    }


}
