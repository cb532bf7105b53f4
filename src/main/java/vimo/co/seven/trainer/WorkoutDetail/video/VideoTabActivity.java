/*
 * Runs a video-guided workout. The one-round exercise list handed over through ObjectPasser is
 * repeated once per round into a flat page list for a view pager. When a watch is connected and
 * has its app installed, the first round's settings are pushed to it as a data item and the watch
 * then drives paging. While the screen is in the foreground, a broadcast receiver turns watch
 * messages into pause, resume, stop, page jumps, gif requests and per-position rep counts; the rep
 * counts are kept in a static map. Finishing, or quitting with saving from the back dialog, writes
 * ExerciseLog rows, a Dashboard row and a Google Fit session, then opens the summary screen.
 */
package vimo.co.seven.trainer.WorkoutDetail.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vimo.co.seven.MyApplication;
import vimo.co.seven.R;
import vimo.co.seven.SyncMotion;
import vimo.co.seven.Utils;
import vimo.co.seven.trainer.ParseUtils;
import vimo.co.seven.trainer.WorkoutDetail.Exercise;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;
import vimo.co.seven.trainer.WorkoutDetail.WorkoutDetailActivity;
import vimo.co.seven.trainer.WorkoutDetail.summary.WorkoutSummaryActivity;
import vimo.co.seven.trainer.WorkoutDetail.video.sync.SendWatchMessageIntentService;
import vimo.co.seven.trainer.WorkoutLogUtils.WorkoutLogUtils;

public class VideoTabActivity extends AppCompatActivity {

    public static final String NUM_OF_ROUNDS = "number of rounds";
    public static final String PASSER_KEY = "singlepasskey";
    /**
     * Watch message strings compared with equals in the receiver; ACTION_STOP is also sent back to
     * the watch through fireMessage when the user quits.
     */
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_RESUME = "resume";
    public static final String ACTION_STOP = "stop";
    public static final String WORKOUT_OBJ_ID = "workout poid";
    public static final String WORKOUT_NAME = "workout name";
    private static final String FLURRY_LOG = "open_workout_video";
    private static final String TAG = "VideoTabActivity";
    /**
     * Reps reported by the watch, keyed by global exercise position (round × exercises per round +
     * index). It is static, so it outlives a single activity instance and is read and cleared by
     * the static saveWorkoutLog.
     */
    private static ConcurrentHashMap<Integer, Integer> map = new ConcurrentHashMap<>();
    /**
     * One entry per page: the round's exercises repeated numberOfRounds times, so its size is
     * rounds × exercises per round.
     */
    private ArrayList<Exercise> list = new ArrayList<>();
    /**
     * Filled only during the first round's pass in onCreate, one entry per exercise of a single
     * round.
     */
    private ArrayList<WatchExercise> watchExerciseList = new ArrayList<>();
    /**
     * A single round of exercises as handed over; if it is null the activity finishes at once and
     * nothing else in onCreate runs.
     */
    private ArrayList<Exercise> exerciseList;
    private SwipeableViewPager mViewPager;
    private boolean isWatch;
    private String workoutName;
    private String workoutObjectId;
    /**
     * Wall-clock start used for the Dashboard session length, separate from startTime, which feeds
     * the summary screen and the Fit session.
     */
    private long workoutStartTime;
    /**
     * Stays null until the asynchronous query in onCreate returns exactly one row; while null,
     * saved logs start their sequence at 0.
     */
    private Double maxSeqNum = null;
    private long startTime;

