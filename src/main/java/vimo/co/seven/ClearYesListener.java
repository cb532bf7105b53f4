package vimo.co.seven;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Yes on the clear screen: clears the reps on screen (the caller drops them on RESULT_OK), or
 * deletes one watch motion or all of them, here and on the phone (wavePtr -1).
 */
public class ClearYesListener implements View.OnClickListener {

    private final Activity activity;
    private final boolean clearReps;
    private final boolean clearAll;
    private final String motionName;

    public ClearYesListener(Activity activity, boolean clearReps, boolean clearAll, String motionName) {
        this.activity = activity;
        this.clearReps = clearReps;
        this.clearAll = clearAll;
        this.motionName = motionName;
    }

    @Override
    public void onClick(View v) {
        if (!clearReps) {
            MyApplication app = (MyApplication) activity.getApplication();
            ArrayList<SyncMotion> deleted = new ArrayList<>();
            synchronized (MyApplication.mMotions) {
                for (Iterator<SyncMotion> i = MyApplication.mMotions.values().iterator(); i.hasNext(); ) {
                    SyncMotion motion = i.next();
                    if (motion.isWatch && (clearAll || motion.mName.equals(motionName))) {
                        i.remove();
                        deleted.add(motion);
                    }
                }
            }
            for (SyncMotion motion : deleted) {
                motion.wavePtr = -1;
                app.updateMotion(motion);
            }
            app.saveMotions();
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
