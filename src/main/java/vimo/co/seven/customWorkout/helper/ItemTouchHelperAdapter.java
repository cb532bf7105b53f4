/*
 * Callbacks that report a row being removed or moved, by adapter position.
 */
package vimo.co.seven.customWorkout.helper;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);
}