    //receive message from watch
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The action matches the filter registered in onResume; the payload travels under the
            // "/watchToPhone" extra.
            if(intent.getAction().equals("sam.doe.my.filter")){
                String watchSignal = intent.getStringExtra("/watchToPhone");
                Log.d(TAG, "onReceive: " + watchSignal);
                if(watchSignal == null){
                    return;
                }
                // ACTION_STOP pauses the current video before finishing so playback halts right
                // away.
                if(watchSignal.equals(ACTION_PAUSE)){
                    pause();
                }else if(watchSignal.equals(ACTION_STOP)){
                    pause();
                    finish();
                }else if(watchSignal.equals(ACTION_RESUME)){
                    play();
                }else if(watchSignal.length() > 3 && watchSignal.charAt(0) == 'r' && watchSignal.charAt(1) == 'e' && watchSignal.charAt(2) == 'p'
                        && watchSignal.charAt(3) == ':'){
                    String[] separated = watchSignal.split(":");
                    if(separated.length < 3){
                        return;
                    }
                    try {
                        int repPosition = Integer.parseInt(separated[1]);
                        int reps = Integer.parseInt(separated[2]);
                        Log.d(TAG, "onReceive:  sam update reps at position " + repPosition + " " + reps);
                        // A later message for the same position overwrites the earlier count.
                        map.put(repPosition, reps);
                    }catch(NumberFormatException e){

                    }
                }else if(watchSignal.length() > 3 && watchSignal.charAt(0) == 'g' && watchSignal.charAt(1) == 'i' && watchSignal.charAt(2) == 'f'
                        && watchSignal.charAt(3) == ':'){
                    // Gif requests have the form "gif:<position>". For example, "gif:2" asks for
                    // the third exercise of a round; unparsable positions are ignored.
                    String[] ss = watchSignal.split(":");
                    if(ss.length < 2){
                        return;
                    }
                    try {
                        int loadGifAtPosition = Integer.parseInt(ss[1]);
                        watchSaysLoadGifPosition(loadGifAtPosition);
                    }catch(NumberFormatException e){

                    }
                }
                // numeric signal: page position * 2, an even number means rest mode
                else{
                    try {
                        // For example, "7" gives position 3 with rest off, and "6" gives position
                        // 3 with rest on; text that is not a number is ignored.
                        int myNum = Integer.parseInt(watchSignal);
                        watchSaysGoToPosition(myNum/2, myNum%2 == 0);
                    } catch(NumberFormatException nfe) {

                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tab);
        // Keeps the display awake for the whole workout, since the user is not touching the phone
        // while exercising.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Increments a stored count of how often the workout video screen has been opened.
        WorkoutDetailActivity.setVideoWatchTimes(this, WorkoutDetailActivity.getVideoWatchTimes(this) + 1);
        startTime = WorkoutLogUtils.getCurrentTime();
//      not sending messages to watch if google api not connected or watchApp not installed
        isWatch = MyApplication.mGoogleApiClient.isConnected() && MyApplication.mWatchAppInstalled;
        ParseUtils.getMaxSeqNumToday(new FindCallback<ParseObject>(){
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if(e == null){
                    // Only a single-row result is accepted; an empty or larger result, or an
                    // error, leaves maxSeqNum null.
                    if(list != null && list.size() == 1) {
                        maxSeqNum = list.get(0).getDouble("sequence");
                    }
                }else{
                    Log.e(TAG, "Failed getting maxSeqNumToday: e = " + e.toString());
                }
            }
        });
        //exercise name list to be sent to watch
        ArrayList<String> exerciseNameList = new ArrayList<>();
        //exercise length list to be sent to watch
        ArrayList<Integer> exerciseLengthList = new ArrayList<>();
        //exercise restTime list to be sent to watch
        ArrayList<Integer> exerciseRestTimeList = new ArrayList<>();
        //exercise isTimeBased list to be sent to watch
        ArrayList<Boolean> exerciseIsTimeBased = new ArrayList<>();
        //exercise algorithm list to be sent to watch
        ArrayList<String> exerciseAlgorithms = new ArrayList<>();
        //exercise threshold list to be sent to watch
        ArrayList<Integer> exerciseThresholds = new ArrayList<>();

        exerciseList = (ArrayList<Exercise>) ObjectPasser.getInstance().get(PASSER_KEY);
        // A null list means nothing was handed over; finish() is called and the else branch
        // holding all setup is skipped.
        if(exerciseList == null){
            Log.e(TAG, "onCreate: exerciselist is null!");
            finish();
        }else {
            Bundle data = getIntent().getExtras();
            int numberOfRounds = data.getInt(NUM_OF_ROUNDS);
            workoutObjectId = data.getString(WORKOUT_OBJ_ID);
            workoutName = data.getString(WORKOUT_NAME);
            workoutStartTime = System.currentTimeMillis();
            int numberOfExercisesIn1Round = exerciseList.size();
            int i;
            // With 3 exercises and 2 rounds, list gets 6 pages while each watch list gets 3
            // entries, because the watch repeats the rounds itself using the "rounds" value.
            for (i = 0; i < numberOfRounds; i++) {
                //collect the watch lists from the first round only
                for (Exercise exercise : exerciseList) {
                    list.add(exercise);
                    if (i == 0) {
                        exerciseNameList.add(exercise.getAlt_name());
                        exerciseLengthList.add(exercise.getLength());
                        exerciseRestTimeList.add(exercise.getRestTime());
                        exerciseIsTimeBased.add(exercise.isTimeBased());
                        String algorithm = exercise.getParseObject().getString("algorithm");
                        // An absent algorithm becomes an empty string, so the list sent to the
                        // watch holds no nulls and stays index-aligned with the names.
                        if (algorithm == null) algorithm = "";
                        exerciseAlgorithms.add(algorithm);
                        exerciseThresholds.add(exercise.getParseObject().getInt("threshold"));
                        watchExerciseList.add(new WatchExercise(exercise.getAlt_name(), exercise.getLength(), exercise.getRestTime(),
                                exercise.isTimeBased(), exercise.getGif()));
                    }
                }
            }
            ArrayList<Integer> calorieList = new ArrayList<>();
            // One calorie estimate per page; length is in seconds and is converted to minutes, so
            // 45 s becomes 0.75.
            for(i = 0; i < list.size(); i++){
                calorieList.add(Utils.calculateCalorieWithTime(
                        list.get(i).getLength()/60.0,
                        list.get(i).getName(),
                        Utils.getUserBodyWeightInKg(), 0, this));
            }
            /**
             * The adapter that will provide fragments for each of the sections.
             */
            VideoTabAdapter mSectionsPagerAdapter = new VideoTabAdapter(getSupportFragmentManager(),
                    numberOfExercisesIn1Round, numberOfRounds, list, isWatch, calorieList);
            // Set up the ViewPager with the sections adapter.
            mViewPager = (SwipeableViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            //hide status bar
            if (Build.VERSION.SDK_INT < 16) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    Log.d(TAG, "onPageSelected " + position);
                    // Only in phone mode is the new page told it became the main display; with a
                    // watch, the watch controls playback.
                    if (!isWatch) {
                        VideoTabFragment fragment = (VideoTabFragment) mViewPager.getAdapter()
                                .instantiateItem(mViewPager, position);
                        fragment.viewBecomeMainDisplayFragment();
                    }
                    //pause previous and after fragments
                    if (position - 1 >= 0) {
                        VideoTabFragment fragmentpre = (VideoTabFragment) mViewPager.getAdapter()
                                .instantiateItem(mViewPager, (position - 1));
                        fragmentpre.pause(false);
                    }

                    if (position + 1 < list.size()) {
                        VideoTabFragment fragmentAfter = (VideoTabFragment) mViewPager.getAdapter()
                                .instantiateItem(mViewPager, (position + 1));
                        fragmentAfter.pause(false);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The first exercise's gif goes along with the workout so the watch can show it at
            // once; later gifs are sent on request through watchSaysLoadGifPosition.
            sendWorkoutToWatch(workoutObjectId, numberOfRounds, exerciseLengthList, exerciseRestTimeList, exerciseNameList,
                    exerciseIsTimeBased, exerciseAlgorithms, exerciseThresholds, exerciseList.get(0).getGif());

            //flurry log
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("name", workoutName);
            articleParams.put("hasWatch", isWatch? "true": "false");
            // Started as a timed event so its duration is closed by endTimedEvent in onDestroy.
            FlurryAgent.logEvent(FLURRY_LOG, articleParams, true);
        }
    }

    private void pause(){
        // Acts on the currently shown page, passing true, whereas page changes and the back dialog
        // pass false.
        VideoTabFragment fragment = (VideoTabFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
        fragment.pause(true);
    }

    private void play(){
        VideoTabFragment fragment = (VideoTabFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
        fragment.play(true);
    }

    // update gif from watch
    private void watchSaysLoadGifPosition(final int position){
        Log.d(TAG, "watchSaysLoadGifPosition: " + position);
        // Positions are checked against one round's list, so the watch asks by index within a
        // round; out-of-range requests are dropped.
        if(exerciseList == null || position < 0 || position >= exerciseList.size()){
            return;
        }
        // Nothing is sent without a watch or when the exercise has no gif bytes.
        if(isWatch && exerciseList.get(position).getGif() != null){
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/gif");
            putDataMapRequest.getDataMap().putInt("position", position);
            // The gif bytes travel as an asset under the "/gif" path, together with the position
            // so the watch can match it.
            putDataMapRequest.getDataMap().putAsset("gif", Asset.createFromBytes(exerciseList.get(position).getGif()));
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            Wearable.DataApi.putDataItem(MyApplication.mGoogleApiClient, request)
                    .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(DataApi.DataItemResult dataItemResult) {
                            if (!dataItemResult.getStatus().isSuccess()) {
                                Log.e(TAG, "ERROR: failed to putDataItem, "
                                        + "status code: " + dataItemResult.getStatus().getStatusCode());
                            }
                        }
                    });
        }
    }

    //received from watch
    private void watchSaysGoToPosition(int position, boolean isRest){
        // Smooth scroll; this fires onPageSelected, which pauses the neighbouring pages.
        mViewPager.setCurrentItem(position, true);
        // Reads the current item back rather than using position, so rest mode is set on whichever
        // page the pager actually landed on.
        VideoTabFragment fragment = (VideoTabFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
        fragment.setRestModeFromWatch(isRest);
    }

    //received from phone controller
    public void goToNextVideo(){
        // Advances one page; at the last page the pager keeps the index within its page count.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registered only while in the foreground, paired with the unregister in onPause, so watch
        // messages sent while the screen is hidden are not handled.
        registerReceiver(mReceiver, new IntentFilter("sam.doe.my.filter"));
    }

    @Override
    public void onPause(){
        // Unregisters before super.onPause so the receiver never runs against a paused screen.
        unregisterReceiver();
        super.onPause();
    }



    private void sendWorkoutToWatch(
            final String workoutObjId,
            final int numberOfRounds,
            final ArrayList<Integer> exerciseLengthList,
            final ArrayList<Integer> exerciseRestTimeList,
            final ArrayList<String> exerciseNameList,
            final ArrayList<Boolean> exerciseIsTimeBased,
            final ArrayList<String> exerciseAlgorithms,
            final ArrayList<Integer> exerciseThresholds,
            final byte[] firstGif){

        if(isWatch) {
            // Swiping is turned off so page changes come only from the watch messages and
            // goToNextVideo.
            mViewPager.setPagingEnabled(false);
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/startwworkout");
            ArrayList<Integer> exerciseIsTimeBasedInt = new ArrayList<>();
            // Booleans are encoded as 1 or 0 so they fit an integer list; for example,
            // [true,false] becomes [1,0].
            for(Boolean isTimeBased: exerciseIsTimeBased){
                exerciseIsTimeBasedInt.add(isTimeBased? 1 : 0);
            }
            putDataMapRequest.getDataMap().putString("workoutObjId", workoutObjId);
            // Body weight is sent as a bare number, and the next entry tells the watch whether
            // that number is in pounds.
            putDataMapRequest.getDataMap().putInt("prefWeight", Utils.getUserBodyWeightUnitless());
            putDataMapRequest.getDataMap().putBoolean("user_body_weight_default_unit_lb", Utils.getUserBodyWeightIsLb());
            putDataMapRequest.getDataMap().putAsset("firstGif", Asset.createFromBytes(firstGif));
            putDataMapRequest.getDataMap().putInt("rounds", numberOfRounds);
            putDataMapRequest.getDataMap().putIntegerArrayList("exerciseIsTimeBased", exerciseIsTimeBasedInt);
            putDataMapRequest.getDataMap().putIntegerArrayList("exerciseLength", exerciseLengthList);
            putDataMapRequest.getDataMap().putIntegerArrayList("restTime", exerciseRestTimeList);
            putDataMapRequest.getDataMap().putStringArrayList("exerciseName", exerciseNameList);
            putDataMapRequest.getDataMap().putStringArrayList("exerciseAlgorithms", exerciseAlgorithms);
            putDataMapRequest.getDataMap().putIntegerArrayList("exerciseThresholds", exerciseThresholds);
            //unique value so every request changes the data item
            putDataMapRequest.getDataMap().putString("uniqueTime", Utils.getCurrentDateStringDetail());
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            Wearable.DataApi.putDataItem(MyApplication.mGoogleApiClient, request)
                    .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(DataApi.DataItemResult dataItemResult) {
                            if (!dataItemResult.getStatus().isSuccess()) {
                                Log.e(TAG, "ERROR: failed to putDataItem, "
                                        + "status code: " + dataItemResult.getStatus().getStatusCode());
                            }
                        }
                    });
            // Shown only when the workout was actually handed to the watch.
            Toast.makeText(getApplicationContext(),"Workout sending to watch...Please use watch to control", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        // Closes the timed event opened in onCreate. isFinishing separates a real exit from a
        // configuration-change recreate, so watch reps survive a recreate.
        FlurryAgent.endTimedEvent(FLURRY_LOG);
        // A workout ended without saving leaves no watch reps for the next one to save.
        if (isFinishing()) map.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The current video is paused while the dialog is up; every button acts on this same
        // fragment.
        VideoTabFragment fragment = (VideoTabFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
        fragment.pause(false);
        new AlertDialog.Builder(this)
                .setTitle("Don't give up now!")
                .setPositiveButton("Continue workout", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryAgent.logEvent("video_workout_quit_and_resume");
                        // Resumes the video paused when the dialog opened.
                        fragment.play(false);

                    }
                })
                .setNegativeButton("Save finished exercises and stop", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryAgent.logEvent("Summary_Share");
                        // Tells the watch to stop before the logs are written.
                        fireMessage(ACTION_STOP);
                        // Passes getCurrentSet() - 1, one fewer exercise than
                        // saveCompletedWorkoutLog passes for the same page, so the exercise in
                        // progress is not logged. The rep list is null, so reps come from the
                        // watch map.
                        int calorie = saveWorkoutLog(
                                maxSeqNum,
                                fragment.getCurrentRound() - 1,
                                fragment.getCurrentSet() - 1,
                                getNameList(exerciseList),
                                getLengthList(exerciseList),
                                null,
                                getApplicationContext());
                        // Saved with completed false, marking a workout that was quit early.
                        saveLogToDashboard(workoutObjectId, workoutName, workoutStartTime, calorie, false);
                        saveGoogleFitSession();
                        showSummaryAndFinish(calorie);
                    }
                })
                .setNeutralButton("Stop without saving", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FlurryAgent.logEvent("video_workout_quit_no_save_log");
                        // Leaves without writing any logs; onDestroy then clears the watch reps
                        // because the activity is finishing.
                        finish();
                        fireMessage(ACTION_STOP);
                    }
                })
                .show();
    }

    /** Saves the Dashboard row of a finished workout, also for one the watch ran (WorkoutLogUtils). */
    public static void saveLogToDashboard(String workoutObjectId, String workoutName, long workoutStartTime, int calorie, boolean completed){
        // The long difference is cast to int before dividing, so 90,500 ms gives 90 seconds, with
        // the fraction truncated.
        long currentTime = System.currentTimeMillis();
        int duration = (int) (currentTime - workoutStartTime)/1000;
        Log.d(TAG, "saveLogToDashboard: workout object id is" + workoutObjectId +
                " name " + workoutName + " duration " + duration + " calorie" + calorie );
        ParseObject obj = new ParseObject("Dashboard");
        obj.put("user", ParseUser.getCurrentUser());
        obj.put("channel", "android");
        obj.put("sessionLength", duration);
        obj.put("date", Calendar.getInstance().getTime());
        obj.put("totalCalories", calorie);
        // Points at the Workout row by object id without fetching it.
        obj.put("workout", ParseObject.createWithoutData("Workout", workoutObjectId));
        obj.put("workoutName", workoutName);
        obj.put("finishWorkout", completed);
        // Queued by Parse and sent when a network connection is available, so the call returns
        // without waiting.
        obj.saveEventually();
    }

    /** launch workout summary and then finish activity */
    private void showSummaryAndFinish(int calorie) {
        long endTime = WorkoutLogUtils.getCurrentTime();
        long length = endTime-startTime;

        // Rounded to the nearest second: 90,500 ms gives 91 here, while the Dashboard row
        // truncates to 90.
        int seconds = (int) Math.round(length*1.0/1000);
        Intent myIntent = new Intent(VideoTabActivity.this, WorkoutSummaryActivity.class);
        myIntent.putExtra("calorie",calorie);
        myIntent.putExtra("TIME_SECOND", seconds);
        VideoTabActivity.this.startActivity(myIntent);
        // Finishes after starting the summary, so going back from the summary does not return to
        // the video.
        finish();
    }

    /** insert session into google fit */
    private void saveGoogleFitSession(){
        // Runs as a background task, handed the Fit client from the application and this
        // activity's startTime as the session start.
        WorkoutLogUtils.InsertAndVerifySessionTask fittask = new WorkoutLogUtils.InsertAndVerifySessionTask();
        fittask.setContext(this, ((MyApplication) getApplication()).mGoogleFitClient);
        fittask.execute(startTime);
    }

    public void saveCompletedWorkoutLog(){
        VideoTabFragment fragment = (VideoTabFragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
        // Same save path as quitting from the back dialog, but the current set is counted in full
        // and the Dashboard row is marked completed.
        int calorie = saveWorkoutLog(
                maxSeqNum,
                fragment.getCurrentRound() - 1,
                fragment.getCurrentSet(),
                getNameList(exerciseList),
                getLengthList(exerciseList),
                null,
                getApplicationContext());

        saveLogToDashboard(workoutObjectId, workoutName, workoutStartTime, calorie, true);
        saveGoogleFitSession();

        showSummaryAndFinish(calorie);
    }

    /**
     * Names of one round in page order, index-aligned with getLengthList.
     */
    private static ArrayList<String> getNameList(ArrayList<Exercise> exercises){
        ArrayList<String> output = new ArrayList<>();
        for(Exercise e: exercises){
            output.add(e.getName());
        }
        return output;
    }

    private static ArrayList<Integer> getLengthList(ArrayList<Exercise> exercises){
        ArrayList<Integer> output = new ArrayList<>();
        for(Exercise e: exercises){
            output.add(e.getLength());
        }
        return output;
    }

    /**
     * Builds one ExerciseLog per finished exercise: every exercise of each earlier round, then the
     * first currentSet exercises of the current round. Sequence numbers continue after maxSeq. It
     * starts the batch save and the exercise-name check, and returns the summed calories rounded,
     * without waiting for either save.
     */
    public static int saveWorkoutLog(Double maxSeq, int currentRound, int currentSet, ArrayList<String> exerciseNameList, ArrayList<Integer> exerciseLengthList, ArrayList<Integer> exerciseRepList, Context c){
        Log.d(TAG, "saveWorkoutLog() called with: maxSeq = [" + maxSeq + "], currentRound = [" + currentRound + "], currentSet = [" + currentSet + "], exerciseNameList = [" + exerciseNameList + "], exerciseLengthList = [" + exerciseLengthList + "], exerciseRepList = [" + exerciseRepList + "], c = [" + c + "]");
        double seqNum;
        // With no known maximum for today, numbering starts at 0; otherwise it starts right after
        // it, so a maximum of 5 gives 6, 7, 8 and so on.
        if(maxSeq == null) seqNum = 0.0;
        else seqNum = maxSeq + 1.0;
        HashSet<String> nameSet = new HashSet<>();// for saving to parse db
        ArrayList<ParseObject> exerciseLogsToBeAdded = new ArrayList<>();
        int k = 0;
        //save exercises for past completed rounds
        for(int r = 0; r < currentRound; r++) {
            for (int i = 0; i < exerciseNameList.size(); i++) {
                String exerciseName = exerciseNameList.get(i);
                int length = exerciseLengthList.get(i);
                int rep = getRepsFromMap(k);
                // A supplied rep list replaces the watch map and is read at the same global index
                // k, so it needs an entry for every logged position.
                if(exerciseRepList != null){
                    rep = exerciseRepList.get(k);
                }
                exerciseLogsToBeAdded = save(exerciseName, length, rep, seqNum, exerciseLogsToBeAdded, c);
                nameSet.add(exerciseName);
                seqNum += 1.0;
                k++;

            }
        }
        //save exercises for current round
        for(int i = 0; i < currentSet; i++) {
            String exerciseName = exerciseNameList.get(i);
            int length = exerciseLengthList.get(i);
            int rep = getRepsFromMap(k);
            if(exerciseRepList != null){
                rep = exerciseRepList.get(k);
            }
            exerciseLogsToBeAdded = save(exerciseName, length, rep, seqNum, exerciseLogsToBeAdded, c);
            nameSet.add(exerciseName);
            seqNum += 1.0;
            k++;
        }
        // Cleared once all positions are read, so reps cannot leak into the next workout's logs.
        map.clear();
        // Saved as one batch in the background; failures are only logged.
        ParseObject.saveAllInBackground(exerciseLogsToBeAdded, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e == null){
                    Log.d(TAG, "done saving successfully exercise logs");
                }else{
                    Log.e(TAG, "error saving exercises: e = " + e.toString());
                }
            }
        });
        saveExerciseNames(nameSet);
        //aggregate calorie from exerciseLogs ArrayList
        double totalCal = 0;
        // The calories are read back from the objects just built, so the total does not depend on
        // the save finishing.
        for(int i = 0; i < exerciseLogsToBeAdded.size(); i ++){
            totalCal += exerciseLogsToBeAdded.get(i).getDouble("calories");
        }
        return (int)Math.round(totalCal);
    }

    /**
     * Appends one ExerciseLog to objArray and returns the same list, so callers can reassign it as
     * the loops do.
     */
    private static ArrayList<ParseObject> save(String exerciseName, int timeInSec, int rep, double sequenceNumber, ArrayList<ParseObject> objArray, Context c){
        Log.d(TAG, "save() called with: exerciseName = [" + exerciseName + "], timeInSec = [" + timeInSec + "], sequenceNumber = [" + sequenceNumber + "]");
        ParseObject exerciseLog = new ParseObject("ExerciseLog");
        exerciseLog.put("user", ParseUser.getCurrentUser());
        exerciseLog.put("name", exerciseName);
        exerciseLog.put("date", new Date());
        exerciseLog.put("datestring", Utils.getCurrentDateString());
        exerciseLog.put("reps", rep);
        exerciseLog.put("weight", 0);
        // length is saved in "ms" units, convert sec to ms
        exerciseLog.put("length", timeInSec*1000);
        exerciseLog.put("sequence", sequenceNumber);
        // Calories use minutes, so 45 s becomes 0.75 minutes.
        double totalTimeInMin = timeInSec/60.0;
        exerciseLog.put("calories", Utils.calculateCalorieWithTime(totalTimeInMin, exerciseName, Utils.getUserBodyWeightInKg(), 0, c));
        objArray.add(exerciseLog);
        return objArray;
    }
    //create a syncmotion when saving exercisename to parse
    private static void createSyncMotion(String exerciseName, String exerciseNameObjectid){
        // Registers the name in the application-wide motion map, keyed by exercise name and marked
        // as not from the watch, together with its saved row id.
        SyncMotion syncMotion = new SyncMotion();
        syncMotion.mName = exerciseName;
        syncMotion.isWatch = false;
        syncMotion.parseId = exerciseNameObjectid;
        MyApplication.mMotions.put(exerciseName, syncMotion);
    }

    //save the new exercise name to parse ExerciseName if it is not saved before
    public static void saveExerciseNames(HashSet<String> exerciseNameSet){
        // Each name gets its own asynchronous lookup, and the HashSet passed in holds each name
        // only once.
        for(final String exerciseName: exerciseNameSet) {
            ParseUtils.getExerciseName(exerciseName, new FindCallback<ParseObject>() {
                public void done(final List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        // A row is created only when the lookup finds no match for this name.
                        if (list.size() == 0) {
                            final ParseObject exercisNameObj = new ParseObject("ExerciseName");
                            exercisNameObj.put("user", ParseUser.getCurrentUser());
                            exercisNameObj.put("name", exerciseName);
                            exercisNameObj.saveEventually(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if(e == null){
                                        // Runs after the save completes, so the object id passed
                                        // here has been assigned.
                                        createSyncMotion(exerciseName, exercisNameObj.getObjectId());
                                    }else{
                                        Log.e(TAG, "Error: saving exercise names to parse, e = " + e.toString());

                                    }
                                }
                            });
                        } else {
                            Log.d(TAG, "Don't save, " + exerciseName + " already existed. list size is " + list.size());
                        }
                    } else {
                        Log.e(TAG, "Error: getting exercise names from parse, e = " + e.toString());
                    }
                }
            });
        }
    }


    public void fireMessage(String text){
        // Passes the text to SendWatchMessageIntentService under the "input extra" key; the
        // service does the sending off the main thread.
        Intent msgIntent = new Intent(this, SendWatchMessageIntentService.class);
        msgIntent.putExtra("input extra", text);
        startService(msgIntent);
    }

    /**
     * get reps reported by the watch
     * @param position global exercise position
     * @return reps received from watch, or 0 if none
     */
    private static int getRepsFromMap(int position){
        // A position the watch never reported counts as 0 reps.
        return map.containsKey(position)? map.get(position) : 0;
    }

    private void unregisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // field is then set to null so later calls skip the unregister.
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
            mReceiver = null;
        }
    }
}
