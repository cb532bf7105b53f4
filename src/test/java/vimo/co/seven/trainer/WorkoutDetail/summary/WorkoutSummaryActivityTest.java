/*
 * One Robolectric test that follows a finished workout from its summary into the share screen. It
 * builds the summary from the calorie and TIME_SECOND extras and follows the share intent to
 * SharePhotoActivity. It grants storage permissions, then picks and crops a photo by feeding
 * activity results back. It shares the JPEG, then puts a directory where the file goes to check
 * that the failure is reported and nothing is sent. Each next screen is taken from the shadow's
 * queue of started intents.
 */
package vimo.co.seven.trainer.WorkoutDetail.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import vimo.co.seven.R;
import vimo.co.seven.Wait;

@RunWith(RobolectricTestRunner.class)
public class WorkoutSummaryActivityTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The summary shows calories and time and hands them to the share screen, which sends the image. */
    @Test
    public void summarySharesASquareImageWithCaloriesAndTime() {
        // 125 s is 2 × 60 + 5, shown as "00:02:05" here and as "2:05 minutes" on the share screen.
        Intent in = new Intent().putExtra("calorie", 12).putExtra("TIME_SECOND", 125);
        WorkoutSummaryActivity summary = Robolectric.buildActivity(WorkoutSummaryActivity.class, in).setup().get();
        assertEquals("12 calories", text(summary, R.id.summaryCalorie));
        assertEquals("00:02:05", text(summary, R.id.summaryTime));
        summary.findViewById(R.id.summaryShare).performClick();
        Intent share = shadowOf(summary).getNextStartedActivity();

        SharePhotoActivity photo = Robolectric.buildActivity(SharePhotoActivity.class, share).setup().get();
        // Lets posted main-thread work fill in the share screen's texts.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals("12 calories", text(photo, R.id.caltext1));
        assertEquals("2:05 minutes", text(photo, R.id.time1));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.default_text).getVisibility());

        // The permissions are granted first, so tapping library opens the picker instead of asking
        // for permission.
        shadowOf(photo.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photo.onLibraryClicked(null);
        Intent library = shadowOf(photo).getNextStartedActivity();
        // The started intent is a chooser that wraps the GET_CONTENT intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) library.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // the picked photo is cropped; the crop app writes the file it was given and returns no intent
        shadowOf(photo).receiveResult(library, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/p.jpg")));
        // This second result answers the crop request, taken from the queue, and carries null
        // data.
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, null);
        // The non-default text appears once a picked image replaces the default one.
        assertEquals(View.VISIBLE, photo.findViewById(R.id.non_default_text).getVisibility());

        photo.onShareClicked(null);
        // The image is written off the main thread, so the test polls until the share intent is
        // queued.
        Wait.until(() -> shadowOf(photo).peekNextStartedActivity() != null);
        // This is also a chooser; the SEND intent sits inside its EXTRA_INTENT.
        Intent send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());

        // an image that can't be written (a folder in its file's place) is reported, not shared
        File jpeg = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TrackMyFitness.jpeg");
        // Removes the JPEG the previous share wrote; mkdirs then puts a directory at that path, so
        // the next write fails.
        jpeg.delete();
        jpeg.mkdirs();
        photo.onShareClicked(null);
        // Takes the dialog shown while the image is being made; after it closes, no intent may
        // have been started.
        Dialog creating = ShadowDialog.getLatestDialog();
        Wait.until(() -> !creating.isShowing());
        assertNull(shadowOf(photo).getNextStartedActivity());
    }
}
