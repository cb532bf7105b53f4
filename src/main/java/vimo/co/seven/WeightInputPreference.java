/*
 * Shows a digits-only field of at most three characters, filled in with the saved weight when one
 * exists. On OK, the typed number is stored as an int and shown as the summary, but only if the
 * change listener accepts it.
 */
package vimo.co.seven;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * The body weight setting (prefWeight, a whole number, as the watch reads it) typed in a dialog.
 */
public class WeightInputPreference extends DialogPreference {
    private EditText mInput;

    public WeightInputPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        mInput = new EditText(getContext());
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
        // The field is filled in only when the key is already stored, so a first-time user sees an
        // empty field instead of the 0 default.
        if (getSharedPreferences().contains(getKey())) mInput.setText(Integer.toString(getPersistedInt(0)));
        return mInput;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // OK on an empty field leaves the stored weight unchanged.
        if (positiveResult && mInput.length() > 0) {
            int weight = Integer.parseInt(mInput.getText().toString());
            if (callChangeListener(weight)) {
                persistInt(weight);
                setSummary(Integer.toString(weight));
            }
        }
    }
}
