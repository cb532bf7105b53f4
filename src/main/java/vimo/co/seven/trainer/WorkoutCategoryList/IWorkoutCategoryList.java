/*
 * Callback for a tapped grid cell's workout and its image view.
 */
package vimo.co.seven.trainer.WorkoutCategoryList;

import android.view.View;

import com.parse.ParseObject;

public interface IWorkoutCategoryList {
    void cmdCellSelected(ParseObject workout, View sharedView);
}
