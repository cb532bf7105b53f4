/*
 * Runs one exercise screen: a muted, looping video, a rest countdown followed by an exercise
 * countdown, and separate sound players for the up-next cue, the exercise audio and the start and
 * end beeps. onCreateView fills the labels from the arguments and builds a rest timer that is not
 * yet started. When the video is prepared, auto-start mode enters the rest phase; otherwise only
 * the video runs until viewBecomeMainDisplayFragment is called. When the rest timer finishes,
 * createTimer switches to the exercise timer. When that finishes, it either shows the completion
 * dialog or calls goToNextVideo on the host, which must be a VideoTabActivity. isResting, timer,
 * timer_time and the four players are shared by the timer callbacks, pause/play and the
 * watch-driven setRestModeFromWatch.
 */
package vimo.co.seven.trainer.WorkoutDetail.video;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;

import vimo.co.seven.R;

public class VideoTabFragment extends Fragment {
    private static final String TAG = "VideoTabFragment";
    /**
     * Bundle keys that newInstance writes and the getters read back through getArguments(). A key
     * must be read with the same type it was stored with, or the default value comes back.
     */
    private static final String ARG_EXERCISE_NAME = "title";
    private static final String ARG_VIDEO_PATH = "video_path";
    private static final String ARG_AUDIO_PATH = "audio_path";
    private static final String ARG_UPNEXT_PATH = "upnext_path";
    private static final String ARG_REST_TIME = "REST time";
    private static final String ARG_LENGTH = "exercise length";
    private static final String ARG_CURRENT_ROUND = "current round";
    private static final String ARG_CURRENT_SET = "current set";
    private static final String ARG_TOTAL_ROUND = "total round";
    private static final String ARG_TOTAL_SET = "total set";
    private static final String ARG_AUTO_START = "star automatically";
    private static final String ARG_IS_LAST = "last exercise";
    private static final String ARG_IS_WATCH = "watch";
    private static final String ARG_CALORIE = "calorie";

    /**
     * At most one countdown is live, because createTimer cancels the previous one before it builds
     * a new one.
     */
    private CountDownTimer timer;
    /**
     * Starts true because every exercise opens with rest. Every timer finish sets it to false. It
     * decides which label a tick updates, which beep may fire and which players play() resumes.
     */
    private boolean isResting = true;
    private TextView rest_remaining_time_text;
    /**
     * Each player is released and set to null on completion, in onStop and in
     * setRestModeFromWatch, so null means there is nothing to resume.
     */
    private MediaPlayer startWorkoutPlayer;
    private MediaPlayer endWorkoutPlayer = null;
    private MediaPlayer audioPlayer;
    private MediaPlayer upNextPlayer;
    private VideoView videoView;
    private FrameLayout restFrameBox;
    private ImageView playPauseView;
    private TextView remainingTime;
    /**
     * The millisUntilFinished from the latest tick. play() restarts the countdown from this value
     * because pause() cancels the timer instead of suspending it.
     */
    private long timer_time;

    public VideoTabFragment() {
        // Required empty public constructor
    }

