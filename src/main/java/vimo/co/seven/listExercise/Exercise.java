/*
 * Value object for one exercise list entry, holding an id, a name, an optional time and a watch
 * flag, with getters only.
 */
package vimo.co.seven.listExercise;

import java.util.Date;

public class Exercise {
    private String _id;
    private String name;
    private Date time;
    private int image;
    private boolean isWatch;

    /**
     * Leaves isWatch false, the same as passing false to the four-argument constructor.
     */
    public Exercise(String id, String name, Date time) {
        this._id = id;
        this.name = name;
        this.time = time;
        this.isWatch = false;
    }

    public Exercise(String id, String name, Date time, boolean isWatch) {
        this._id = id;
        this.name = name;
        this.time = time;
        this.isWatch = isWatch;
    }

    public String getID() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public Date getTime() {
        return time;
    }

    public boolean isWatch() {
        return isWatch;
    }

    public int getImage() {
        return image;
    }

}
