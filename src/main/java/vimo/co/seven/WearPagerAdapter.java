package vimo.co.seven;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import vimo.co.seven.trainer.WorkoutSession;

/** The pages of a watch workout: a rest and an exercise page per exercise of each round. */
public class WearPagerAdapter extends FragmentStatePagerAdapter {

    private final WorkoutSession session;
    private final WorkoutPageListener listener;

    public WearPagerAdapter(FragmentManager fragmentManager, WorkoutSession session, WorkoutPageListener listener) {
        super(fragmentManager);
        this.session = session;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        return WorkoutPageFragment.newInstance(position);
    }

    /** A page made now or restored by the fragment manager gets the running session. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WorkoutPageFragment fragment = (WorkoutPageFragment) super.instantiateItem(container, position);
        fragment.setSession(session, listener);
        return fragment;
    }

    @Override
    public int getCount() {
        return session.getPageCount();
    }
}
