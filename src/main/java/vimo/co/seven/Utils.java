/*
 * Static helpers used across the app: a network check, logging out to an anonymous Parse user,
 * day-name and date formatting, start-of-day/week/month boundaries, and day comparison. It also
 * estimates one-rep max and calories, using a keyword-to-MET table from resources. Body weight and
 * its unit are read from the current Parse user, with older records migrated to a default. The
 * profile picture path is kept in default shared preferences.
 */
package vimo.co.seven;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.parse.LogInCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    private static final String TAG = "Utils";

    private Utils() {}

    public static boolean isInternetConnected(Context context) {

        // check your connection
        boolean connected = false;
        // A null context, or no active network, gives false; a network that is still connecting
        // counts as connected.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            connected = activeNetwork != null
                    && activeNetwork.isConnectedOrConnecting();
        }
        return connected;
    }

    public static void logout() {
        // Only a non-anonymous user is logged out; the anonymous login that follows completes
        // asynchronously, and its callback only logs the outcome.
        if (!ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            ParseUser.getCurrentUser();
            ParseUser.logOut();
            ParseAnonymousUtils.logIn(new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                        Log.d("TrackMyFitness", "Anonymous user logged in.");
                    } else {
                        Log.d("TrackMyFitness", "Anonymous login failed.");
                    }
                }
            });
            ParseUser.getCurrentUser();
        }
    }

    public static String getDayFromDate(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int day = c.get(Calendar.DAY_OF_WEEK);
        // The result stays "???" only if DAY_OF_WEEK matches none of the seven cases; the day is
        // taken in the default time zone.
        String dayName = "???";
        switch (day) {
            case Calendar.MONDAY:
                dayName = "Mon";
                break;
            case Calendar.TUESDAY:
                dayName = "Tue";
                break;
            case Calendar.WEDNESDAY:
                dayName = "Wed";
                break;
            case Calendar.THURSDAY:
                dayName = "Thu";
                break;
            case Calendar.FRIDAY:
                dayName = "Fri";
                break;
            case Calendar.SATURDAY:
                dayName = "Sat";
                break;
            case Calendar.SUNDAY:
                dayName = "Sun";
                break;
        }
        return dayName;
    }

    public static double calculate1RM(double equipmentWeightinLb, int reps) {
        // get 1 rep max
        double repFactor = 1 + (double) reps / 30;
        double oneRepMaxInLb = equipmentWeightinLb;
        // Zero or one rep returns the weight unchanged and unrounded. Example: 100 lb at 10 reps
        // gives factor 1.3333, then 133.333, rounded to 133.33.
        if (reps >= 2) {
            oneRepMaxInLb = equipmentWeightinLb * repFactor;
            oneRepMaxInLb = round2Dec(oneRepMaxInLb);
        }
        return oneRepMaxInLb;
    }

    public static int calculateCalorieWithTime(double timeInMin, String exerciseName, double userBodyWeightInKg,
                                               int reps, Context context) {

        // get burned calorie from time and exercise kind

        double calorie = 0;
        // When both inputs are zero, the result is 0; a non-zero time wins over reps, and the reps
        // are then ignored.
        if (timeInMin == 0 && reps == 0) {
            Log.d("calCaolrie", "both zero");
            calorie = 0;
        } else if (timeInMin == 0 && reps != 0) {
            Log.d("calCaolrie", "no time, just reps");
            // no time data, so estimate the time from the reps
            final double averageTimeForOneRep = 7;    // 7 sec;
            double timeInMinCal = reps * (averageTimeForOneRep / 60);
            // Calories are MET × 3.5 × kg × minutes / 200. Example: 30 reps at 7 s is 3.5 min;
            // with MET 5 and 70 kg this gives 21.44, rounded up to 22.
            calorie = timeInMinCal * (3.5 * findMet(exerciseName, context) * userBodyWeightInKg) / 200;
            Log.d("met", "met is" + findMet(exerciseName, context) + " user body weight kg:" + userBodyWeightInKg + " result" + calorie);
            calorie = Math.ceil(calorie);  // round up
        } else {
            Log.d("calCaolrie", "has time, don't care reps");
            // Example: 10 min, MET 5, 70 kg gives 61.25, rounded up to 62.
            calorie = (3.5 * findMet(exerciseName, context) * userBodyWeightInKg * timeInMin) / 200;
            calorie = Math.ceil(calorie); // round up
        }
        return (int) calorie;
    }

    public static double round2Dec(double a) {
        // Math.round rounds half up at the second decimal: 133.3333 becomes 13333.33, then 13333,
        // then 133.33.
        return Math.round(a * 100) / 100.0;
    }

    /**
     * @param exerciseName whose MET should be looked for
     * @param context context used to read the MET table resource
     * @return assumed MET value for input exercise name, matched case-insensitively against the keywords.
     */
    private static float findMet(String exerciseName, Context context) {

        // The table is parsed again on every call; each entry must have the form keyword-number,
        // or km[1] throws.
        String[] keywordMet = context.getResources().getStringArray(R.array.mettable);

        // prepare keyword string
        String[] mMetKeywords = new String[keywordMet.length];
        float[] mMet = new float[keywordMet.length];
        for (int i = 0; i < keywordMet.length; i++) {
            String[] km = keywordMet[i].split("-");
            mMetKeywords[i] = km[0];
            mMet[i] = Float.parseFloat(km[1]);
        }

        exerciseName = exerciseName.toLowerCase();
        // check exercise name and find if any keyword exists
        for (int i = 0; i < mMetKeywords.length; i++) {
            // The first keyword contained in the lowercased name wins, so the order of entries in
            // the array decides overlaps; keywords are compared as stored, so only lowercase ones
            // can match.
            if (exerciseName.contains(mMetKeywords[i])) {
                Log.d(TAG, "findMet() returned: " + mMet[i]);
                return mMet[i];
            }
        }
        // not found, return default MET
        Log.d(TAG, "findMet() returned: default 5");
        return 5;
    }

    public static String getCurrentDateString() {
        // Formatted in the default time zone, so "today" follows the device setting.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    public static String getCurrentDateStringDetail() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    public static float getUserBodyWeightInKg() {
        int weightUnitless = getUserBodyWeightUnitless();
        boolean isLb = getUserBodyWeightIsLb();
        float weightKg = weightUnitless;
        if (isLb) {
            // Example: 150 lb gives 0.453592 × 150 = 68.04 kg.
            weightKg = 0.453592f * weightUnitless;
        }
        return weightKg;
    }

    public static int getUserBodyWeightUnitless() {
        int weightUnitless;
        String unit = ParseUser.getCurrentUser().getString("unit");
        // With a unit set, weightKg holds kilograms and is returned rounded, or converted to
        // pounds for Imperial: 68 kg gives 149.91, returned as 150.
        if (!TextUtils.isEmpty(unit)) {
            double weightKg = ParseUser.getCurrentUser().getDouble("weightKg");
            weightUnitless = (int) Math.round(weightKg);
            if (unit.equalsIgnoreCase(OnBoardingActivity.UNIT.Imperial.name())) {
                weightUnitless = (int) Math.round(2.20462 * weightKg);
            }
        } else {
            int weightLb = ParseUser.getCurrentUser().getInt("weight");
            weightUnitless = ParseUser.getCurrentUser().getInt("weightKg");
            // In a record without a unit, if both weight fields are zero it is migrated to 68 kg
            // Metric and the lb field is removed; saveEventually stores this later, not before the
            // return.
            if (weightLb == 0 && weightUnitless == 0) {
                ParseUser.getCurrentUser().put("weightKg", 68);
                ParseUser.getCurrentUser().put("unit", OnBoardingActivity.UNIT.Metric.name());
                ParseUser.getCurrentUser().remove("weight");
                ParseUser.getCurrentUser().saveEventually();
                weightUnitless = 68;
            }
            // A missing or non-positive kg value falls back to the stored lb value, which matches
            // getUserBodyWeightIsLb reporting pounds in the same case.
            if (weightUnitless <= 0) {
                weightUnitless = weightLb;
            }
        }
        return weightUnitless;
    }

    public static boolean getUserBodyWeightIsLb() {
        boolean result;
        String unit = ParseUser.getCurrentUser().getString("unit");
        if (!TextUtils.isEmpty(unit)) {
            result = unit.equalsIgnoreCase(OnBoardingActivity.UNIT.Imperial.name());
        } else {
            int weightLb = ParseUser.getCurrentUser().getInt("weight");
            int weightKg = ParseUser.getCurrentUser().getInt("weightKg");
            if (weightLb == 0 && weightKg == 0) {
                ParseUser.getCurrentUser().put("weightKg", 68);
                ParseUser.getCurrentUser().put("unit", OnBoardingActivity.UNIT.Metric.name());
                ParseUser.getCurrentUser().remove("weight");
                ParseUser.getCurrentUser().saveEventually();
                weightKg = 68;
            }
            // Without a unit, pounds are assumed exactly when no positive kg value exists; the
            // same 68 kg migration runs first, so a blank record reads as kilograms.
            result = weightKg <= 0;
        }
        return result;
    }

    public static void setUserBodyWeightIsLb(Boolean pref) {
        // Only the unit changes; weightKg stays in kilograms, so later reads convert the same
        // stored weight into the new unit.
        ParseUser.getCurrentUser().put("unit", pref ?
                OnBoardingActivity.UNIT.Imperial.name() : OnBoardingActivity.UNIT.Metric.name());
        ParseUser.getCurrentUser().saveInBackground();
    }

    public static Calendar dateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String calendarToString(Calendar c, boolean showDay) {
        // The day flag adds the abbreviated weekday before month/day, and neither part is
        // zero-padded.
        String dateStr = new SimpleDateFormat(showDay ? "E M/d" : "M/d").format(c.getTime());
        return dateStr;
    }

    public static String dateToString(Date date, boolean showDay) {
        return calendarToString(dateToCalendar(date), showDay);
    }

    public static Date getFirstDateOfCurrentMonth() {
        Calendar c = Calendar.getInstance();
        // The month's smallest day number is used, at local midnight with the smaller fields
        // zeroed.
        c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
    public static Date getFirstDateOfCurrentWeek() {
        Calendar c = Calendar.getInstance();
        // Weeks run Sunday to Saturday whatever the locale's first day of week, so this is the
        // Sunday on or before today.
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date getTodayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static int compareDays(Date date1, Date date2) {
        // A null on either side counts as the same day.
        if(date1 == null || date2 == null) {
            return 0;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date1Str = sdf.format(date1);
        String date2Str = sdf.format(date2);
        // yyyyMMdd strings sort in date order for four-digit years, and the time of day is
        // ignored; only the sign of the result is meaningful, not its size.
        return date1Str.compareTo(date2Str);
    }

    public static float weightConvertLbToKg(float lb) {
        // Example: 150 lb gives 68.0388, cut to 68.0.
        return Utils.getJust1decimal((float) (lb * 0.453592));
    }
    public static float weightConvertKgToLb(float kg) {
        return Utils.getJust1decimal((float) (kg * 2.20462));
    }
    public static float getJust1decimal(float a) {
        // This truncates downward instead of rounding: 68.0388 becomes 680 and then 68.0, while
        // -1.25 becomes -1.3.
        float a10times = (float)Math.floor(a * 10);
        return a10times / 10;
    }

    public static String secondToHHMMSS(int totalSecs) {
        // Hours do not wrap at 24. Example: 3725 s gives 01:02:05.
        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int seconds = totalSecs % 60;
        String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return timeString;
    }

    // Share data in SharedPreferences - START
    /**
     * Set the user profile related data
     * @param context Context
     * @param profileImageAbsolutePath Path
     */
    public static void setUserProfilePic(Context context, String profileImageAbsolutePath) {
        if(context != null) {
            final SharedPreferences sharedPreferences = PreferenceManager.
                    getDefaultSharedPreferences(context);
            // apply() writes in the background; a null context stores nothing.
            sharedPreferences.edit().putString("user_profile_image_location",
                    profileImageAbsolutePath).apply();
        }
    }
    /**
     * Get the profile picture local location
     * @param context Context
     * @return Absolute path
     */
    @Nullable
    public static String getUserProfilePicLocation(Context context) {
        String userProfilePicLocation = null;
        if(context != null) {
            final SharedPreferences sharedPreferences = PreferenceManager.
                    getDefaultSharedPreferences(context);
            // Returns null when no path is stored or when the context is null.
            userProfilePicLocation = sharedPreferences.getString("user_profile_image_location",
                    null);
        }
        return userProfilePicLocation;
    }
    // Share data in SharedPreferences - END

}
