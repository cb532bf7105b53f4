/*
 * Keeps the current user's CustomWorkout rows from Parse in one static in-memory list. It also
 * derives a sorted map from workout name to the number of rows for that name. reloadListFromParse
 * clears the state and starts a query; its callback appends each page, asks for the next while
 * pages come back full, then builds the map and posts a FinishLoadingCustomWorkoutEvent. The
 * lookups filter the list by workoutName and sort by "order". add, remove and removeWorkout
 * rebuild the map after changing the list, and getCustomWorkoutArrayList turns everything into
 * CustomWorkout objects.
 */
package vimo.co.seven.customWorkout;

import android.support.annotation.Nullable;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.milanor.CustomExercise;
import com.milanor.CustomWorkout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that store list of exercises workouts in custom mode
 */
public class CustomWorkoutExercisesSingleton {
    private static final String TAG = "customworkoutSingleton";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CustomWorkoutExercisesSingleton ourInstance = new CustomWorkoutExercisesSingleton();
    /**
     * Every lookup and mutator scans this list linearly; it is partial while paging is still
     * running.
     */
    private static List<ParseObject> allObjects = new ArrayList<>();
    private static final int PARSE_LIMIT = 1000;
    /**
     * TreeMap keeps names in natural String order, so getCustomWorkoutArrayList returns workouts
     * alphabetically.
     */
    private static TreeMap<String, Integer> workoutsList = new TreeMap<>(); // workout name,number of exercise inside it
    /**
     * Offset of the next page; reloadListFromParse resets it to 0 before the first query.
     */
    private static int skip = 0;

    public static CustomWorkoutExercisesSingleton getInstance() {
        return ourInstance;
    }

    private CustomWorkoutExercisesSingleton() {
    }

    /**
     * Clearing first keeps rows from an earlier load from being counted twice; results arrive
     * later through the callback, not on return.
     */
    public void reloadListFromParse() {
        allObjects.clear();
        workoutsList.clear();
        skip = 0;
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("CustomWorkout");
        query.setLimit(PARSE_LIMIT);
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        query.orderByAscending("order");
        query.findInBackground(getAllObjects());
    }

