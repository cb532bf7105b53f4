/*
 * Copies one Parse workout record into plain fields when constructed and exposes them through
 * getters. Nothing is re-read from the record afterwards, so the object is a snapshot of the
 * record at construction time.
 */
package vimo.co.seven.trainer.WorkoutDetail;

import com.parse.ParseObject;

import java.util.List;

import org.json.JSONArray;

public class WorkoutObject {

    private String id;
    private String name;
    private String imageURL;
    private String description;
    private String equipmentDisplay;
    private String difficulty;
    private int durationMin;
    private int sets;
    private boolean isPremium;
    private List<String> altNames;

    //lists
    private List<Integer> restTime;
    /**
     * The exercises and exercisesCount arrays are kept as the JSONArray values read from the
     * record. Their getters return these same references, so a caller that changes an array
     * changes it for every holder of this object.
     */
    private JSONArray exercises;
    private JSONArray exercisesCount;


    public WorkoutObject(ParseObject workout) {
        this.id = workout.getObjectId();
        this.name = workout.getString("name");
        this.imageURL = workout.getParseFile("thumbnail1").getUrl();
        this.description = workout.getString("description");
        this.equipmentDisplay = workout.getString("equipmentDisplay");
        this.difficulty = workout.getString("difficulty");
        this.durationMin = workout.getInt("durationMin");
        this.sets = workout.getInt("sets");
        this.isPremium = workout.getBoolean("isPremium");
        // getList is unchecked here. The element types of altNames and restTime are not verified
        // until a caller reads an element.
        this.altNames = workout.getList("altNames");
        this.restTime = workout.getList("restTime");
        this.exercises = workout.getJSONArray("exercises");
        this.exercisesCount = workout.getJSONArray("exercisesCount");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public int getDurationMin() {
        return durationMin;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getDescription() {
        return description;
    }

    public String getEquipmentDisplay() {
        return equipmentDisplay;
    }

    public JSONArray getExercises() {
        return exercises;
    }

    public int getSets() {
        return sets;
    }

    public JSONArray getExercisesCount() {
        return exercisesCount;
    }

    public List<Integer> getRestTime() {
        return restTime;
    }

    public List<String> getAltNames() {
        return altNames;
    }

    public boolean isPremium() {
        return isPremium;
    }
}
