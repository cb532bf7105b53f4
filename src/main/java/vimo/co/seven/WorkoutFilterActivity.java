/*
 * Shows workout filter choices as one scrolling list and turns the checked choices into a Parse
 * query for Workout objects. The activity builds the section data and hands it to FilterAdapter.
 * The adapter flattens every section into combinedDataSet, with a header row first. It keeps a
 * parallel checkStatusList indexed by list position, plus bodyKey for the single body-part choice.
 * Row clicks and the body-part dialog write into that state, and applyFilter has the adapter read
 * it back section by section, constrain the query and run it in the background.
 */
package vimo.co.seven;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vimo.co.seven.trainer.WorkoutCategoryList.WorkoutCategoryListActivity;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;

public class WorkoutFilterActivity extends AppCompatActivity {
    /**
     * Created in setUpWidget during onCreate; the menu handler and applyFilter both assume it is
     * already set.
     */
    private FilterAdapter adapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here report true; any other item falls back to the superclass result.
        boolean stats = true;
        switch (item.getItemId()) {
            case R.id.menu_clear_filter:
                adapter.clearFilter();
                break;
            // The home button is enabled as up in setUpWidget, and here it simply closes this
            // screen.
            case android.R.id.home:
                finish();
                break;
            default:
                stats = super.onOptionsItemSelected(item);
        }

