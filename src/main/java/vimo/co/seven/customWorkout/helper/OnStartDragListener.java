/*
 * Callback through which an adapter asks for a drag to start on a row.
 */
package vimo.co.seven.customWorkout.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {


    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
