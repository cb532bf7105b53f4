/*
 * Base activity for the screens reached from the navigation drawer; each subclass sets its layout
 * and then calls init() with its own menu item id. Picking a drawer item only records the id and
 * closes the drawer. The navigation itself runs in onDrawerClosed, which calls doMenuAction on the
 * recorded id. Moving to another screen starts it without animation and finishes the current one.
 * Back closes an open drawer, or else returns to the home screen chosen by
 * MyApplication.isTrainer, or leaves when already there.
 */
package vimo.co.seven.toolbarMenu;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.instabug.library.Instabug;

import vimo.co.seven.MyApplication;
import vimo.co.seven.R;
import vimo.co.seven.toolbarMenu.profile.ProfileActivity;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener {

    /**
     * Id that doMenuAction acts on at the next drawer close. init() sets it to the current
     * screen's item, so a close without a choice leads to no screen change.
     */
    int selectedMenu;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (MyApplication.isTrainer) {
                // Trainers have WorkoutActivity as home and everyone else has TrackerMainActivity;
                // only the home screen lets back do its default action.
                if (isCurrentWorkout()) {
                    super.onBackPressed();
                } else {
                    Intent i = new Intent(this, WorkoutActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    // Zero resources for both animations remove the screen transition, in addition
                    // to the no-animation flag.
                    overridePendingTransition(0,0);
                    finish();
                }
            }else {
                if (isCurrentTrackerMain()) {
                    super.onBackPressed();
                } else {
                    Intent i = new Intent(this, TrackerMainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    overridePendingTransition(0,0);
                    finish();
                }
            }
        }
    }

    /**
     * Must run after setContentView, since it looks up the toolbar, drawer_layout and nav_view;
     * menuItemId must be an item in the navigation menu, or findItem returns null.
     */
    protected void init(int menuItemId) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle keeps the toolbar icon in step with the drawer, and this activity receives
        // onDrawerClosed to carry out the chosen navigation.
        drawer.addDrawerListener(toggle);
        drawer.addDrawerListener(this);
        toggle.syncState();

        // listen for selections in the navigation menu
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Marks the current screen in the menu and makes it the default target, so closing the
        // drawer without a choice stays put.
        navigationView.getMenu().findItem(menuItemId).setChecked(true);
        selectedMenu = menuItemId;
    }

    private boolean isCurrentTrackerMain() {
        return this instanceof TrackerMainActivity;
    }

    private boolean isCurrentWorkout() {
        return this instanceof WorkoutActivity;
    }

    /**
     * Checks for the dashboard screen, which the nav_activity item opens.
     */
    private boolean isCurrentActivity() {
        return this instanceof DashboardActivity;
    }

    private boolean isCurrentProfile() {
        return this instanceof ProfileActivity;
    }

    private boolean isCurrentSetting() {
        return this instanceof SettingActivity;
    }

    private boolean isCurrentExercise() {
        return this instanceof TrackerExerciseActivity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The choice is only recorded here and is acted on once the drawer has finished closing,
        // in onDrawerClosed.
        selectedMenu = item.getItemId();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true lets the NavigationView show the item as selected.
        return true;
    }

    /**
     * Maps a menu id to its screen and does nothing when that screen is already shown; unknown ids
     * are ignored.
     */
    private void doMenuAction(int id) {
        if (id == R.id.nav_workouts) {
            // The workouts item leads to a different screen depending on whether the user is a
            // trainer.
            if (MyApplication.isTrainer ) {
                if (!isCurrentWorkout()){
                    FlurryAgent.logEvent("navigation_view_click_workout");
                    Intent i = new Intent(this, WorkoutActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();
                }
            } else {
                if(!isCurrentTrackerMain()){
                    FlurryAgent.logEvent("navigation_view_click_workout");
                    Intent i = new Intent(this, TrackerMainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();
                }
            }
        } else if (id == R.id.nav_activity) {
            if(!isCurrentActivity()){
                FlurryAgent.logEvent("navigation_view_click_dashboard");
                Intent i = new Intent(this, DashboardActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }
        } else if (id == R.id.nav_profile) {
            if(!isCurrentProfile()) {
                FlurryAgent.logEvent("navigation_view_click_profile");
                Intent i = new Intent(this, ProfileActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }
        } else if (id == R.id.nav_settings) {
            // Unlike the other items, this event is logged even when settings is already the
            // current screen.
            FlurryAgent.logEvent("navigation_view_setting_clicked");
            if(!isCurrentSetting()) {
                Intent i = new Intent(this, SettingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }

        } else if (id == R.id.nav_feedback) {
            FlurryAgent.logEvent("navigation_view_feedback_clicked");
            // Feedback opens the Instabug flow and does not leave the current screen.
            Instabug.getInstance().invokeFeedbackProcess();
            // back to the screen shown, so the next close of the drawer does not ask again
            selectedMenu = ((NavigationView) findViewById(R.id.nav_view)).getCheckedItem().getItemId();
        } else if (id == R.id.nav_exercise) {
            if(!isCurrentExercise()) {
                FlurryAgent.logEvent("navigation_view_click_exercise");
                Intent intent = new Intent(this, TrackerExerciseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Runs on every close, whether or not an item was picked; an unchanged selectedMenu points
        // at the current screen and leads to no screen change.
        doMenuAction(selectedMenu);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