        return stats;
    }

    private void setUpWidget() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView workoutFilterRV = (RecyclerView) findViewById(R.id.filter_recycler_view);
        // One span in a vertical staggered grid lays the rows out as a single column.
        workoutFilterRV.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Each inner array is one section and must line up with headerSet by index; generateQuery
        // reads sections 0 to 2 by position, so reordering them changes which query key each row
        // feeds.
        String[][] dataSet = {{"5 minutes or less", "6 - 10 minutes",
                "11-20 minutes", "21 minutes or more"},
                {"Beginner", "Intermediate", "Advanced"},
                {"Body Weight", "Dumbbells", "Chair", "Light hand weights"},
                {"Select one..."}};

        String[] headerSet = {"WORKOUT DURATION", "FITNESS LEVEL", "INCLUDES", "BODY PART"};
        // Parallel to the third section of dataSet: the equipment row at index i adds
        // equipmentKeys[i] to the query, so both arrays need the same length.
        String[] equipmentKeys = {"bodyweight", "dumbbell", "chair", "light"};
        // Offered in the body-part dialog; the last section holds only its placeholder text, which
        // shows until a part is picked.
        String[] bodyPartKey = {"ab", "arm", "back", "bicep", "butt", "chest", "leg", "tricep"};
        //upper limit of each duration option; the last value is the lower limit of the last option
        //<= 5 minutes
        //6 - 10 minutes
        //11 - 20 minutes
        //>= 21 minutes
        adapter = new FilterAdapter(this, dataSet, headerSet, bodyPartKey, equipmentKeys, new int[]{5, 10, 20, 20});
        workoutFilterRV.setAdapter(adapter);
    }

    /**
     * The View argument is not read; the call only asks the adapter to build and run the query.
     */
    public void applyFilter(View v) {
        adapter.generateQuery();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        setUpWidget();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_filter_top, menu);
        return true;
    }

    /**
     * Rows come in three kinds: section headers, checkable options, and one body-part row that
     * opens a picker. All selection state lives here, so clearFilter and generateQuery work from
     * the same lists the rows bind to.
     */
    class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The three view type values only need to differ from each other; getItemViewType returns
         * exactly these.
         */
        public static final int TYPE_HEADER = 10001001;
        public static final int TYPE_ITEM = 11110101;
        public static final int TYPE_BODY = 11010100;
        public static final String TIME_KEY = "durationMin";
        public static final String LEVEL_KEY = "difficulty";
        public static final String EQUIPMENT_KEY = "equipmentTag";
        public static final String BODY_KEY = "bodyPart";
        /**
         * Upper bounds per duration option, indexed like the options of the first section.
         */
        private ArrayList<Integer> timeLimitList = new ArrayList<>();
        private ArrayList<String> combinedDataSet = new ArrayList<>();
        /**
         * Position of each section's header in combinedDataSet; the next header marks where a
         * section's options end.
         */
        private ArrayList<Integer> headerIndex = new ArrayList<>();
        /**
         * One flag per row, with headers and the body row included, so a row's position indexes it
         * directly.
         */
        private ArrayList<Boolean> checkStatusList = new ArrayList<>();
        private String[] bodyPartsKeys;
        private String[][] dataSet;
        /**
         * Index into bodyPartsKeys, or -1 when no body part is chosen.
         */
        private int bodyKey = -1;
        private Context mContext;
        private String[] equipmentKeys;

        public FilterAdapter(Context context, String[][] dataSet, String[] headerSet,
                             String[] bodyPartsKeys, String[] equipmentKeys,
                             int[] timeLimits) {
            mContext = context;
            this.bodyPartsKeys = bodyPartsKeys;
            this.equipmentKeys = equipmentKeys;
            this.dataSet = dataSet;
            for (int limit : timeLimits) timeLimitList.add(limit);

            // With the activity's data the headers land at 0, 5, 9 and 14, the options fill the
            // gaps, and the body placeholder ends up at 15, the last position.
            for (int i = 0; i < dataSet.length; i++) {
                headerIndex.add(combinedDataSet.size());
                combinedDataSet.add(headerSet[i]);
                combinedDataSet.addAll(Arrays.asList(dataSet[i]).subList(0, dataSet[i].length));
            }
            for (int i = 0; i < combinedDataSet.size(); i++) {
                checkStatusList.add(false);
            }

        }

        /**
         * Replaces every flag with false rather than editing rows one by one, then rebinds all
         * rows so the checkboxes and the body-part label show the reset.
         */
        private void clearFilter() {
            checkStatusList.clear();
            for (int i = 0; i < combinedDataSet.size(); i++) {
                checkStatusList.add(false);
            }
            bodyKey = -1;
            notifyDataSetChanged();
        }

        /**
         * Returns the query to use next: unchanged when no duration is checked, otherwise a new OR
         * query. That is why the caller reassigns it before adding any other constraints.
         */
        private ParseQuery<ParseObject> setQueryTimeLimit(ParseQuery<ParseObject> query, List<Integer> keys) {
            if (keys != null && !keys.isEmpty()) {
                ArrayList<ParseQuery<ParseObject>> queryArrayList = new ArrayList<>();
                // The incoming query becomes one OR branch limited to negative durations; each
                // checked option then adds its own branch.
                query.whereLessThan(TIME_KEY, 0);
                queryArrayList.add(query);

                for (int key : keys) {
                    if (key < timeLimitList.size()) {
                        int keyValue = timeLimitList.get(key);
                        // Each branch starts from a fresh query of the same class, so range
                        // constraints from different options do not mix.
                        ParseQuery<ParseObject> cloneQuery = ParseQuery.getQuery(query.getClassName());
                        // With limits {5, 10, 20, 20}, option 0 gives durationMin <= 5, option 1
                        // gives > 5 and <= 10, option 2 gives > 10 and <= 20, and option 3, the
                        // last one, gives > 20.
                        if (key == 0) {
                            cloneQuery.whereLessThanOrEqualTo(TIME_KEY, keyValue);
                        } else if (key == timeLimitList.size() - 1) {
                            cloneQuery.whereGreaterThan(TIME_KEY, keyValue);
                        } else {
                            cloneQuery.whereLessThanOrEqualTo(TIME_KEY, keyValue);
                            cloneQuery.whereGreaterThan(TIME_KEY, timeLimitList.get(key - 1));
                        }
                        queryArrayList.add(cloneQuery);
                    }
                }
                query = ParseQuery.or(queryArrayList);
            }
            return query;
        }

        /**
         * Does nothing for -1 or any index outside bodyPartsKeys, so an unset body part adds no
         * constraint.
         */
        private void setQueryBodyLimit(ParseQuery query, int bodyPartKey) {
            if (bodyPartKey < bodyPartsKeys.length && bodyPartKey >= 0) {
                query.whereEqualTo(BODY_KEY, bodyPartsKeys[bodyPartKey]);
            }
        }

        /**
         * An empty list adds no constraint and leaves every difficulty allowed; otherwise the
         * field must equal one of the listed strings.
         */
        private void setQueryLevel(ParseQuery query, List<String> levelKeys) {
            if (levelKeys != null && !(levelKeys.size() == 0)) {
                query.whereContainedIn(LEVEL_KEY, levelKeys);
            }
        }

        private void setQueryEquipment(ParseQuery query, List<String> equipKeys) {
            if (equipKeys != null && !(equipKeys.size() == 0)) {
                query.whereContainedIn(EQUIPMENT_KEY, equipKeys);
            }
        }


        /**
         * Each section's flags are cut out of checkStatusList between its header and the next
         * header, so the loop index is the option's place within that section.
         */
        public void generateQuery() {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Workout");
            ArrayList<Integer> timeLimitKeys = new ArrayList<>();
            ArrayList<String> levelKeys = new ArrayList<>();
            ArrayList<String> equipKeys = new ArrayList<>();
            //Time limit Query
            List<Boolean> timeBool = checkStatusList.subList(headerIndex.get(0) + 1, headerIndex.get(1));
            for (int i = 0; i < timeBool.size(); i++)
                if (timeBool.get(i)) {
                    timeLimitKeys.add(i);
                }
            query = setQueryTimeLimit(query, timeLimitKeys);
            // Added after the time OR is built, so these constraints apply to the combined query
            // and not to a single branch.
            query.whereEqualTo("personaltrainer", true);
            query.whereDoesNotExist("user");

            //User level query one of("Beginner", "Intermediate", "Advanced");
            List<Boolean> levelBool = checkStatusList.subList(headerIndex.get(1) + 1, headerIndex.get(2));
            for (int i = 0; i < levelBool.size(); i++)
                if (levelBool.get(i)) {
                    // The option label itself is the difficulty value sent to the server.
                    levelKeys.add(dataSet[1][i]);
                }
            setQueryLevel(query, levelKeys);
            //Equipment query
            List<Boolean> equipBool = checkStatusList.subList(headerIndex.get(2) + 1, headerIndex.get(3));
            for (int i = 0; i < equipBool.size(); i++)
                if (equipBool.get(i)) {
                    equipKeys.add(equipmentKeys[i]);
                }
            setQueryEquipment(query, equipKeys);

            //Body part
            setQueryBodyLimit(query, bodyKey);

            // Shown before the background find starts and dismissed first thing in the callback,
            // whatever the outcome.
            final ProgressDialog dialog = new ProgressDialog(WorkoutFilterActivity.this);
            dialog.setIndeterminate(true);
            dialog.setMessage("Loading");
            dialog.show();
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    dialog.dismiss();
                    // A failed query is reported as such; only an empty result gets the "no match"
                    // dialog.
                    if (e == null && objects != null && !objects.isEmpty()) {
                        // Results are passed through the ObjectPasser singleton under the same key
                        // as the extra's name, while the extra itself carries the screen title.
                        ObjectPasser.getInstance().put("category_title", objects);
                        Intent intent = new Intent(WorkoutFilterActivity.this, WorkoutCategoryListActivity.class);
                        intent.putExtra("category_title", "Filtered Workout");
                        startActivity(intent);

                    } else if (e != null) {
                        // Any exception, not only a network failure, is shown with this message.
                        Snackbar.make(findViewById(R.id.filter_recycler_view), "No network", Snackbar.LENGTH_LONG).show();
                    } else {
                        new AlertDialog.Builder(WorkoutFilterActivity.this)
                                .setView(R.layout.dialog_empty_filter)
                                .setPositiveButton("Got it", null)
                                .show();
                    }
                }
            });
        }


        @Override
        public int getItemViewType(int position) {
            // Header positions are checked first; otherwise only the final position is the body
            // row, so the last section must hold exactly one entry for this to match.
            return headerIndex.contains(position) ? TYPE_HEADER :
                    (position == combinedDataSet.size() - 1) ? TYPE_BODY : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (TYPE_ITEM == viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_filter, parent, false);
                holder = new Holder(v);
            } else if (TYPE_HEADER == viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_filter_header, parent, false);
                holder = new HeaderHolder(v);
            } else if (TYPE_BODY == viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_filter_body, parent, false);
                holder = new BodyHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof Holder) {
                final Holder normalHolder = (Holder) holder;
                normalHolder.name.setText(combinedDataSet.get(position));
                // Rows are recycled, so the checkbox is set from checkStatusList on every bind
                // instead of keeping the state of its previous row.
                normalHolder.checkBox.setChecked(checkStatusList.get(position));
                normalHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click anywhere on the row toggles the box and writes the new state
                        // back at this position, which generateQuery later reads.
                        normalHolder.checkBox.setChecked(!normalHolder.checkBox.isChecked());
                        checkStatusList.set(position, normalHolder.checkBox.isChecked());
                    }
                });
            } else if (holder instanceof HeaderHolder) {
                final HeaderHolder headerHolder = (HeaderHolder) holder;
                // Only the first character is uppercased, so headers already written in capitals
                // show unchanged.
                headerHolder.headerName.setText(covertCapitalizedString(combinedDataSet.get(position)));
            } else if (holder instanceof BodyHolder) {
                // Shows the chosen part, for example 'bicep' as 'Bicep', or the placeholder text
                // while bodyKey is -1.
                if (bodyKey > -1) {
                    ((BodyHolder) holder).name.setText(covertCapitalizedString(bodyPartsKeys[bodyKey]));
                } else {
                    ((BodyHolder) holder).name.setText(combinedDataSet.get(combinedDataSet.size() - 1));
                }
                final String[] tempArray = new String[bodyPartsKeys.length];
                for (int i = 0; i < bodyPartsKeys.length; i++) {
                    // The leading spaces indent each entry in the picker.
                    tempArray[i] = "            " + covertCapitalizedString(bodyPartsKeys[i]);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(mContext)
                                .setItems(tempArray, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stores the chosen index for the query and updates this
                                        // row's label directly, without a rebind.
                                        bodyKey = which;
                                        ((BodyHolder) holder).name.setText(covertCapitalizedString(bodyPartsKeys[which]));
                                    }
                                }).setTitle("   Select body part").show();
                    }
                });
            }
        }

        /**
         * Uppercases only the first character and leaves the rest as is, so 'leg' becomes 'Leg';
         * an empty string is returned untouched.
         */
        public String covertCapitalizedString(String str) {
            if (!str.isEmpty()) {
                char[] charArray = str.toCharArray();
                charArray[0] = Character.toUpperCase(charArray[0]);
                return String.valueOf(charArray);
            }
            return str;
        }


        @Override
        public int getItemCount() {
            // Headers, options and the body row all count as items.
            return combinedDataSet.size();
        }

        private class HeaderHolder extends RecyclerView.ViewHolder {
            private TextView headerName;

            public HeaderHolder(View itemView) {
                super(itemView);
                headerName = (TextView) itemView.findViewById(R.id.filter_header_name);
            }
        }

        /**
         * Uses the same text view id as the option rows but has no checkbox.
         */
        private class BodyHolder extends RecyclerView.ViewHolder {
            private TextView name;

            public BodyHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.filter_name);
            }
        }

        private class Holder extends RecyclerView.ViewHolder {
            private TextView name;
            private CheckBox checkBox;

            public Holder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.filter_name);
                checkBox = (CheckBox) itemView.findViewById(R.id.filter_check_box);
            }
        }
    }

}
