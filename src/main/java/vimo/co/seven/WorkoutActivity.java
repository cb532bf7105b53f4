/*
 * Runs a workout as ViewPager pages whose index parity marks rest (even) or exercise (odd) pages,
 * with the last page ending the workout. Page fragments call onAppear when a page is shown and
 * onTimeout when its time runs out. onTimeout moves to the next page, while onAppear loads that
 * page's exercise video or, on the last page, adds up calories and opens SummaryActivity. Pause
 * state lives in the static mPaused and currentFragment, and taps, onPause and onResume update it
 * together with the VideoView. Videos download into a shared cache file and loop muted after each
 * completion.
 */
package vimo.co.seven;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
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
import java.util.Date;

public class WorkoutActivity extends FragmentActivity implements
        PageFragment.OnFragmentInteractionListener
{
    /**
     * Read from the "workout" extra and handed on unchanged to SummaryActivity.
     */
    public        Workout             mWorkout;
    private       PagerAdapter        mAdapter;
    private       ViewPager           mPager;
    /**
     * Static, so it is shared beyond this instance; pause and resume calls reach it only while it
     * is non-null.
     */
    public static PageFragment        currentFragment;
    /**
     * Static pause flag; a freshly downloaded video starts only while it is false.
     */
    public static boolean             mPaused;
    /**
     * Play or pause icon flashed briefly after each tap.
     */
    private       ImageView           mPauseView;
    private GestureDetectorCompat     mGestureDetector;
    private static final       String TAG   = "WorkoutActivity";
    private VideoView mVideoView;
    /**
     * True on even pages; the prepared listener mutes the video while it is set.
     */
    private boolean mRest;
    /**
     * Taken in onCreate and sent to the summary as "starttime".
     */
    private Date mStartTime;
    private Context mContext;

    @Override
    protected void onStart()
    {
        super.onStart( );
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop( );
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout);
        mContext = this;

        mWorkout = (Workout) getIntent( ).getSerializableExtra("workout");
        mPauseView = (ImageView) findViewById(R.id.pauseview);
        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new PagerAdapter(getFragmentManager( ), mWorkout);
        mGestureDetector = new GestureDetectorCompat(this, new TapListener( ));

        mPager.setAdapter(mAdapter);
        // Touches feed the tap detector, but returning false lets the ViewPager still handle
        // swipes.
        mPager.setOnTouchListener(new View.OnTouchListener( )
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });

        mVideoView = (VideoView) findViewById(R.id.fragment_video_player_view);
        // Only mutes; playback is started by the download callback, not on preparation.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener( )
        {

            // Mute the video during rest pages
            public void onPrepared(final MediaPlayer mp)
            {
                if (mRest)
                    mp.setVolume(0, 0);
            }
        });

        mStartTime = new Date( );
    }

    @Override
    protected void onResume()
    {
        super.onResume( );
        // On return, the workout resumes whenever mPaused is set, whether onPause or a tap set it.
        PageFragment.currentlyVisible = true;
        // re-activate if paused
        if (currentFragment != null)
        {
            if (mPaused)
            {
                mPaused = false;
                currentFragment.resume( );
                mVideoView.start( );
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause( );
        PageFragment.currentlyVisible = false;
        // deactivate if running
        if (currentFragment != null)
        {
            // Checking first keeps the fragment from getting a second pause call when it is
            // already paused.
            if (!mPaused)
            {
                mPaused = true;
                currentFragment.pause( );
                mVideoView.pause();
            }
        }
    }

    /**
     * Toggles pause for the fragment and the video and sets the icon to match: play when resuming,
     * pause when pausing. The icon is then scaled around its centre and hidden again. With no
     * current fragment nothing changes, and the method returns true either way.
     */
    public boolean onClicked(View v)
    {
        if (currentFragment != null)
        {
            if (mPaused)
            {
                mPaused = false;
                mPauseView.setImageResource(R.drawable.play);
                currentFragment.resume( );
                mVideoView.start();
            }
            else
            {
                mPaused = true;
                mPauseView.setImageResource(R.drawable.pause);
                currentFragment.pause( );
                mVideoView.pause();
            }
            mPauseView.setVisibility(View.VISIBLE);
            // Pivots of 0.5 relative to the view keep its centre fixed while it grows from 1.0 to
            // 1.5 times its size.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            // 300 ms for each animation cycle
            scaleAnimation.setDuration(300);
            // scale up once, then back down
            scaleAnimation.setRepeatCount(1);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener( )
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Hidden after both cycles end, about 600 ms after the tap.
                    mPauseView.setVisibility(View.INVISIBLE);
                }
            });

            mPauseView.startAnimation(scaleAnimation);

        }

        return true;
    }

    /**
     * Advances one page unless already on the last one; with 13 pages, page 11 goes to 12, while
     * page 12 stays put.
     */
    @Override
    public void onTimeout()
    {
        int currentPage = mPager.getCurrentItem( );
        if (currentPage < mAdapter.getCount( ) - 1)
            mPager.setCurrentItem(currentPage + 1);
    }

    /**
     * Loads the video for any page before the last. On the last page it adds up calories per
     * exercise. Example with 3 sets: 12 reps and factor 2 give 12*2*3 = 72, while factor 8 gives
     * 8*3 = 24. The float total is cast to int, dropping any fraction.
     */
    @Override
    public void onAppear()
    {
        int currentPage = mPager.getCurrentItem( );
        if (currentPage < mAdapter.getCount( ) - 1)
            loadVideo();
        else
        {
            float totalcal = 0;
            for (Exercise exercise : mWorkout.exercises)
            {
                // A targetReps above 0 replaces the average rep count.
                int rep = exercise.averagereps;
                if (exercise.targetReps > 0)
                    rep = exercise.targetReps;

                // A caloriesFactor above 5 is counted per set as is, without multiplying by the repetitions
                if (exercise.caloriesFactor > 5)
                    totalcal += exercise.caloriesFactor * mWorkout.sets;
                else
                    totalcal += rep * exercise.caloriesFactor * mWorkout.sets;
            }
            Intent startIntent = new Intent(this, SummaryActivity.class);
            startIntent.putExtra("starttime", mStartTime.getTime());
            startIntent.putExtra("endtime", (new Date()).getTime());
            startIntent.putExtra("workout", mWorkout);
            startIntent.putExtra("calories", (int) totalcal);
            startActivity(startIntent);
        }
    }

    /**
     * Two pages (rest, then exercise) per step, with exercises cycling inside each set. Example
     * with 3 exercises on page 7: step 3, so exercise 3 % 3 = 0 and set 3 / 3 = 1.
     */
    private int[] getExerciseNSet()
    {
        int step = mPager.getCurrentItem( ) / 2;
        int[] res = {step % mWorkout.exercises.size( ), step / mWorkout.exercises.size( )};
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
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

    /**
     * Sets rest mode from page parity before loading, so page 4 mutes and page 5 plays with sound.
     * The last page loads nothing. An exercise found in MyApplication.exerciseMap skips the query,
     * and a query error only shows a toast.
     */
    private void loadVideo()
    {
        Log.d(TAG, "loading video on " + mPager.getCurrentItem());
        mRest = mPager.getCurrentItem( ) %2 == 0;
        if (mPager.getCurrentItem( ) < (mAdapter.getCount( ) - 1))
        {
            int[]                res      = getExerciseNSet( );
            // A rest page and the exercise page after it map to the same exercise, so the rest
            // page shows the upcoming exercise.
            final Exercise       exercise = mWorkout.exercises.get(res[0]);
            mVideoView.setVisibility(View.VISIBLE);
            if (MyApplication.exerciseMap.containsKey(exercise.objectID))
                loadVideo(MyApplication.exerciseMap.get(exercise.objectID));
            else
            {

                ParseQuery<ParseObject> query = ParseQuery.getQuery("Exercise");
                query.getInBackground(exercise.objectID, new GetCallback<ParseObject>( )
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
                            Toast.makeText(mContext, "Failed to download video file. Error: " + e, Toast.LENGTH_LONG).show( );
                        }
                    }
                });
            }
        }
    }

    /**
     * Downloads the exercise video every time, even when the shared file may already hold it. The
     * stale check compares against the exercise of the page shown when the download ends. Because
     * pages 4 and 5 map to the same exercise, a download begun on a rest page is still used on the
     * following exercise page.
     */
    private void loadVideo(final ParseObject exercise)
    {
        ParseFile file = exercise.getParseFile("video");

        file.getDataInBackground(new GetDataCallback( )
        {
            @Override
            public void done(byte[] bytes, ParseException e)
            {
                // A late download for an exercise whose page is no longer shown must not
                // overwrite the shared file.
                if (!exercise.getObjectId( ).equals(mWorkout.exercises.get(getExerciseNSet( )[0]).objectID))
                    return;
                if (e != null)
                {
                    Toast.makeText(mContext, "Failed to download video file. Error: " + e, Toast.LENGTH_LONG).show( );
                }
                else
                {
                    // Playback is stopped before the shared file is rewritten underneath the
                    // player.
                    mVideoView.stopPlayback( );
                    File cacheDir = mContext.getCacheDir( );
                    final File videofile = new File(cacheDir, "video.mp4");
                    try (FileOutputStream fos = new FileOutputStream(videofile.getPath( )))
                    {
                        fos.write(bytes);
                        fos.close( );

                        // Set the path of the video to be played
                        mVideoView.setVideoPath(videofile.getAbsolutePath( ));
                        // Each completion restarts the video from 0 with the volume at zero, so it
                        // repeats silently.
                        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener( )
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                mp.seekTo(0);
                                mp.setVolume(0, 0);
                                mp.start( );
                            }
                        });
                        // While paused the path stays set, and a later tap or onResume starts
                        // playback.
                        if (!mPaused)
                        {
                            mVideoView.start( );
                        }
                    }
                    catch (IOException excep)
                    {
                        Log.e(TAG, "Exception in saving ", excep);
                        Toast.makeText(mContext, "Failed to save video file. Error: " + excep, Toast.LENGTH_LONG).show( );
                    }
                }

            }
        });
    }

    /**
     * A confirmed single tap (not part of a double tap) toggles pause through onClicked.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return onClicked(null);
        }
    }
}
