/*
 * Loads the workout catalogue screen against the Parse server, using data built through
 * TrainerData, and checks what it lays out and what each part starts. One test covers the banner,
 * the category rows in the stored category order, and the cards and titles that open detail and
 * grid screens. It also covers the workout lists handed on through ObjectPasser and the filter and
 * favourites menu items. The other test puts a network interceptor in front of Parse so loading
 * fails, then checks the no-network view and that a tap on it loads again once requests go
 * through.
 */
package vimo.co.seven.toolbarMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.parse.http.ParseHttpResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;
import vimo.co.seven.Wait;
import vimo.co.seven.WorkoutFilterActivity;
import vimo.co.seven.trainer.TrainerData;
import vimo.co.seven.trainer.WorkoutCategoryList.WorkoutCategoryListActivity;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;
import vimo.co.seven.trainer.WorkoutDetail.WorkoutDetailActivity;

/**
 * The very tall screen lets the banner and every category row be laid out as children, so rows can
 * be read by index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class WorkoutActivityTest {

    @After
    public void tearDown() throws Exception {
        TrainerData.cleanup();
    }

    /**
     * Advances the main looper's clock by 100 ms and runs whatever falls due, so posted layout and
     * page changes take effect.
     */
    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** The clickable page of this test's banner (other runs' banners may stand before it). */
    private static View bannerPage(ViewPager pager, String text) {
        // Each page is made current without smooth scrolling and laid out. Every child the pager
        // holds is then searched, since neighbouring pages are children too.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            layout();
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (text.equals(((TextView) pager.getChildAt(c).findViewById(R.id.title)).getText().toString())) {
                    return pager.getChildAt(c).findViewById(R.id.bannerPage);
                }
            }
        }
        throw new AssertionError("no banner " + text);
    }

    /** The ids of the workouts a screen handed the grid it opened (taken, so none is left for another test). */
    @SuppressWarnings("unchecked")
    public static List<String> passedWorkoutIds() {
        List<String> ids = new ArrayList<>();
        // ObjectPasser holds the list under the grid's title key. The cast expects a list of
        // ParseObjects.
        for (ParseObject o : (List<ParseObject>) ObjectPasser.getInstance().get(WorkoutCategoryListActivity.categoryTitle)) {
            ids.add(o.getObjectId());
        }
        return ids;
    }

    /** Banner and one row per category in categoryOrder's order, own workouts left out. */
    @Test
    public void catalogueShowsBannersAndCategoryRowsThatOpenWhatTheyShow() throws Exception {
        ParseUser user = PhoneTestData.signUp();
        // Time-based names make both categories new on each run, so workouts and rows from earlier
        // runs on the same server cannot match them.
        String a = "A" + System.nanoTime(), b = "B" + System.nanoTime();
        // "Both" is in a and b, "Only B" only in b, and "Own" is in b but tied to the signed-up
        // user.
        ParseObject w1 = TrainerData.workout("Both", Arrays.asList(a, b), 10, false);
        TrainerData.workout("Only B", Arrays.asList(b), 10, false);
        ParseObject own = TrainerData.workout("Own", Arrays.asList(b), 10, false);
        own.put("user", user);
        own.save();
        // The order is b, then a name no workout uses, then a. The unused name gets no row, so two
        // category rows follow the banner.
        TrainerData.setCategoryOrder(b, "no such category", a);
        String go = "Go" + System.nanoTime(), link = "Link" + System.nanoTime();
        TrainerData.banner(go, "workout", null, w1);
        TrainerData.banner(link, "url", "https://example.com/promo", null);

        WorkoutActivity activity = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.detailRecyclerView);
        // The catalogue loads after setup, so the wait holds until the list is shown. Layout then
        // lets its rows attach as children.
        Wait.until(() -> list.getVisibility() == View.VISIBLE);
        layout();
        assertEquals(3, list.getAdapter().getItemCount());   // banner, b, a
        View rowB = list.getChildAt(1), rowA = list.getChildAt(2);
        assertEquals(b, ((TextView) rowB.findViewById(R.id.categoryTitle)).getText().toString());
        assertEquals(a, ((TextView) rowA.findViewById(R.id.categoryTitle)).getText().toString());
        RecyclerView cardsB = rowB.findViewById(R.id.categoryRow);
        // Row b has two cards, "Both" and "Only B". "Own" is left out although it belongs to b.
        assertEquals(2, cardsB.getAdapter().getItemCount());
        assertEquals("Only B", ((TextView) cardsB.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // a card opens the workout's detail; a row title opens the category's grid
        cardsB.getChildAt(0).performClick();
        assertEquals(WorkoutDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        rowA.findViewById(R.id.categoryTitle).performClick();
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkoutCategoryListActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(a, grid.getStringExtra(WorkoutCategoryListActivity.categoryTitle));
        // The grid for a is handed only w1, the one workout in that category.
        assertEquals(Arrays.asList(w1.getObjectId()), passedWorkoutIds());

        // The url banner opens its link, the workout banner that workout's detail
        ViewPager pager = list.getChildAt(0).findViewById(R.id.bannerPager);
        bannerPage(pager, link).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/promo", open.getDataString());
        bannerPage(pager, go).performClick();
        // The workout banner's detail screen starts some time after the click. peek polls without
        // removing the start, so the get below can still read it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(WorkoutDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // menu: filter screen; favourites list
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        assertEquals(WorkoutFilterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Only the local user object gets the favourite id. The favourites item then lists w1
        // under the title "Favorite".
        user.put(WorkoutActivity.FAV_KEY, Arrays.asList(w1.getObjectId()));
        shadowOf(activity).clickMenuItem(R.id.action_fav);
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Favorite", shadowOf(activity).getNextStartedActivity()
                .getStringExtra(WorkoutCategoryListActivity.categoryTitle));
        assertEquals(Arrays.asList(w1.getObjectId()), passedWorkoutIds());
        ParseUser.logOut();   // signed out (an invalid session): no favourites to list
        shadowOf(activity).clickMenuItem(R.id.action_fav);
        // Signed out, the favourites item ends in an alert dialog.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /** A config the server can't give shows the no-network view; a tap on it loads the catalogue. */
    @Test
    public void failedConfigShowsNoNetworkAndATapLoadsAgain() throws Exception {
        PhoneTestData.signUp();
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array, so the interceptor lambda sees the flag change made later in the
        // test.
        boolean[] offline = {true};
        byte[] down = "{\"code\":100,\"error\":\"offline\"}".getBytes();
        ParseTestReset.reset();   // the app's Parse again, behind a network that is down while offline
        // Every request passes through the interceptor. While offline it is answered locally with
        // a 400 and the JSON body above; once online it proceeds to the server.
        Parse.initialize(new Parse.Configuration.Builder(app).applicationId(app.getString(R.string.parse_app_id))
                .clientKey(app.getString(R.string.parse_client_key)).server(app.getString(R.string.parse_server_url))
                .addNetworkInterceptor(chain -> !offline[0] ? chain.proceed(chain.getRequest())
                        : new ParseHttpResponse.Builder().setStatusCode(400).setTotalSize(down.length)
                        .setContent(new ByteArrayInputStream(down)).setContentType("application/json").build()).build());

        WorkoutActivity activity = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
        View noNetwork = activity.findViewById(R.id.noNetworkView);
        RecyclerView list = activity.findViewById(R.id.detailRecyclerView);
        Wait.until(() -> noNetwork.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // The network is let through before the tap, so the reload can succeed. The list then
        // shows and the no-network view hides.
        offline[0] = false;
        noNetwork.performClick();
        Wait.until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noNetwork.getVisibility());
    }
}
