package vimo.co.seven;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.ParseTestReset;

/**
 * Robolectric creates this in place of MyApplication for every test (it looks for Test + the
 * application's name). Each test gets a fresh Application in one JVM, so the Parse SDK set up by
 * the previous test is torn down first.
 */
public class TestMyApplication extends MyApplication {

    /** The JVM's own crash handler, before any test's application wrapped it. */
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void onCreate() {
        // each application wraps the default crash handler once, as on a device
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        // Parse.destroy() needs the connectivity listener, which needs this permission
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ParseTestReset.reset();
        super.onCreate();
    }
}
