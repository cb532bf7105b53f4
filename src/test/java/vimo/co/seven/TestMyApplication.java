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

    @Override
    public void onCreate() {
        // Parse.destroy() needs the connectivity listener, which needs this permission
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ParseTestReset.reset();
        super.onCreate();
    }
}
