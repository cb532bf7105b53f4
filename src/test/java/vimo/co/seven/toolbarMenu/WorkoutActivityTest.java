package vimo.co.seven.toolbarMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import vimo.co.seven.R;
import vimo.co.seven.Wait;
import vimo.co.seven.WorkoutFilterActivity;
import vimo.co.seven.trainer.TrainerData;
import vimo.co.seven.trainer.WorkoutCategoryList.WorkoutCategoryListActivity;
import vimo.co.seven.trainer.WorkoutDetail.WorkoutDetailActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class WorkoutActivityTest {

    @After
    public void tearDown() throws Exception {
        TrainerData.cleanup();
    }

    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** T1 + T2: banner and one row per category in categoryOrder's order, own workouts left out. */
    @Test
    public void catalogueShowsBannersAndCategoryRowsThatOpenWhatTheyShow() throws Exception {
        ParseUser user = TrainerData.signUp();
        String a = "A" + System.nanoTime(), b = "B" + System.nanoTime();
        ParseObject w1 = TrainerData.workout("Both", Arrays.asList(a, b), 10, false);
        TrainerData.workout("Only B", Arrays.asList(b), 10, false);
        ParseObject own = TrainerData.workout("Own", Arrays.asList(b), 10, false);
        own.put("user", user);
        own.save();
        TrainerData.setCategoryOrder(b, "no such category", a);
        TrainerData.banner("Go", "workout", null, w1);
        TrainerData.banner("Link", "url", "https://example.com/promo", null);   // newer rows come first

        WorkoutActivity activity = Robolectric.buildActivity(WorkoutActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.detailRecyclerView);
        Wait.until(() -> list.getVisibility() == View.VISIBLE);
        layout();
        assertEquals(3, list.getAdapter().getItemCount());   // banner, b, a
        View rowB = list.getChildAt(1), rowA = list.getChildAt(2);
        assertEquals(b, ((TextView) rowB.findViewById(R.id.categoryTitle)).getText().toString());
        assertEquals(a, ((TextView) rowA.findViewById(R.id.categoryTitle)).getText().toString());
        RecyclerView cardsB = rowB.findViewById(R.id.categoryRow);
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

        // T2: the url banner opens its link, the workout banner that workout's detail
        ViewPager pager = list.getChildAt(0).findViewById(R.id.bannerPager);
        pager.getChildAt(0).findViewById(R.id.bannerPage).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/promo", link.getDataString());
        pager.getChildAt(1).findViewById(R.id.bannerPage).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(WorkoutDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // menu: filter screen; favourites list
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        assertEquals(WorkoutFilterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        user.put(WorkoutActivity.FAV_KEY, Arrays.asList(w1.getObjectId()));
        shadowOf(activity).clickMenuItem(R.id.action_fav);
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Favorite", shadowOf(activity).getNextStartedActivity()
                .getStringExtra(WorkoutCategoryListActivity.categoryTitle));
    }
}
