/*
 * Holds one planned exercise of a custom workout. The single constructor sets all ten private
 * fields, and only getters follow, so an instance never changes after construction.
 */
package com.milanor;

public class CustomExercise {
    private String name;
    private int set;
    private int rep;
    private int weightUnitless;
    /**
     * weightUnitless is stored as a bare int beside the isLb flag; nothing here converts between
     * units.
     */
    private boolean isLb;
    private int restTimeSecond;
    private int order;
    private String objectId;
    /**
     * These initial values are always replaced, since the only constructor assigns both fields.
     */
    private boolean isRepBased = true;
    private int timeInSec = 0;
    /**
     * No argument is checked, so null strings and negative counts are stored as given.
     */
    public CustomExercise(String name, int set, int rep, int weightUnitless, boolean isLb, int restTimeSecond, int order, String objectId, boolean isRepBased, int timeInSec) {
        this.name = name;
        this.set = set;
        this.rep = rep;
        this.weightUnitless = weightUnitless;
        this.isLb = isLb;
        this.restTimeSecond = restTimeSecond;
        this.order = order;
        this.objectId = objectId;
        this.isRepBased = isRepBased;
        this.timeInSec = timeInSec;
    }

    public String getName() {
        return name;
    }

    public int getSet() {
        return set;
    }

    public int getRep() {
        return rep;
    }

    public int getWeightUnitless() {
        return weightUnitless;
    }

    public boolean isLb() {
        return isLb;
    }

    public int getRestTimeSecond() {
        return restTimeSecond;
    }

    public int getOrder() {
        return order;
    }

    public String getObjectId() {
        return objectId;
    }

    public boolean isRepBased() {
        return isRepBased;
    }

    public int getTimeInSec() {
        return timeInSec;
    }
}
