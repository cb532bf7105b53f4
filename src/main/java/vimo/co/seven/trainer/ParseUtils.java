/*
 * Static helpers that build Parse queries for the trainer screens and run them in the background,
 * handing results to the caller's callback instead of returning them. Carousel and workout-list
 * queries take an isFirstTime flag that chooses between network-only and cache-then-network
 * fetching. Lookups of exercises, workouts, today's exercise log and exercise names use
 * network-else-cache and, where relevant, filter on the current Parse user. No state is kept
 * between calls.
 */
package vimo.co.seven.trainer;

import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.List;

import vimo.co.seven.Utils;

public class ParseUtils {

    private ParseUtils() {
        // to prevent someone from accidentally instantiating this class
    }

    /**
     * Fetches carousel rows sorted by their order field, with the linked workout object included
     * so callers need no second fetch. On a first load nothing is cached, so the network is used
     * alone; otherwise CACHE_THEN_NETWORK can call the callback twice, first with cached rows and
     * then with the network result.
     */
    public static void getTopBanner(FindCallback<ParseObject> callback, boolean isFirstTime) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("CoachCarousel");
        query.addAscendingOrder("order");
        query.include("workout");
        if (isFirstTime) {
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        } else {
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        }
        query.findInBackground(callback);
    }

    /**
     * Returns up to 1000 workouts that are ready, flagged personaltrainer, not for TV and not
     * owned by a user, sorted by order; the cache policy follows the same first-time rule as
     * getTopBanner.
     */
    public static void getCategories(FindCallback<ParseObject> callback, boolean isFirstTime) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Workout");
        query.setLimit(1000);
        query.addAscendingOrder("order");
        query.include("workout");
        query.whereEqualTo("forTV", false);
        query.whereEqualTo("ready", true);
        query.whereEqualTo("personaltrainer", true);
        query.whereDoesNotExist("user");
        if (isFirstTime) {
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        } else {
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        }

        query.findInBackground(callback);
    }

    public static void getExercises(String arr[], FindCallback<ParseObject> callback) {

        getExercises(Arrays.asList(arr), callback);
    }

    public static void getExercises(List<String> arr, FindCallback<ParseObject> callback) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Exercise");
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereContainedIn("objectId",arr);
        query.findInBackground(callback);
    }

    public static void getWorkouts(List<String> arr, FindCallback<ParseObject> callback) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Workout");
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereContainedIn("objectId",arr);
        query.findInBackground(callback);
    }

    /**
     * The object must carry a gif1 file; its bytes arrive asynchronously in the callback.
     */
    public static void getGif(ParseObject object, GetDataCallback callback) {

        ParseFile parseFile  = object.getParseFile("gif1");
        parseFile.getDataInBackground(callback);

    }

    /**
     * Limit 1 with descending sequence yields at most the single highest-sequence log row for
     * today's date string and the current user, or an empty list when there is none.
     */
    public static void getMaxSeqNumToday(FindCallback<ParseObject> callback) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("ExerciseLog");
        query.addAscendingOrder("order");
        query.setLimit(1);
        query.orderByDescending("sequence");
        query.whereEqualTo("datestring", Utils.getCurrentDateString());
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(callback);
    }

    public static void getExerciseName(String exerciseName, FindCallback<ParseObject> callback) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("ExerciseName");
        query.whereEqualTo("name", exerciseName);
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(callback);

    }
}
