// Stand-in for Instabug, a feedback service that is not rebuilt: invoking the feedback process
// counts the call (readable by tests) and shows a "Feedback" toast.
package com.instabug.library;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Log;
import android.widget.Toast;

public class Instabug {

    private static final Instabug instance = new Instabug();
    private static int feedbackInvocations;

    public static Instabug getInstance() {
        return instance;
    }

    public void invokeFeedbackProcess() {
        feedbackInvocations++;
        Log.i("Instabug", "feedback invoked");
        // The callers hand over no context; the running application serves for the toast.
        Application application = ActivityThread.currentApplication();
        if (application != null) {
            Toast.makeText(application, "Feedback", Toast.LENGTH_SHORT).show();
        }
    }

    public static int getFeedbackInvocations() {
        return feedbackInvocations;
    }
}
