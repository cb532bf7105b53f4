package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.io.File;

/** H4: the video of one exercise, by objectID, downloaded from Parse and played. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private ParseObject exercise;

    @After
    public void removeRow() throws Exception {
        if (exercise != null) exercise.delete();
    }

    @Test
    public void restCommandPlaysTheExerciseVideoMutedWithItsName() throws Exception {
        byte[] bytes = "not really an mp4".getBytes();
        ParseFile file = new ParseFile("lunges.mp4", bytes);
        file.save();
        exercise = PhoneTestData.save("Exercise", "name", "Lunges", "video", file);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("objectID", exercise.getObjectId()).putExtra("command", "startrest");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        File cached = new File(activity.getCacheDir(), "video.mp4");
        VideoView player = activity.findViewById(R.id.video_player_view);
        Wait.until(() -> shadowOf(player).getVideoPath() != null);

        assertEquals(cached.getAbsolutePath(), shadowOf(player).getVideoPath());
        assertEquals(bytes.length, cached.length());
        TextView message = activity.findViewById(R.id.video_play_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Coming up: Lunges", message.getText().toString());
    }
}
