/*
 * Mutable state for one exercise step of a running custom workout. The constructor fixes the plan
 * (page position, set numbers, name, rep or time target, weight) and stamps startTime with the
 * current time. Afterwards rep, currentTimeSec, isSaved, weight and startTime can change through
 * setters.
 */
package com.milanor.CustomWorkoutAbstract;

import java.util.Date;

public class CustomWorkoutExercise extends  CustomWorkoutAbs{
    /**
     * Fields are package-private, so other classes in this package can read and write them without
     * going through the setters.
     */
    boolean isRepBased = true;
    int set = 0;
    int setTotal = 0;
    int targetTimeSec = 0;
    int currentTimeSec = 0;
    /**
     * rep and currentTimeSec start at 0 beside the fixed targetRep and targetTimeSec; only the
     * setters change them, and nothing bounds them against the targets.
     */
    int targetRep = 0;
    int rep = 0;
    int weightUnitless = 0;
    boolean isLb = true;
    boolean isSaved = false;
    int currentPage;
    int totalPage;
    String name;
    Date startTime;

    /**
     * currentSet and totalSet land in set and setTotal; no argument is checked, so a current set
     * above the total is stored as given.
     */
    public CustomWorkoutExercise(int currentPage,
                                 int totalPage,
                                 int currentSet,
                                 int totalSet,
                                 String name,
                                 boolean isRepBased,
                                 int targetRep,
                                 int targetTimeSec,
                                 int weightUnitless,
                                 boolean isLb){
        this.currentPage = currentPage;
        this.totalPage = totalPage;
        this.name = name;
        this.isRepBased = isRepBased;
        this.targetRep = targetRep;
        this.targetTimeSec = targetTimeSec;
        this.weightUnitless = weightUnitless;
        this.isLb = isLb;
        this.set = currentSet;
        this.setTotal = totalSet;
        // Each instance records its construction time; setStartTime can replace it, and
        // getStartTime returns the stored Date itself, which a caller can then modify.
        startTime = new Date();
    }

    public String getName() {
        return name;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getSet() {
        return set;
    }

    public int getSetTotal() {
        return setTotal;
    }

    public boolean isRepBased() {
        return isRepBased;
    }

    public int getWeightUnitless() {
        return weightUnitless;
    }

    public boolean isLb() {
        return isLb;
    }

    public int getTargetRep() {
        return targetRep;
    }

    public int getTargetTimeSec() {
        return targetTimeSec;
    }

    public int getRep() {
        return rep;
    }

    public void setRep(int rep) {
        this.rep = rep;
    }

    public void setCurrentTimeSec(int currentTimeSec){
        this.currentTimeSec = currentTimeSec;
    }

    public int getCurrentTimeSec(){
        return currentTimeSec;
    }

    public void setIsSaved(boolean isSaved){
        this.isSaved = isSaved;
    }

    public boolean isSaved() {
        return isSaved;
    }

    public void setWeightUnitless(int weightUnitless){
        this.weightUnitless = weightUnitless;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date d){this.startTime = d;}
}
