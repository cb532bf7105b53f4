/*
 * Wires the four radio buttons of the insert-exercise screen to the activity's click methods. bind
 * looks up each view by id in source and sets a ButterKnife DebouncingOnClickListener on it. Each
 * listener calls the matching method on target and ignores the view argument. unbind does nothing,
 * because bind stores no view on target.
 */
package vimo.co.seven.customWorkout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import vimo.co.seven.R;

public class InsertCustomExerciseActivity$$ViewBinder<T extends vimo.co.seven.customWorkout.InsertCustomExerciseActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each of the four lookups in turn.
    View view;
    // A required lookup fails with the given description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.radio_lb, "method 'clickOnRadioLb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.clickOnRadioLb();
        }
      });
    view = finder.findRequiredView(source, R.id.radio_kg, "method 'clickOnRadioKg'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.clickOnRadioKg();
        }
      });
    view = finder.findRequiredView(source, R.id.radio_rep, "method 'clickOnRadioRep'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.clickOnRadioRep();
        }
      });
    view = finder.findRequiredView(source, R.id.radio_time, "method 'clickOnRadioTime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.clickOnRadioTime();
        }
      });
  }

  /**
   * Nothing to clear, since only listeners were set and no fields on target.
   */
  @Override
  public void unbind(T target) {
  }
}
