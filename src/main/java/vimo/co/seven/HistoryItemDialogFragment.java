/*
 * Edits one exercise log in an alert dialog. The caller sets the public fields exerciseLog,
 * mListener, isNew and position before showing it. onCreateDialog fills the reps, weight and time
 * pickers from the log, and each picker change is written into the log object at once. Save
 * recomputes the stored fields, one-rep max and calories, saves in the background and reports
 * success to mListener; Delete, offered only for existing logs, reports through
 * onDialogDeleteClick, and Cancel through onDialogNegativeClick. The title comes from a cached
 * exercise or a background fetch.
 */
package vimo.co.seven;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.concurrent.TimeUnit;

public class HistoryItemDialogFragment extends DialogFragment {

    /**
     * Each callback hands back the log and the position field as given, so the caller can find its
     * own row.
     */
    public interface HistoryItemDialogListener {
        public void onDialogPositiveClick(ParseObject po, boolean isNew, int position);
        public void onDialogDeleteClick(ParseObject po, int position);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    private static final String TAG = "HistoryDialogFrag";

    public ParseObject exerciseLog;
    public HistoryItemDialogListener mListener;
    public boolean isNew;
    public int position;
    private Switch unitSwitch;
    /**
     * min and sec hold the split of the stored length, taken once when the dialog is built; each
     * time picker's listener pairs its new value with the other half from these fields, not from
     * the other picker.
     */
    private long min;
    private long sec;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onCreateDialog has already run by now, so unitSwitch exists; its listener is attached,
        // so checking it for a new log in kg also moves the picker value into weightKg and drops
        // weight.
        if (isNew) {
            if (!Utils.getUserBodyWeightIsLb()) unitSwitch.setChecked(true);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a log there is nothing to edit, so no dialog is built. A dialog the framework
        // recreates after rotation has lost its public fields (a ParseObject and a listener do
        // not go into a Bundle), so it removes itself rather than leave the framework a null
        // dialog to show.
        if(exerciseLog==null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_history_item, null);

        unitSwitch = (Switch) view.findViewById(R.id.unitSwitch);

        // number pickers
        final NumberPicker repsPicker = (NumberPicker) view.findViewById(R.id.numberPickerReps);
        repsPicker.setMaxValue(99);
        repsPicker.setMinValue(0);
        // getInt reads a missing reps as 0.
        repsPicker.setValue(exerciseLog.getInt("reps"));
        repsPicker.setWrapSelectorWheel(true);
        repsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Changes go into the log object before Save, so the caller's object holds them
                // even after Cancel; only Save stores them.
                exerciseLog.put("reps", newVal);
            }
        });

        // The same 0 to 999 range serves both units.
        final int WEIGHT_MAX = 999;
        final NumberPicker weightPicker = (NumberPicker) view.findViewById(R.id.numberPickerWeight);
        int weight = exerciseLog.getInt("weight");
        int weightKg = exerciseLog.getInt("weightKg");
        weightPicker.setMaxValue(WEIGHT_MAX);
        weightPicker.setMinValue(0);
        weightPicker.setWrapSelectorWheel(true);

        // weightKg > 0 implies kg
        if (weightKg > 0) {
            // These calls come before the switch listener is attached below, so they only set the
            // display and leave the log unchanged.
            unitSwitch.setChecked(true);
            weightPicker.setValue(weightKg);
        } else {
            unitSwitch.setChecked(false);
            weightPicker.setValue(weight);
        }

        weightPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The value goes under the key of the selected unit and the other key is removed,
                // so after a change the log holds only one weight key.
                if(unitSwitch.isChecked()) {
                    exerciseLog.put("weightKg", newVal);
                    exerciseLog.remove("weight");
                }
                else {
                    exerciseLog.put("weight", newVal);
                    exerciseLog.remove("weightKg");
                }
            }
        });
        unitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flipping the switch relabels the number without converting it: 100 shown in lb
                // becomes weightKg 100.
                if(!isChecked){
                    exerciseLog.put("weight", weightPicker.getValue());
                    exerciseLog.remove("weightKg");
                }
                else{
                    exerciseLog.put("weightKg", weightPicker.getValue());
                    exerciseLog.remove("weight");
                }
            }
        });

        // setting time pickers from log
        long length = exerciseLog.getLong("length");
        // Splits milliseconds into whole minutes and leftover seconds: 95,500 ms gives min 1 and
        // sec 95 - 60 = 35, dropping the 500 ms.
        min = TimeUnit.MILLISECONDS.toMinutes(length);
        sec = TimeUnit.MILLISECONDS.toSeconds(length) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(length));

        final NumberPicker minPicker = (NumberPicker) view.findViewById(R.id.numberPickerMin);
        minPicker.setMaxValue(99);
        minPicker.setMinValue(0);
        minPicker.setValue((int)min);
        minPicker.setWrapSelectorWheel(true);
        minPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // With sec 35, choosing 2 minutes stores 35,000 + 120,000 = 155,000 ms.
                long length = TimeUnit.SECONDS.toMillis(sec) + TimeUnit.MINUTES.toMillis(newVal);
                exerciseLog.put("length", length);
            }
        });

        final NumberPicker secPicker = (NumberPicker) view.findViewById(R.id.numberPickerSec);
        secPicker.setMaxValue(59);
        secPicker.setMinValue(0);
        secPicker.setValue((int)sec);
        secPicker.setWrapSelectorWheel(true);
        secPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                long length = TimeUnit.MINUTES.toMillis(min) + TimeUnit.SECONDS.toMillis(newVal);
                exerciseLog.put("length", length);
            }
        });


        final String exerciseId = exerciseLog.getString("exerciseID");
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A log without an exerciseID is titled with its own name.
        if (exerciseId == null) {
            builder.setTitle(exerciseLog.getString("name"));
        } else {
            // exerciseMap is a shared cache keyed by object id; the fetch below adds to it, so
            // later dialogs for the same exercise skip the query.
            ParseObject curExercise = MyApplication.exerciseMap.get(exerciseId);
            if (curExercise != null) {
                builder.setTitle(curExercise.getString("name"));
            } else {
                // The title panel is laid out only for a title given before create(), so a blank
                // one holds its place until the fetch puts the name on the built dialog.
                builder.setTitle(" ");
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Exercise");
                query.getInBackground(exerciseId, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            // The dialog is gone when it was closed before the fetch answered.
                            if (getDialog() != null) getDialog().setTitle(object.getString("name"));
                            MyApplication.exerciseMap.put(object.getObjectId(), object);
                        } else {
                            Log.e(TAG, "parse query error: " + e);
                        }
                    }
                });
            }
        }

        builder.setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Clearing focus commits any number typed into a picker's text field, so
                        // the getValue calls below see it.
                        repsPicker.clearFocus();
                        weightPicker.clearFocus();
                        minPicker.clearFocus();
                        secPicker.clearFocus();

                        exerciseLog.put("reps", repsPicker.getValue());

                        // Only the selected unit's key is written here; the listeners have already
                        // removed the other one once the weight or unit changed.
                        if (!unitSwitch.isChecked()) {
                            exerciseLog.put("weight", weightPicker.getValue());
                        } else {
                            exerciseLog.put("weightKg", weightPicker.getValue());
                        }

                        long length = TimeUnit.SECONDS.toMillis(secPicker.getValue()) + TimeUnit.MINUTES.toMillis(minPicker.getValue());
                        exerciseLog.put("length", length);

                        // update oneRepMax
                        int exeWeight = exerciseLog.getInt("weight");
                        int exeWeightKG = exerciseLog.getInt("weightKg");
                        int reps = exerciseLog.getInt("reps");
                        // A one-rep max is kept only for a positive weight and at most 10 reps,
                        // with kilograms converted to pounds first, e.g. 50 kg gives 110.231;
                        // otherwise any earlier value is removed so it cannot go stale.
                        if (!unitSwitch.isChecked() && exeWeight > 0 && reps <= 10) {
                            exerciseLog.put("oneRepMax", Utils.calculate1RM(exeWeight, reps));
                        } else if (unitSwitch.isChecked() && exeWeightKG > 0 && reps <= 10) {
                            exerciseLog.put("oneRepMax", Utils.calculate1RM(exeWeightKG * 2.20462, reps));
                        } else {
                            exerciseLog.remove("oneRepMax");
                        }

                        if (exerciseLog.getString("name") != null) {
                            // length/1000/60 is integer division, so 155,000 ms counts as 2
                            // minutes and anything under 60,000 ms as 0.
                            exerciseLog.put("calories", Utils.calculateCalorieWithTime(length/1000/60,
                                    exerciseLog.getString("name"), Utils.getUserBodyWeightInKg(), reps, getActivity()));
                        }

                        exerciseLog.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                // The listener is notified only when the save succeeds, so a
                                // failed one is never shown as stored.
                                if (e == null) {
                                    mListener.onDialogPositiveClick(exerciseLog, isNew, position);
                                } else {
                                    Log.e(TAG, "failed to save, error: " + e);
                                }
                            }
                        });
                    }
                });

        // only existing logs can be deleted
        if (!isNew) {
            // The dialog closes on click without waiting for the background delete to answer.
            builder.setNeutralButton(R.string.delete_log, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    exerciseLog.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            // As with save, the caller is notified only when the delete succeeds.
                            if (e == null) {
                                mListener.onDialogDeleteClick(exerciseLog, position);
                            } else {
                                Log.e(TAG, "failed to save, error: " + e);
                            }
                        }
                    });
                }
            });
        }

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HistoryItemDialogFragment.this.getDialog().cancel();
                        mListener.onDialogNegativeClick(HistoryItemDialogFragment.this);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
