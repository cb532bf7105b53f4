package vimo.co.seven;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The last page of the guided workout (PagerAdapter): when it shows, the host activity is told
 * (onAppear), and WorkoutActivity then opens the summary.
 */
public class SummaryFragment extends Fragment {

    private PageFragment.OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_summary, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mListener != null) mListener.onAppear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (PageFragment.OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