    /**
     * restTime and length are in seconds; callers multiply them by 1000 before creating timers, so
     * restTime 10 gives a 10000 ms countdown. currentRound and currentSet feed the "of" labels and
     * the two getters.
     */
    public static VideoTabFragment newInstance(String exerciseName, String videoFileName, String audioFileName, String upnextAudio, int restTime, int length, int currentRound, int currentSet, int totalRound, int setCount, boolean star_auto, boolean isLast, boolean isWatch, int calorie) {
        VideoTabFragment fragment = new VideoTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EXERCISE_NAME, exerciseName);
        args.putString(ARG_VIDEO_PATH, videoFileName);
        args.putString(ARG_AUDIO_PATH, audioFileName);
        args.putString(ARG_UPNEXT_PATH, upnextAudio);
        args.putInt(ARG_REST_TIME, restTime);
        args.putInt(ARG_LENGTH, length);
        args.putInt(ARG_CURRENT_ROUND, currentRound);
        args.putInt(ARG_CURRENT_SET, currentSet);
        args.putInt(ARG_TOTAL_ROUND, totalRound);
        args.putInt(ARG_TOTAL_SET, setCount);
        args.putBoolean(ARG_AUTO_START, star_auto);
        args.putBoolean(ARG_IS_LAST, isLast);
        args.putBoolean(ARG_IS_WATCH, isWatch);
        args.putInt(ARG_CALORIE, calorie);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs a created view, because restFrameBox is used without a check. All four players are
     * stopped and released first so no sound from the earlier phase overlaps the new one. The
     * chosen phase then starts with its full duration rather than any remaining time.
     */
    public void setRestModeFromWatch(boolean isRest){
        isResting = isRest;
        restFrameBox.setVisibility(isResting ? View.VISIBLE : View.GONE);

        //Stop any beep or audio currently playing
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        if (startWorkoutPlayer != null) {
            startWorkoutPlayer.stop();
            startWorkoutPlayer.release();
            startWorkoutPlayer = null;
        }
        if (endWorkoutPlayer != null) {
            endWorkoutPlayer.stop();
            endWorkoutPlayer.release();
            endWorkoutPlayer = null;
        }

        if (upNextPlayer != null){
            upNextPlayer.stop();
            upNextPlayer.release();
            upNextPlayer = null;
        }

        // Rest plays the up-next cue and exercise plays the exercise audio, each released once
        // finished so play() will not replay it.
        if (isRest){
            createTimer(getArguments().getInt(ARG_REST_TIME) * 1000, true, true);
             upNextPlayer = MediaPlayer.create(getContext(), Uri.parse(getArguments().getString(ARG_UPNEXT_PATH)));
             upNextPlayer.start();
            upNextPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    upNextPlayer.release();
                    upNextPlayer = null;
                }
            });
        }else{
            createTimer(getArguments().getInt(ARG_LENGTH) * 1000, false, true);
            audioPlayer = MediaPlayer.create(getContext(), Uri.parse(getArguments().getString(ARG_AUDIO_PATH)));
            audioPlayer.start();
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    audioPlayer.release();
                    audioPlayer = null;
                }
            });
        }
        if (videoView != null) videoView.start();
    }

    public int getCurrentRound(){
        return getArguments().getInt(ARG_CURRENT_ROUND);
    }

    public int getCurrentSet(){
        return getArguments().getInt(ARG_CURRENT_SET);
    }
    /**
     * Restarts the rest phase from the full rest time and resets the exercise label to the full
     * length. The isAdded check keeps getString and the views from being used when the fragment is
     * detached. It resumes the up-next player that onCreateView created without starting.
     */
    public void viewBecomeMainDisplayFragment() {
        if (isAdded()) {
            restFrameBox.setVisibility(View.VISIBLE);
            isResting = true;
            createTimer(getArguments().getInt(ARG_REST_TIME) * 1000, true, true);
            remainingTime.setText(getString(R.string.single_num, getArguments().getInt(ARG_LENGTH)));
            if (videoView != null) videoView.start();
            if (upNextPlayer != null) upNextPlayer.start();
        }
    }

    /**
     * Only players that are currently playing are paused, so play() can tell which sounds to
     * restart. The timer is cancelled, so the remaining time survives only in timer_time. With
     * animation true, the pause icon is flashed.
     */
    public void pause(boolean animation) {
        if (videoView != null) videoView.pause();
        if (timer != null) timer.cancel();
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
        if (startWorkoutPlayer != null && startWorkoutPlayer.isPlaying()) {
            startWorkoutPlayer.pause();
        }
        if (endWorkoutPlayer != null && endWorkoutPlayer.isPlaying()) {
            endWorkoutPlayer.pause();
        }
        if (upNextPlayer != null && upNextPlayer.isPlaying()) upNextPlayer.pause();

        if (animation) animatePlayPause(true);
    }

    /**
     * Resumes only the sounds of the current phase: up-next and the start beep while resting, the
     * exercise audio and end beep otherwise. The new timer starts from the last tick value, not
     * the exact pause moment.
     * Example: paused 400 ms after a tick reporting 7000 ms, it resumes with 7000 ms. timer_time
     * is 0 before the first tick, so a timer created then finishes at once.
     */
    public void play(boolean animation) {
        if (videoView != null) videoView.start();
        if (audioPlayer != null && !audioPlayer.isPlaying() && !isResting) audioPlayer.start();
        if (startWorkoutPlayer != null && !startWorkoutPlayer.isPlaying() && isResting) startWorkoutPlayer.start();
        if (endWorkoutPlayer != null && !endWorkoutPlayer.isPlaying() && !isResting) endWorkoutPlayer.start();
        if (upNextPlayer != null && !upNextPlayer.isPlaying() && isResting) upNextPlayer.start();
        createTimer(timer_time, isResting, true);

        if (animation) animatePlayPause(false);
    }

    /**
     * The icon is reset to full size and opacity before each run, because the last animation left
     * it at alpha 0 and scale 10. It then grows tenfold and fades out over 1000 ms.
     */
    private void animatePlayPause(boolean isPause) {
        if (!isAdded()) {
            Log.e(TAG, "animatePlayPause: NOT ATTACHED TO ACTIVITY");
        } else {
            if (isPause)
                playPauseView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pause_24dp, getContext().getTheme()));
            else {
                playPauseView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_arrow_24dp, getContext().getTheme()));
            }
            playPauseView.setAlpha(1f);
            playPauseView.setScaleX(1);
            playPauseView.setScaleY(1);
            playPauseView.animate().setDuration(1000).scaleX(10).scaleY(10).alpha(0).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    /**
     * Labels are filled once from the arguments; only the timer callbacks change the two time
     * labels later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_video_tab, container, false);
        playPauseView = (ImageView) rootView.findViewById(R.id.playPauseView);

        TextView calorieText = (TextView) rootView.findViewById(R.id.calorieText);
        calorieText.setText(getString(R.string.single_num,getArguments().getInt(ARG_CALORIE)));

        restFrameBox = (FrameLayout) rootView.findViewById(R.id.restFade);
        rest_remaining_time_text = (TextView) rootView.findViewById(R.id.restTime);
        rest_remaining_time_text.setText(getString(R.string.single_num,getArguments().getInt(ARG_REST_TIME)));

        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
        textView.setText(getArguments().getString(ARG_EXERCISE_NAME));

        TextView round = (TextView) rootView.findViewById(R.id.round);
        round.setText(getString(R.string.roundof,getArguments().getInt(ARG_CURRENT_ROUND), getArguments().getInt(ARG_TOTAL_ROUND)));

        TextView set = (TextView) rootView.findViewById(R.id.set);
        set.setText(getString(R.string.exerciseof,getArguments().getInt(ARG_CURRENT_SET), getArguments().getInt(ARG_TOTAL_SET)));

        remainingTime = (TextView) rootView.findViewById(R.id.remainingTime);
        remainingTime.setText(getString(R.string.single_num,getArguments().getInt(ARG_LENGTH)));

        videoView = (VideoView) rootView.findViewById(R.id.VideoView);
        final View clickArea = rootView.findViewById(R.id.clickarea);
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host cast and getActivity() below need the fragment attached.
                if (!isAdded()) return;
                // The video's playing state serves as the pause/resume toggle. The host is told
                // "pause" or "resume" after the local change.
                if (videoView.isPlaying()) {
                    pause(true);
                    ((VideoTabActivity) getActivity()).fireMessage("pause");
                } else {
                    play(true);
                    ((VideoTabActivity) getActivity()).fireMessage("resume");
                }
            }
        });
        final String videoPath = getArguments().getString(ARG_VIDEO_PATH);
        // A null or empty video path ends the activity. No timer or up-next player is created in
        // that case.
        if (TextUtils.isEmpty(videoPath)){
            getActivity().finish();
        }else{
            videoView.setVideoPath(getArguments().getString(ARG_VIDEO_PATH));
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.GONE);
                    // With auto-start, the rest countdown begins once the video is ready.
                    // Otherwise the video plays alone and the countdown waits for
                    // viewBecomeMainDisplayFragment.
                    if (getArguments().getBoolean(ARG_AUTO_START, false))
                        viewBecomeMainDisplayFragment();
                    else videoView.start();
                    // The video track is muted; all audible sound comes from the separate
                    // MediaPlayers.
                    mp.setVolume(0f, 0f);
                }
            });
            // Restarting on completion loops the clip for the whole rest and exercise time.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.start();
                }
            });
            // Created but not started (startRightAway false), so the rest time does not run before
            // the video is ready.
            createTimer(getArguments().getInt(ARG_REST_TIME) * 1000, true, false);
            upNextPlayer = MediaPlayer.create(getContext(), Uri.parse(getArguments().getString(ARG_UPNEXT_PATH)));
            // Released once finished, as in setRestModeFromWatch, so play() does not replay it.
            if (upNextPlayer != null) upNextPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    upNextPlayer.release();
                    upNextPlayer = null;
                }
            });

        }
        return rootView;
    }

    /**
     * Leaving the screen halts the video, the timer and the sounds without the icon animation.
     */
    @Override
    public void onPause() {
        super.onPause();
        pause(false);
    }

    /**
     * Players are released, not paused. After this, play() finds them null and resumes only the
     * video and the timer.
     */
    @Override
    public void onStop() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (startWorkoutPlayer != null) {
            startWorkoutPlayer.release();
            startWorkoutPlayer = null;
        }
        if (endWorkoutPlayer != null) {
            endWorkoutPlayer.release();
            endWorkoutPlayer = null;
        }
        if (upNextPlayer != null){
            upNextPlayer.release();
            upNextPlayer = null;
        }
        super.onStop();
    }

    /**
     * Runs on every tick. getString and getContext need an attached fragment, so detached ticks
     * are logged and dropped.
     */
    private void checkLessThan3Seconds(long millisUntilFinished) {
        if (!isAdded()) {
            Log.e(TAG, "checkLessThan3Seconds: NOT ATTACHED TO ACTIVITY");
            return;
        }

        // Whole seconds, truncated: 2999 ms gives 2, and 999 ms gives 0.
        final int remain = (int) (millisUntilFinished / 1000);
        // let player beep end_round_beep when is not resting and time is running out
        if (endWorkoutPlayer == null && !isResting && remain <= 2 && remain != Integer.parseInt(remainingTime.getText().toString())) {
            endWorkoutPlayer = MediaPlayer.create(getContext(), R.raw.end_round_beep);
            if (endWorkoutPlayer != null) {
                endWorkoutPlayer.start();
                endWorkoutPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        endWorkoutPlayer.release();
                        endWorkoutPlayer = null;
                    }
                });
            }
        }

        // let player beep round_start_beep when exercise starts (when rest time just ends)
        if (startWorkoutPlayer == null && isResting && remain <= 2 && remain > 1 && remain != Integer.parseInt(remainingTime.getText().toString())) {
            startWorkoutPlayer = MediaPlayer.create(getContext(), R.raw.round_start_beep);
            if (startWorkoutPlayer != null) {
                startWorkoutPlayer.start();
                startWorkoutPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        startWorkoutPlayer.release();
                        startWorkoutPlayer = null;
                    }
                });
            }
        }

        // update the ui
        if (isResting) {
            if (rest_remaining_time_text != null) {
                rest_remaining_time_text.setText(getString(R.string.single_num, remain));
            }
        } else {
            if (remainingTime != null) {
                remainingTime.setText(getString(R.string.single_num, remain));
            }
        }
    }

    /**
     * Ticks come every 1000 ms. A millisecond value of 0, as from play() before any tick, finishes
     * right away. With startRightAway false the timer is only stored, and it still replaces and
     * cancels the old one.
     */
    private void createTimer(long millisecond, final boolean isRestTimer, boolean startRightAway) {
        if (timer != null) timer.cancel();
        timer = null;

        timer = new CountDownTimer(millisecond, 1000) {
            public void onTick(long millisUntilFinished) {
                timer_time = millisUntilFinished;
                checkLessThan3Seconds(millisUntilFinished);
            }

            // Cleared for both timer kinds. After a rest timer the exercise phase starts; after an
            // exercise timer the fragment moves on or ends.
            public void onFinish() {
                isResting = false;
                // The rest overlay is hidden and the exercise countdown starts from the full
                // length. Exercise audio plays here only outside watch mode; in watch mode
                // setRestModeFromWatch starts it instead.
                if (isRestTimer) {
                    restFrameBox.setVisibility(View.GONE);
                    createTimer(getArguments().getInt(ARG_LENGTH) * 1000, false, true);
                    if(!getArguments().getBoolean(ARG_IS_WATCH)) {
                        audioPlayer = MediaPlayer.create(getContext(), Uri.parse(getArguments().getString(ARG_AUDIO_PATH)));
                        if (audioPlayer != null) {
                            audioPlayer.start();
                            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (audioPlayer != null) {
                                        audioPlayer.release();
                                        audioPlayer = null;
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // On the last exercise, the video stops and a dialog that cannot be dismissed
                    // offers save (handled by the host's saveCompletedWorkoutLog) or quit
                    // (finishes the activity). Each choice logs its own analytics event.
                    if (getArguments().getBoolean(ARG_IS_LAST, false)) {
                        videoView.pause();

                        new AlertDialog.Builder(getContext())
                                .setTitle("Great work!")
                                .setMessage("You've completed the workout.")
                                .setPositiveButton("End session and save workout", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FlurryAgent.logEvent("workout_finished_save");
                                        ((VideoTabActivity) getActivity()).saveCompletedWorkoutLog();
                                    }
                                })
                                .setNegativeButton("Quit without saving", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FlurryAgent.logEvent("workout_finished_no_save");
                                        getActivity().finish();
                                    }
                                })
                                .setCancelable(false)
                                .show();

                        FlurryAgent.logEvent("Workout_Detail_End_Workout");

                        return;
                    }

                    // The activity can be null if the countdown ends after the fragment has been
                    // detached; then nothing advances.
                    VideoTabActivity activity = (VideoTabActivity) getActivity();
                    if (activity != null) activity.goToNextVideo();
                    return;
                }
            }
        };

        // Starting is optional, so onCreateView can prepare a countdown while the video still
        // loads.
        if (startRightAway) timer.start();
    }

}
