/*
 * Lists the motions stored on the watch and sends a tap either to a delete confirmation or to a
 * chart view. onCreate reads the "doView" extra into the static viewMode flag and loads the key
 * and file arrays once. It then builds one ExerciseListItem for each motion in
 * MyApplication.mMotions whose isWatch is set, with an icon chosen by getIconForName. If no motion
 * qualifies, it shows an "Empty" toast and closes. onClick takes the name at the tapped position
 * and passes it on: in delete mode to WarningClearMotionActivity, which then closes this screen,
 * and in view mode to ViewMotionActivity.
 */
package vimo.co.seven;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import vimo.co.seven.list.ExerciseListAdapter;
import vimo.co.seven.list.ExerciseListItem;

public class ListMotionActivity extends WearableActivity implements
        WearableListView.ClickListener {

    /**
     * Static, so every instance shares it. Each onCreate overwrites it, and onClick reads the
     * value from the most recent onCreate.
     */
    private static boolean viewMode = false;
    private ArrayList<ExerciseListItem> motionItems;
    /**
     * Parallel to exerciseFiles: key i selects file i, so both arrays must have the same length
     * and order. They are filled once per process and kept.
     */
    private static String[] exerciseKeys;
    private static String[] exerciseFiles;

    /**
     * Lowercases the name and returns the drawable for the first key found as a substring, so the
     * order of the keys decides ties. For example, with keys {"curl", "press"}, the name "Bicep
     * Curl" becomes "bicep curl", matches "curl" at index 0, and gets file 0. Keys must be
     * lowercase to match. getIdentifier returns 0 when the file name has no drawable.
     */
    private int getIconForName(String exercise) {
        exercise = exercise.toLowerCase();

        for (int i = 0; i < ListMotionActivity.exerciseKeys.length; i++) {
            if (exercise.contains(ListMotionActivity.exerciseKeys[i])) {
                return getResources().getIdentifier(
                        ListMotionActivity.exerciseFiles[i], "drawable",
                        getPackageName());
            }
        }

        // Used when no key occurs in the name.
        return R.drawable.generic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_motion);
        setAmbientEnabled();

        WearableListView list = ((WearableListView) findViewById(R.id.wearable_list));
        TextView titleText = (TextView) findViewById(R.id.titleTextView);

        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/dosis_300.ttf");
        titleText.setTypeface(typeface);

        Intent intent = getIntent();
        viewMode = intent.getBooleanExtra("doView", false);
        if (viewMode) {
            titleText.setText("View Motion");
        }

        // Only the first creation reads the resources; both arrays are assigned together, so a
        // non-null keys array implies a filled files array.
        if (ListMotionActivity.exerciseKeys == null) {
            ListMotionActivity.exerciseKeys = getResources().getStringArray(
                    R.array.exercisekeys);
            ListMotionActivity.exerciseFiles = getResources().getStringArray(
                    R.array.exercisefiles);
        }

        motionItems = new ArrayList<ExerciseListItem>();

        MyApplication app = (MyApplication) getApplication();

        // Motions with isWatch false are skipped. Each list position equals its index in
        // motionItems, and onClick depends on that.
        for (SyncMotion motion : MyApplication.mMotions.values()) {
            if (motion.isWatch) {
                motionItems
                        .add(new ExerciseListItem(
                                getIconForName(motion.mName), motion.mName,
                                0));
            }
        }

        // An empty list closes the activity before any adapter or click listener is set.
        if (motionItems.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Empty", Toast.LENGTH_SHORT)
                    .show();
            this.finish();
        } else {
            ExerciseListAdapter adapter = new ExerciseListAdapter(this, motionItems,
                    false);
            list.setAdapter(adapter);
            list.setClickListener(this);
        }
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Delete mode is the default whenever "doView" is absent or false.
        if (!viewMode) {
            Intent intent = new Intent(getApplicationContext(),
                    WarningClearMotionActivity.class);
            // Despite the key "singleDeletePosition", the value sent is the motion name, not a
            // list index.
            intent.putExtra("singleDeletePosition",
                    motionItems.get(viewHolder.getAdapterPosition()).getName());
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(),
                    ViewMotionActivity.class);
            intent.putExtra("motion",
                    motionItems.get(viewHolder.getAdapterPosition()).getName());
            startActivity(intent);
        }
    }

    /**
     * Required by ClickListener; taps above the list do nothing.
     */
    @Override
    public void onTopEmptyRegionClick() {
    }
}
