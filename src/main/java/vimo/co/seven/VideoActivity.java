/*
 * Plays one exercise video full screen and is steered by a "command" extra: "stop" finishes,
 * "pause" and "resume" act on playback, and any other command loads the exercise named by
 * "objectID", with "startrest" also marking a rest period. loadExercise finds the exercise in
 * MyApplication.exerciseMap or through a background Parse query. loadVideo then either replays the
 * cached file or downloads the "video" file into a single cache file. playVideo points the
 * VideoView at that file. The prepared listener set in onCreate seeks to the saved position and
 * starts only while playing, and the completion listener loops the video muted. mExerciseObjectID
 * marks the exercise currently wanted, so late callbacks for an older one are dropped.
 */
package vimo.co.seven;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoActivity extends Activity
{
    /**
     * Its prepared listener, set once in onCreate, runs again each time playVideo sets a new path.
     */
    private VideoView mVideoPlayerView;
    private String TAG = this.getClass().getSimpleName();
    private TextView mMessage;
    /**
     * Loading dialog, or null when none is shown; the load paths reset it to null after dismissing
     * it, so loadExercise can tell whether one is already up.
     */
    private ProgressDialog mProgress;
    /**
     * Exercise currently asked for; both background callbacks compare against it and ignore
     * answers for any other ID.
     */
    private String mExerciseObjectID;
    /**
     * Exercise whose bytes are fully written to video.mp4; a match with a requested exercise lets
     * loadVideo replay the file without downloading.
     */
    private ParseObject mLastExercise = null;
    /**
     * Whether the video should run once a seek finishes; "pause" clears it and "resume" or any
     * exercise command sets it.
     */
    private boolean mPlaying;
    /**
     * Set after the first full play-through, so a re-prepared video (for example after recreation)
     * stays muted.
     */
    private boolean mLoop = false;
    /**
     * Milliseconds to seek to when the video is prepared; restored from saved state and reset to 0
     * for a new exercise.
     */
    private int mPosition = 0;
    /**
     * Rest mode: shows a "Coming up" line with the exercise name and mutes the sound.
     */
    private boolean mRest;
    private Context mContext;

    @Override
    protected void onStart()
    {
        super.onStart();
        // Starts an analytics session that onStop ends.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        mContext = this;

        mVideoPlayerView = (VideoView) findViewById(R.id.video_player_view);

        // make video fullscreen
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a 1080 by 1920 pixel screen the view gets a minimum width of 1080 and a minimum
        // height of 1920.
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        mVideoPlayerView.setMinimumWidth(width);
        mVideoPlayerView.setMinimumHeight(height);

        mMessage = (TextView) findViewById(R.id.video_play_message);

        // After recreation the state comes only from the bundle keys written in
        // onSaveInstanceState, and the intent's command is not read again.
        if (savedInstanceState != null)
        {
            mExerciseObjectID = savedInstanceState.getString("objectID");
            mPlaying = savedInstanceState.getBoolean("playing");
            mRest = savedInstanceState.getBoolean("rest");
            mPosition = savedInstanceState.getInt("position");
            mLoop = savedInstanceState.getBoolean("loop");
        }
        else
        {
            Intent intent = getIntent();
            String command = intent.getStringExtra("command");
            if (command != null && command.equals("stop"))
            {
                finish();
            }
            else if (command != null && (command.equals("resume") || command.equals("pause")))
            {
                // On a fresh launch "pause" or "resume" carries no exercise ID, so nothing is
                // loaded below; the prepared listener is still set for a later exercise command.
            }

            // Read whatever the command is; a null ID means nothing is loaded at the end of
            // onCreate.
            mExerciseObjectID = intent.getStringExtra("objectID");

            // Only "startrest" sets rest mode; any other command leaves mRest at its default of
            // false.
            if (command != null && command.equals("startrest"))
                mRest = true;

            mPlaying = true;
        }

        // Registered before loadExercise, so the listener is already in place when the first video
        // finishes preparing.
        mVideoPlayerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            // Mute during rest or looping, then resume from the saved position
            public void onPrepared(final MediaPlayer mp)
            {
                if (mRest || mLoop)
                    mp.setVolume(0, 0);

                // Starting only in the seek-complete callback makes playback begin at mPosition
                // rather than at 0; with mPlaying false the player stays at that frame.
                mp.seekTo(mPosition);
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
                {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer)
                    {
                        if (mPlaying)
                            mediaPlayer.start();
                    }
                });

            }
        });

        // A null ID, as on a launch with only "pause" or "resume", loads nothing.
        if (mExerciseObjectID != null)
            loadExercise();

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("objectID", mExerciseObjectID);
        // Current playback position in milliseconds, which the prepared listener seeks back to
        // after recreation.
        outState.putInt("position", mVideoPlayerView.getCurrentPosition());
        outState.putBoolean("playing", mPlaying);
        outState.putBoolean("rest", mRest);
        outState.putBoolean("loop", mLoop);
        // I am going to ignore lastExercise
    }

    /**
     * Handles commands that arrive while the activity already exists. "resume" and "pause" act on
     * the view directly, "stop" finishes, and any other command is treated as a new exercise: its
     * ID, rest flag and play state are taken from the intent, and the loop flag and position are
     * reset before loading.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        String command = intent.getStringExtra("command");
        if (command != null)
        {
            if (command.equals("resume"))
            {
                mPlaying = true;
                mVideoPlayerView.start();
            }
            else if (command.equals("pause"))
            {
                mPlaying = false;
                mVideoPlayerView.pause();
            }
            else if (command.equals("stop"))
            {
                finish();
            }
            else
            {
                mExerciseObjectID = intent.getStringExtra("objectID");
                if (command.equals("startrest"))
                    mRest = true;
                else
                    mRest = false;
                mPlaying = true;
                mLoop = false;
                // Without this reset the new video would start where the previous one stopped.
                mPosition = 0;
                loadExercise();
            }
        }
    }

    /**
     * The dialog appears only when nothing is playing and none is already shown, so switching
     * exercises mid-play does not cover the video. A hit in MyApplication.exerciseMap skips the
     * network query. On a query error the failure is logged, the dialog is dismissed and the
     * current video keeps playing.
     */
    private void loadExercise()
    {
        if (!mVideoPlayerView.isPlaying() && mProgress == null)
            mProgress = ProgressDialog.show(mContext, "Loading video...", "Please wait ...");
        if (MyApplication.exerciseMap.containsKey(mExerciseObjectID))
            loadVideo(MyApplication.exerciseMap.get(mExerciseObjectID));
        else
        {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Exercise");
            query.getInBackground(mExerciseObjectID, new GetCallback<ParseObject>()
            {
                @Override
                public void done(final ParseObject exercise, ParseException e)
                {
                    if (e == null)
                    {
                        loadVideo(exercise);
                    }
                    else
                    {
                        Log.d(TAG, "Error: " + e.getMessage());
                        // Any exception from dismissing the dialog is swallowed so the callback
                        // still returns normally.
                        try
                        {
                            if (mProgress != null && mProgress.isShowing())
                            {
                                mProgress.dismiss( );
                                mProgress = null;
                            }
                        }
                        catch (Exception e2)
                        {
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // Dismissed here so the dialog does not outlive the visible activity.
        if (mProgress != null && mProgress.isShowing())
            mProgress.dismiss( );
    }

    /**
     * Sets the rest message, then replays the cached file if it already holds this exercise, or
     * downloads it otherwise. Every exercise shares the one file name video.mp4 in the cache
     * directory, so each download replaces the previous video.
     */
    private void loadVideo(final ParseObject exercise)
    {
        // A late answer for an exercise no longer asked for shows nothing.
        if (!exercise.getObjectId().equals(mExerciseObjectID))
            return;
        if (mRest)
        {
            mMessage.setVisibility(View.VISIBLE);
            mMessage.setText("Coming up: " + exercise.getString("name"));
        }
        else
        {
            mMessage.setVisibility(View.INVISIBLE);
        }
        ParseFile file = exercise.getParseFile("video");
        File cacheDir = mContext.getCacheDir( );
        final File videofile = new File(cacheDir, "video.mp4");

        // Matching IDs mean the shared file already holds this exercise's video, so no download is
        // needed.
        if (mLastExercise != null && mLastExercise.getObjectId().equals(exercise.getObjectId()))
        {
            // this video is already downloaded and video file is populated
            playVideo(videofile);
            try
            {
                if (mProgress != null && mProgress.isShowing())
                {
                    mProgress.dismiss( );
                    mProgress = null;
                }
            }
            catch (Exception e2)
            {
            }
        }
        else
        {

            file.getDataInBackground(new GetDataCallback( )
            {
                @Override
                public void done(byte[] bytes, ParseException e)
                {
                    // A late download of an exercise no longer asked for must not overwrite the
                    // shared file.
                    if (!exercise.getObjectId().equals(mExerciseObjectID))
                        return;
                    if (e != null)
                    {
                        Toast.makeText(mContext, "Failed to download video file. Error: " + e, Toast.LENGTH_LONG).show( );
                    }
                    else
                    {
                        // Playback is stopped before the shared file is rewritten underneath the
                        // player.
                        mVideoPlayerView.stopPlayback( );
                        // The file holds no whole video until this write is done.
                        mLastExercise = null;
                        try (FileOutputStream fos = new FileOutputStream(videofile.getPath( )))
                        {
                            fos.write(bytes);
                            fos.close( );
                            // Recorded only after a successful write; if the write throws, the
                            // next request for this exercise downloads again.
                            mLastExercise = exercise;
                            playVideo(videofile);
                        }
                        catch (IOException excep)
                        {
                            Log.e(TAG, "Exception in saving ", excep);
                        }
                    }
                    // Runs on both the success and the failure path, so the dialog never stays up
                    // after a download ends.
                    try
                    {
                        if (mProgress != null && mProgress.isShowing())
                        {
                            mProgress.dismiss( );
                            mProgress = null;
                        }
                    }
                    catch (Exception e2)
                    {
                    }
                }
            });
        }
    }

    /**
     * Setting the path prepares the video, which fires the prepared listener from onCreate to seek
     * and start it. The completion listener sets mLoop and restarts from 0 with the volume at
     * zero, so after one full play-through the video repeats silently.
     */
    private void playVideo(File videofile)
    {
        // Set the path of the video to be played
        mVideoPlayerView.setVideoPath(videofile.getAbsolutePath( ));

        mVideoPlayerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener( )
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mLoop = true;
                if (mp != null)
                {
                    mp.seekTo(0);
                    mp.setVolume(0, 0);
                    mp.start( );
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            // Up button closes this screen; every other item goes to the default handling.
            case android.R.id.home:
                // code to execute when the Up button is tapped
                finish( );
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
