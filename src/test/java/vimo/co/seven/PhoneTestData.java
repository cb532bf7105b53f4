package vimo.co.seven;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper for the phone screens: a signed-up user, server rows, what was put for the watch. */
public final class PhoneTestData {
    private PhoneTestData() {}

    /** Signs a new user up on the local server; it becomes the current user. */
    public static ParseUser signUp() throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername("u" + System.nanoTime());
        user.setPassword("pw");
        user.signUp();
        return user;
    }

    /** Saves a row of the current user on the server; keyValues are key, value pairs. */
    public static ParseObject save(String className, Object... keyValues) throws Exception {
        ParseObject row = new ParseObject(className);
        row.put("user", ParseUser.getCurrentUser());
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        row.save();
        return row;
    }

    /** The current user as the server holds it. */
    public static ParseUser serverUser() {
        try {
            return com.parse.ParseQuery.getUserQuery().get(ParseUser.getCurrentUser().getObjectId());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the condition, letting the clock run so that views are laid out again. */
    public static void waitFor(BooleanSupplier condition) {
        Wait.until(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    public static Date daysAgo(int days) {
        return new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000);
    }

    /** The data item put for the watch whose path starts with pathPrefix, or null. */
    public static DataMap watchData(String pathPrefix) {
        for (DataItem item : Wearable.DataApi.getDataItems(MyApplication.mGoogleApiClient).await()) {
            if (item.getUri().getPath().startsWith(pathPrefix)) return DataMapItem.fromDataItem(item).getDataMap();
        }
        return null;
    }
}
