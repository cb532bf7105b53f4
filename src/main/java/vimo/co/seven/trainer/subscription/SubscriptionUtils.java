package vimo.co.seven.trainer.subscription;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.parse.ParseUser;

import vimo.co.seven.trainer.subscription.util.Purchase;

/**
 * The subscription state the premium check reads, written by the inventory query and the
 * purchase flow.
 */
public class SubscriptionUtils {

    private static final String TAG = "SubscriptionUtils";
    public static final String SKU_ELITE = "elite_subscription";

    /** The user holds a verified elite subscription. */
    public static boolean mSubscribed = false;
    /** The elite subscription renews by itself (false while on a free trial). */
    public static boolean mAutoRenewEnabled = false;

    private SubscriptionUtils() {
    }

    /** The payload a purchase carries: the signed-in user it was made for. */
    public static String getDeveloperPayload() {
        ParseUser user = ParseUser.getCurrentUser();
        return user != null ? user.getObjectId() : null;
    }

    /** A purchase counts only when it was made for the signed-in user. */
    public static boolean verifyDeveloperPayload(Purchase p) {
        String payload = getDeveloperPayload();
        return payload != null && payload.equals(p.getDeveloperPayload());
    }

    public static void complain(String message, Activity activity) {
        Log.e(TAG, "**** Subscription Error: " + message);
        new AlertDialog.Builder(activity)
                .setMessage("Error: " + message)
                .setNeutralButton("OK", null)
                .show();
    }
}
