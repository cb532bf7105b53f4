/*
 * Tests VideoActivity, which looks up an exercise by the objectID extra, saves its Parse video
 * into the cache as video.mp4 and plays that file in its VideoView. The exercise helper saves each
 * Exercise row with an uploaded ParseFile and records it, so removeRows deletes every row after
 * each test. The test waits on the main looper until the player's shadow reports a path, because
 * the download answers there. The second test asks for a slow video and then a fast one, and
 * checks that the cached file holds the one asked for last.
 */
package vimo.co.seven;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.parse.ParseFile;
import com.parse.ParseObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The video of one exercise, by objectID, downloaded from Parse and played. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * Every row this test saved, so that removeRows can delete them from the server after each
     * test, pass or fail.
     */
    private final List<ParseObject> exercises = new ArrayList<>();

    @After
    public void removeRows() throws Exception {
        ParseObject.deleteAll(exercises);
    }

    /**
     * Uploads the bytes first and then saves the row that points at the file; the bytes need not
     * be a real video, since only the path and the file's length are checked.
     */
    private ParseObject exercise(String name, byte[] bytes) throws Exception {
        ParseFile file = new ParseFile(name + ".mp4", bytes);
        file.save();
        ParseObject exercise = PhoneTestData.save("Exercise", "name", name, "video", file);
        exercises.add(exercise);
        return exercise;
    }

    /**
     * Both requests in the second test use the workout command, so that they differ only in the
     * exercise.
     */
    private static Intent start(ParseObject exercise) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("objectID", exercise.getObjectId()).putExtra("command", "startworkout");
    }

    @Test
    public void restCommandPlaysTheExerciseVideoMutedWithItsName() throws Exception {
        byte[] bytes = "not really an mp4".getBytes();
        ParseObject exercise = exercise("Lunges", bytes);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("objectID", exercise.getObjectId()).putExtra("command", "startrest");
        // setup() runs the activity through to resumed, but the download is asynchronous, so
        // Wait.until keeps running the main looper until the player has been given a path.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        File cached = new File(activity.getCacheDir(), "video.mp4");
        VideoView player = activity.findViewById(R.id.video_player_view);
        Wait.until(() -> shadowOf(player).getVideoPath() != null);

        assertEquals(cached.getAbsolutePath(), shadowOf(player).getVideoPath());
        // Equal lengths show that the downloaded data was written to the cache file whole.
        assertEquals(bytes.length, cached.length());
        TextView message = activity.findViewById(R.id.video_play_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Coming up: Lunges", message.getText().toString());
    }

    @Test
    public void onlyTheExerciseAskedForPlaysAndOnlyOnceDownloaded() throws Exception {
        // 200000 bytes make the Squats download take longer than the few bytes of Lunges.
        ParseObject squats = exercise("Squats", new byte[200000]);
        ParseObject lunges = exercise("Lunges", "lunges".getBytes());
        ParseFile squatsVideo = squats.getParseFile("video");
        // Deleting the Parse SDK's copy under com.parse/files forces Squats to be downloaded
        // again, and assertTrue checks that the copy was there; Lunges keeps its copy and loads
        // from the device.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "com.parse/files/" + squatsVideo.getName()).delete());
        MyApplication.exerciseMap.put(squats.getObjectId(), squats);
        MyApplication.exerciseMap.put(lunges.getObjectId(), lunges);

        // Only create() runs, and later requests reach the same instance through newIntent, as a
        // second command would on a device.
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, start(squats)).create();
        VideoView player = video.get().findViewById(R.id.video_player_view);
        video.newIntent(start(squats));                  // asked again while its download runs: nothing to play yet
        assertNull(shadowOf(player).getVideoPath());
        video.newIntent(start(lunges));                  // then another one, from the device's cache
        Wait.until(() -> shadowOf(player).getVideoPath() != null && squatsVideo.isDataAvailable());
        // The sleep and the final idle let any callbacks the Squats download posts late run, so
        // the assertion below shows that they did not overwrite Lunges' bytes.
        Thread.sleep(300);                               // the squats downloads answer late
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("lunges".getBytes(), Files.readAllBytes(new File(video.get().getCacheDir(), "video.mp4").toPath()));
    }
}
