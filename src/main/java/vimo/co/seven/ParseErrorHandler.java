package vimo.co.seven;

import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Handles the Parse errors the screens report: an invalid session signs the user out, so the
 * next start goes through onboarding and sign-in again; every error is logged.
 */
public class ParseErrorHandler {

    private static final String TAG = "ParseErrorHandler";

    private ParseErrorHandler() {}

    public static void handleParseError(ParseException e) {
        Log.e(TAG, "Parse error " + e.getCode() + ": " + e.getMessage());
        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
            ParseUser.logOut();
        }
    }
}
