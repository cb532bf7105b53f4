/*
 * Edits a date setting in a dialog that holds a DatePicker: opening the dialog loads the stored
 * string into the picker, and confirming formats the picked date and stores it. getDateFor can
 * also be called on its own to read the stored date.
 */
package vimo.co.seven.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date setting picked in a dialog and kept as a "M/d/yyyy" string (the form of _User.birthDay).
 */
public class DatePreference extends DialogPreference {
    private static final String FORMAT = "M/d/yyyy";
    private DatePicker mPicker;

    public DatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        mPicker = new DatePicker(getContext());
        Calendar date = getDateFor(getSharedPreferences(), getKey());
        // Calendar and DatePicker both count months from 0, so the values pass through unchanged.
        mPicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return mPicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            Calendar date = Calendar.getInstance();
            date.set(mPicker.getYear(), mPicker.getMonth(), mPicker.getDayOfMonth());
            // Locale.US keeps the digits and separators fixed whatever the device locale; month
            // index 0 is written as "1".
            String value = new SimpleDateFormat(FORMAT, Locale.US).format(date.getTime());
            // The value is stored only if the change listener accepts it.
            if (callChangeListener(value)) persistString(value);
        }
    }

    /** The date kept under key, or today when none is. */
    public static Calendar getDateFor(SharedPreferences prefs, String key) {
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(prefs.getString(key, "")));
        } catch (ParseException e) {
            // none kept yet
        }
        return date;
    }
}
