package vimo.co.seven;

import android.content.Context;

import java.util.Comparator;

/**
 * Orders motions by the time of their last recorded set, the most recent first.
 */
public class RecentMotionComparator implements Comparator<SyncMotion> {

    public RecentMotionComparator(Context context) {
    }

    @Override
    public int compare(SyncMotion a, SyncMotion b) {
        return Long.compare(b.mLastRecordTime, a.mLastRecordTime);
    }
}
