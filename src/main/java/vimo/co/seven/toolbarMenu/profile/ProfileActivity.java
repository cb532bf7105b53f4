/*
 * Sets up the profile screen and puts a MyFitnessFragment into profileContainer the first time it
 * is created.
 */
package vimo.co.seven.toolbarMenu.profile;

import android.os.Bundle;

import vimo.co.seven.R;
import vimo.co.seven.toolbarMenu.MainActivity;
import vimo.co.seven.toolbarMenu.profile.fitness.MyFitnessFragment;

/**
 * The drawer's profile screen: the user's fitness summary (MyFitnessFragment).
 */
public class ProfileActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        init(R.id.nav_profile);

        // After a recreation the fragment manager restores the fragment itself; replacing it again
        // would swap it for a new one and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.profileContainer, new MyFitnessFragment())
                    .commit();
        }
    }
}