    /**
     * Returns a new callback for each page, so the paging chain passes itself to the next query.
     */
    private FindCallback getAllObjects() {
        return new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    allObjects.addAll(objects);
                    // A full page means more rows may exist: 2500 rows load as 1000, 1000 and 500
                    // at skip 0, 1000 and 2000, and the 500-row page ends the chain. With exactly
                    // 1000 rows, a second query returning 0 rows ends it.
                    if (objects.size() == PARSE_LIMIT) {
                        skip += PARSE_LIMIT;
                        // Repeats the user filter and ascending "order" sort of the first query so
                        // that skip offsets line up across pages.
                        ParseQuery<ParseObject> objectParseQuery = new ParseQuery<ParseObject>("CustomWorkout");
                        objectParseQuery.whereEqualTo("user", ParseUser.getCurrentUser());
                        objectParseQuery.orderByAscending("order");
                        objectParseQuery.setSkip(skip);
                        objectParseQuery.setLimit(PARSE_LIMIT);
                        objectParseQuery.findInBackground(getAllObjects());
                    } else {
                        Log.d(TAG, "done loading");
                        // The name map is built only once, after the last page has arrived.
                        initWorkoutNames();
                        EventBus.getDefault().post(new FinishLoadingCustomWorkoutEvent(FinishLoadingCustomWorkoutEvent.STATUS_SUCCESS));

                    }
                } else {
                    // On error, rows from pages that already loaded stay in allObjects and the map
                    // stays empty.
                    Log.e(TAG, "error e is" + e.toString());
                    EventBus.getDefault().post(new FinishLoadingCustomWorkoutEvent(FinishLoadingCustomWorkoutEvent.STATUS_ERROR));
                }
            }
        };
    }

    /**
     * Recounts from scratch; rows named A, B, A give {A=2, B=1}.
     */
    public void initWorkoutNames() {
        workoutsList.clear();
        for (int i = 0; i < allObjects.size(); i++) {
            String workoutName = allObjects.get(i).getString("workoutName");
            if (!workoutsList.containsKey(workoutName)) {
                workoutsList.put(workoutName, 1); // 1 exercise
            } else {
                workoutsList.put(workoutName, workoutsList.get(workoutName) + 1);
            }
        }
    }

    /**
     * Linear search by object id; returns null when no cached row has that id.
     */
    @Nullable
    public ParseObject getParseObject(String objId) {
        for (int i = 0; i < allObjects.size(); i++) {
            if (objId.equals(allObjects.get(i).getObjectId())) {
                return allObjects.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the live map itself, so callers see later rebuilds, which clear and refill it in
     * place.
     */
    public TreeMap<String, Integer> getWorkoutList() {
        return workoutsList;
    }

    /**
     * The list is new on each call, but its elements are the cached ParseObjects, so changes to
     * them (as swap makes) land in the cache.
     */
    public ArrayList<ParseObject> getExerciseListOfWorkoutName(String workoutName) {
        ArrayList<ParseObject> result = new ArrayList<>();
        for (int i = 0; i < allObjects.size(); i++) {
            if (workoutName.equals(allObjects.get(i).getString("workoutName"))) {
                result.add(allObjects.get(i));
            }
        }
        Collections.sort(result, new ExerciseOrderComparator());

        Log.d(TAG, "getExerciseListOfWorkoutName() returned: " + result);
        return result;
    }

    /**
     * Sorts ascending by "order"; equal orders compare as 0, and Collections.sort is stable, so
     * ties keep list order.
     */
    public class ExerciseOrderComparator implements Comparator<ParseObject> {
        @Override
        public int compare(ParseObject left, ParseObject right) {
            int leftOrder = left.getInt("order");
            int rightOrder = right.getInt("order");
            if (rightOrder < leftOrder) {
                return 1;
            } else if (rightOrder == leftOrder) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Starts at 0, so an unknown workout gives 0; orders 1, 3, 2 give 3, and the insert screen
     * adds 1 for a new exercise.
     */
    public int getLargestOrderOfWorkout(String workoutName) {
        int result = 0;
        for (int i = 0; i < allObjects.size(); i++) {
            if (workoutName.equals(allObjects.get(i).getString("workoutName"))) {
                if (allObjects.get(i).getInt("order") > result) {
                    result = allObjects.get(i).getInt("order");
                }
            }
        }
        Log.d(TAG, "getLargestOrderOfWorkout() returned: " + result);
        return result;

    }

    /**
     * Each match is queued for server deletion with deleteEventually; Iterator.remove drops it
     * from the list without a ConcurrentModificationException.
     */
    public void removeWorkout(String workoutName) {
        Iterator<ParseObject> i = allObjects.iterator();
        while (i.hasNext()) {
            ParseObject element = i.next();
            if (element.getString("workoutName").equals(workoutName)) {
                element.deleteEventually();
                i.remove();
            }
        }
        initWorkoutNames();
    }

    /**
     * Drops only the first row with this id, from the cache alone; no server call is made here.
     */
    public void remove(String objId) {
        for (int i = 0; i < allObjects.size(); i++) {
            if (objId.equals(allObjects.get(i).getObjectId())) {
                allObjects.remove(i);
                break;
            }
        }
        initWorkoutNames();
    }

    /**
     * Appends without a duplicate check; list order does not matter because lookups sort by
     * "order".
     */
    public void add(ParseObject obj) {
        allObjects.add(obj);
        initWorkoutNames();
    }

    /**
     * Copies every key of obj onto each cached row with the same object id, so obj must already
     * have an id; with no match nothing changes.
     */
    public void edit(ParseObject obj) {
        for (int i = 0; i < allObjects.size(); i++) {
            if (obj.getObjectId().equals(allObjects.get(i).getObjectId())) {
                Iterator it = obj.keySet().iterator();
                while (it.hasNext()) {
                    Object key = it.next();
                    allObjects.get(i).put(key.toString(), obj.get(key.toString()));

                }
            }
        }
    }

    /**
     * Positions index the order-sorted list of that workout; with orders [1, 2, 3], swap(0, 2)
     * gives the first row 3 and the last 1. It changes only the cached objects and does not save
     * them.
     */
    public void swap(String workoutName, int position1, int position2) {
        ArrayList<ParseObject> list = getExerciseListOfWorkoutName(workoutName);
        // Kept aside because the next line overwrites the first row's order.
        int tempPosition = list.get(position1).getInt("order");

        list.get(position1).put("order", list.get(position2).getInt("order"));
        list.get(position2).put("order", tempPosition);
    }

    /**
     * Rescans the row list once per workout name; each CustomWorkout gets its exercises in
     * ascending order.
     */
    public ArrayList<CustomWorkout> getCustomWorkoutArrayList() {
        ArrayList<CustomWorkout> workouts = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : workoutsList.entrySet()) {
            String key = entry.getKey();
            workouts.add(new CustomWorkout(key));
        }

        for (int i = 0; i < workouts.size(); i++) {
            String workoutName = workouts.get(i).getName();
            ArrayList<ParseObject> exercises = getExerciseListOfWorkoutName(workoutName);
            ArrayList<CustomExercise> exerciseArrayList = new ArrayList<>();
            for (int j = 0; j < exercises.size(); j++) {
                exerciseArrayList.add(convertUtils(exercises.get(j)));
            }
            workouts.get(i).setExerciseList(exerciseArrayList);

        }

        return workouts;
    }

    /**
     * Static and independent of the cache; maps the row's fields onto the CustomExercise
     * constructor by position.
     */
    public static CustomExercise convertUtils(ParseObject pfobject) {
        return new CustomExercise(
                pfobject.getString("exerciseName"),
                pfobject.getInt("set"),
                pfobject.getInt("rep"),
                pfobject.getInt("weight"),
                pfobject.getBoolean("unit"),
                pfobject.getInt("rest"),
                pfobject.getInt("order"),
                pfobject.getObjectId(),
                pfobject.getBoolean("isRepBased"),
                pfobject.getInt("timeInSec"));

    }
}
