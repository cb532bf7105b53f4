/*
 * Lets a row react when it becomes selected and when its selection clears.
 */
package vimo.co.seven.customWorkout.helper;

public interface ItemTouchHelperViewHolder {


    void onItemSelected();

    void onItemClear();
}
