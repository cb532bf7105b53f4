/*
 * Serializable holder of one exercise's name, length, rest time, time-based flag (which defaults
 * to true) and a byte array named gif. The constructor sets all five fields, and getters read four
 * of them; isTimeBased has no getter.
 */
package vimo.co.seven.trainer.WorkoutDetail.video;

import java.io.Serializable;

public class WatchExercise implements Serializable{

    private String name;
    private int length;
    private int restTime;
    private byte[] gif;
    private boolean isTimeBased = true;

    public WatchExercise(String name, int length,int restTime, boolean isTimeBased, byte[] gif){
        this.name = name;
        this.length = length;
        this.restTime = restTime;
        this.isTimeBased = isTimeBased;
        this.gif = gif;
    }

    public byte[] getGif() {
        return gif;
    }

    public int getLength() {
        return length;
    }

    public int getRestTime() {
        return restTime;
    }

    public String getName() {
        return name;
    }
}
