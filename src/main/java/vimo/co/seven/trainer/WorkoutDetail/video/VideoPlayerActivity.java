/*
 * Starts a full-screen player for one exercise's server video and closes it when playback ends.
 * navigateURL picks the video file and packs its URL and the exercise's display name into the
 * intent; onCreate reads both back, sets the title from the name and starts playback only once the
 * stream is prepared.
 */
package vimo.co.seven.trainer.WorkoutDetail.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.parse.ParseFile;

import vimo.co.seven.R;
import vimo.co.seven.trainer.WorkoutDetail.Exercise;

/**
 * Plays one exercise's video from the server, full screen; the screen closes when it ends.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private static final String EXTRA_URL = "video url";
    private static final String EXTRA_NAME = "exercise name";

    public static void navigateURL(AppCompatActivity activity, Exercise exercise) {
        // The "video" file is preferred; "loopVideo1" is used only when the row has no "video".
        ParseFile video = exercise.getParseObject().getParseFile("video");
        if (video == null) video = exercise.getParseObject().getParseFile("loopVideo1");
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra(EXTRA_URL, video.getUrl());
        intent.putExtra(EXTRA_NAME, exercise.getAlt_name());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        setTitle(getIntent().getStringExtra(EXTRA_NAME));
        final VideoView videoView = (VideoView) findViewById(R.id.videoPlayer);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_URL)));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starting waits for onPrepared, since the stream is not ready to play right after
                // setVideoURI.
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The end of playback finishes the activity, which returns to the screen that
                // launched it.
                finish();
            }
        });
    }
}
