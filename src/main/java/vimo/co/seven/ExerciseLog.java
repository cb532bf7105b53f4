/*
 * Serializable plain record of one exercise log: its exercise, weight and unit flag, sequence,
 * reps, length, calories and date.
 */
package vimo.co.seven;

import java.io.Serializable;
import java.util.Date;

public class ExerciseLog implements Serializable {
	public static final long serialVersionUID = 500L;
	public String name;
	public String exerciseObjectID;
	public int weight;
	public boolean weightUnitIsLb;
	public int sequence;
	public int reps;
	public int length;
	public float calories;
	public Date date;
}
