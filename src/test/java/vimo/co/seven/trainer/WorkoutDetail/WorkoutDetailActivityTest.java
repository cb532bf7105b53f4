/*
 * Robolectric tests of the workout detail screen, run on a tall screen so all rows lay out at
 * once. openDetail follows the user's path: the workout goes into ObjectPasser, the category grid
 * is built, its first cell is clicked, the detail is built from the intent the grid started, and
 * the helper waits until the start button is enabled. The first test covers the header,
 * description dialog, exercise rows, favourite, the subscription gate, and the paid path that
 * saves the files and starts the video screen once. Other tests check row recycling and an
 * exercise's own video.
 */
package vimo.co.seven.trainer.WorkoutDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;
import vimo.co.seven.trainer.TrainerData;
import vimo.co.seven.trainer.WorkoutCategoryList.WorkoutCategoryListActivity;
import vimo.co.seven.trainer.WorkoutDetail.video.VideoPlayerActivity;
import vimo.co.seven.trainer.WorkoutDetail.video.VideoTabActivity;
import vimo.co.seven.trainer.subscription.SubscriptionActivity;
import vimo.co.seven.trainer.subscription.SubscriptionUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class WorkoutDetailActivityTest {

    @After
    public void tearDown() throws Exception {
        // The flag is static and the first test sets it true; resetting it keeps later tests
        // unsubscribed.
        SubscriptionUtils.mSubscribed = false;
        TrainerData.cleanup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Opens the workout's detail from its grid cell, as a user does, and waits for its exercises. */
    static WorkoutDetailActivity openDetail(ParseObject workout) {
        ObjectPasser.getInstance().put(WorkoutCategoryListActivity.categoryTitle, Arrays.asList(workout));
        // No intent is passed: this grid is built only to produce the detail's intent.
        WorkoutCategoryListActivity grid = Robolectric.buildActivity(WorkoutCategoryListActivity.class).setup().get();
        idle();
        ((RecyclerView) grid.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        WorkoutDetailActivity detail = Robolectric.buildActivity(WorkoutDetailActivity.class, intent).setup().get();
        // The start button being enabled is the sign that the exercises have loaded; Wait.until
        // polls it.
        Wait.until(() -> detail.findViewById(R.id.fab).isEnabled());
        idle();
        return detail;
    }

    private static View row(WorkoutDetailActivity detail, int position) {
        return ((RecyclerView) detail.findViewById(R.id.detailRecyclerView)).getChildAt(position);
    }

    /** Header, description, exercises with GIFs, favourite; start: premium needs the subscription. */
    @Test
    public void detailShowsTheWorkoutAndStartsTheVideoOnceAllFilesAreSaved() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        ParseObject push = TrainerData.exercise("Push up"), squat = TrainerData.exercise("Squat");
        ParseObject workout = TrainerData.workout("Morning", Arrays.asList("Core"), 10, true, push, squat);
        // Overwrites thumbnail1 with a file pointer naming a file the server does not have, so
        // loading the header image fails.
        workout.put("thumbnail1", new JSONObject().put("__type", "File").put("name", "missing.png"));
        workout.save();
        // Fetching reads thumbnail1 back from the server, so the detail receives it as a file
        // field rather than as the JSON put above.
        workout.fetch();
        WorkoutDetailActivity detail = openDetail(workout);
        // the header image is not on the server: the enter transition waits for it no longer
        Wait.until(() -> !ReflectionHelpers.<Boolean>getField(
                ReflectionHelpers.getField(detail, "mActivityTransitionState"), "mIsEnterPostponed"));

        View header = row(detail, 0);
        assertEquals("10 min - Beginner", ((TextView) header.findViewById(R.id.time_level)).getText().toString());
        // "2 rounds" is the sets value of 2 from TrainerData.workout, and "2 exercises" counts
        // push and squat.
        assertEquals("2 rounds · 2 exercises", ((TextView) header.findViewById(R.id.roundset)).getText().toString());
        header.findViewById(R.id.description).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Row 0 is the header, so exercise i sits at row i + 1; row 2 is the second exercise,
        // Squat.
        assertEquals("Squat", ((TextView) row(detail, 2).findViewById(R.id.exerciseName)).getText().toString());
        // The GIF loads asynchronously, so the view is polled until it becomes visible.
        Wait.until(() -> row(detail, 2).findViewById(R.id.gifImageView).getVisibility() == View.VISIBLE);

        header.findViewById(R.id.fav_button).performClick();
        Wait.until(() -> {
            try {
                List<String> fav = ParseQuery.getQuery(ParseUser.class).get(user.getObjectId()).getList("favoriteWorkout");
                return fav != null && fav.contains(workout.getObjectId());
            } catch (Exception e) {
                return false;
            }
        });

        // premium and unpaid (the billing stand-in's answer): the subscription screen, whose purchase fails
        FloatingActionButton fab = detail.findViewById(R.id.fab);
        // The workout is premium and mSubscribed is false, so this tap must open the subscription
        // screen instead of loading files.
        fab.performClick();
        Intent subscription = shadowOf(detail).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());
        SubscriptionActivity shop = Robolectric.buildActivity(SubscriptionActivity.class, subscription).setup().get();
        shop.findViewById(R.id.subscribe_button).performClick();
        idle();
        // A failed purchase shows an AlertDialog and leaves the flag false.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(SubscriptionUtils.mSubscribed);

        // paid (set by this test): the files are saved privately, then the video starts once
        SubscriptionUtils.mSubscribed = true;
        fab.performClick();
        // The cast fails the test if the paid tap showed anything other than a ProgressDialog.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        fab.performClick();   // a second tap while the files load starts no second load
        assertSame(loading, ShadowDialog.getLatestDialog());
        // peek leaves the intent queued, so the next line can still take it.
        Wait.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoTabActivity.class.getName(), video.getComponent().getClassName());
        // The round count passed on equals the workout's sets value of 2.
        assertEquals(2, video.getIntExtra(VideoTabActivity.NUM_OF_ROUNDS, 0));
        for (String kind : new String[]{"video", "audio", "upnext"}) {
            // Each downloaded file is stored in the files dir as kind plus object id; the second
            // exercise's files are checked.
            assertTrue(new File(detail.getFilesDir(), kind + squat.getObjectId()).exists());
        }
        Wait.until(() -> loading.getProgress() == 8);   // all 4 files of both exercises have landed
        // Once every download has finished, no further video intent is queued, so the two taps
        // started the video screen only once.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The video screen receives both exercises through ObjectPasser under PASSER_KEY.
        assertEquals(2, ((List<?>) ObjectPasser.getInstance().get(VideoTabActivity.PASSER_KEY)).size());

        ParseUser.logOut();   // signed out (an invalid session): the favourite tap keeps nothing
        // No assertion follows; the tap only has to run without throwing while signed out.
        header.findViewById(R.id.fav_button).performClick();
    }

    /** A row bound to a recycled holder shows its own GIF loading, not the GIF the holder showed before. */
    @Test
    @Config(qualifiers = "w400dp-h640dp")
    public void recycledRowsShowTheirOwnGifLoading() throws Exception {
        PhoneTestData.signUp();
        // Arrays.fill puts the same saved object in all twelve slots, so only one exercise is
        // created.
        ParseObject[] exercises = new ParseObject[12];
        Arrays.fill(exercises, TrainerData.exercise("Push up"));
        // Twelve exercises plus the header give 13 rows, more than the 640dp screen holds, so
        // scrolling reuses holders.
        WorkoutDetailActivity detail = openDetail(TrainerData.workout("Long", Arrays.asList("Core"), 30, false, exercises));
        Wait.until(() -> row(detail, 1).findViewById(R.id.gifImageView).getVisibility() == View.VISIBLE);
        RecyclerView rows = detail.findViewById(R.id.detailRecyclerView);
        rows.setItemViewCacheSize(0);   // every row scrolled away goes back to the shared pool
        // Thirty scrolls of 100 px bring the last row onto the screen; each step binds rows to
        // holders taken from the pool.
        for (int i = 0; i < 30; i++) rows.scrollBy(0, 100);
        View last = rows.findViewHolderForAdapterPosition(12).itemView;   // its GIF has not landed: the looper has not run
        // The reused holder must show this row's loading state, with the GIF hidden and the
        // progress bar shown.
        assertEquals(View.GONE, last.findViewById(R.id.gifImageView).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.gifProgressBar).getVisibility());
    }

    /** An exercise row plays that exercise's video. */
    @Test
    public void exerciseRowPlaysItsVideo() throws Exception {
        PhoneTestData.signUp();
        ParseObject push = TrainerData.exercise("Push up");
        WorkoutDetailActivity detail = openDetail(TrainerData.workout("Quick", Arrays.asList("Core"), 5, false, push));
        // Row 1 is the first exercise, push.
        row(detail, 1).findViewById(R.id.preview_click_area).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.videoPlayer);
        // The player is given the remote URL of the exercise's "video" file.
        assertEquals(push.getParseFile("video").getUrl(), shadowOf(video).getVideoURIString());
        assertEquals("Push up", player.getTitle().toString());
        // Firing completion without a player must be enough to make the screen finish.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
