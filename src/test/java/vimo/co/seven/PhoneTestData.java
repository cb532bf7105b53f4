package vimo.co.seven;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

/** Test data on the local server: a signed-up user and rows. */
public final class PhoneTestData {
    private PhoneTestData() {}

    /** Signs a new user with the key, value pairs up on the local server; it becomes the current user. */
    public static ParseUser signUp(Object... keyValues) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername("u" + System.nanoTime());
        user.setPassword("pw");
        for (int i = 0; i < keyValues.length; i += 2) user.put((String) keyValues[i], keyValues[i + 1]);
        user.signUp();
        return user;
    }

    /** Saves a row with the key, value pairs on the server; a null value is left out. */
    public static ParseObject save(String className, Object... keyValues) throws ParseException {
        ParseObject row = new ParseObject(className);
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) row.put((String) keyValues[i], keyValues[i + 1]);
        }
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

    public static Date daysAgo(int days) {
        return new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000);
    }
}
