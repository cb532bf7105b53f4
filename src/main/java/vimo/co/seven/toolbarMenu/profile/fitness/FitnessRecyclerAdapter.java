/*
 * Shows fitness statistics as cards in a RecyclerView, where each position decides which card
 * layout and holder are used. The five stored values start at -1, and binding treats a negative
 * value as not yet loaded: each card shows its progress bar instead of its content until the
 * values it needs are zero or more. The fragment calls setValues when its query finishes, which
 * stores the numbers and asks the list to rebind positions 0 to 2. getItemViewType,
 * onCreateViewHolder and onBindViewHolder share the TYPE_ constants, so the holder class created
 * for a type is the one cast back when binding.
 */
package vimo.co.seven.toolbarMenu.profile.fitness;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import vimo.co.seven.R;
import vimo.co.seven.Utils;

public class FitnessRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type keys shared by getItemViewType, onCreateViewHolder and onBindViewHolder; they only
     * need to be distinct, since they are never shown.
     */
    private static final int TYPE_CALORIE_BURNED = 0;
    private static final int TYPE_WORKOUT_DURATION = 1;
    private static final int TYPE_WORKOUT_COMPLETED = 2;
    private static final int TYPE_GOAL_PROGRESS = 3;

    /**
     * -1 marks a value as not loaded; these stay -1 until setValues runs, so the cards first
     * appear with spinning progress bars.
     */
    private int daily_average_calorie_burned = -1;
    private int all_time_calories_burned = -1;
    private int daily_average_workout_duration = -1;
    private int all_time_workout_duration = -1;
    private int all_time_workout_completed = -1;

    /**
     * Position 1 maps to duration, 2 to completed and 3 to goal progress; position 0 and any other
     * number fall to the calorie card, e.g. position 7 gives TYPE_CALORIE_BURNED.
     */
    public int getItemViewType(int position) {
        switch (position) {
            case 1:
                return TYPE_WORKOUT_DURATION;
            case 2:
                return TYPE_WORKOUT_COMPLETED;
            case 3:
                return TYPE_GOAL_PROGRESS;
            default:
                return TYPE_CALORIE_BURNED;
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the item view itself; the
     * default branch covers TYPE_CALORIE_BURNED and any unknown type.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        switch (viewType) {
            case TYPE_WORKOUT_DURATION: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_card_workout_duration, parent, false);
                holder = new CardViewWorkoutDurationHolder(v);
                break;
            }
            case TYPE_WORKOUT_COMPLETED: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_card_workout_completed, parent, false);
                holder = new CardViewWorkoutCompletedHolder(v);
                break;
            }
            case TYPE_GOAL_PROGRESS: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_card_goal_progress, parent, false);
                holder = new CardViewGoalProgressHolder(v);
                break;
            }
            default: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_card_calories_burned, parent, false);
                holder = new CardViewCalorieHolder(v);
                break;
            }
        }
        return holder;
    }

    /**
     * Switches on the holder's view type rather than the position, so each cast matches the holder
     * class onCreateViewHolder built for that type.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case TYPE_CALORIE_BURNED: {

                CardViewCalorieHolder cardViewHolder = (CardViewCalorieHolder) viewHolder;

                // Both values must be non-negative before the content shows. Both branches set
                // both views because holders are recycled and would otherwise keep the last state.
                if (daily_average_calorie_burned >= 0 && all_time_calories_burned >= 0) {
                    cardViewHolder.progressBar.setVisibility(View.GONE);
                    cardViewHolder.content.setVisibility(View.VISIBLE);
                } else {
                    cardViewHolder.progressBar.setVisibility(View.VISIBLE);
                    cardViewHolder.content.setVisibility(View.GONE);
                }

                // Text is set even while loading, so the hidden views hold "-1" until real values
                // arrive; + "" turns the int into its decimal string.
                cardViewHolder.number0.setText(daily_average_calorie_burned + "");
                cardViewHolder.number1.setText(all_time_calories_burned + "");

                break;
            }
            case TYPE_WORKOUT_DURATION: {

                CardViewWorkoutDurationHolder cardViewHolder =
                        (CardViewWorkoutDurationHolder) viewHolder;

                if (daily_average_workout_duration >= 0 && all_time_workout_duration >= 0) {
                    cardViewHolder.progressBar.setVisibility(View.GONE);
                    cardViewHolder.content.setVisibility(View.VISIBLE);
                } else {
                    cardViewHolder.progressBar.setVisibility(View.VISIBLE);
                    cardViewHolder.content.setVisibility(View.GONE);
                }

                // Both durations are counts of seconds, formatted by Utils.secondToHHMMSS.
                cardViewHolder.number0.setText(Utils.secondToHHMMSS(daily_average_workout_duration));
                cardViewHolder.number1.setText(Utils.secondToHHMMSS(all_time_workout_duration));

                break;
            }
            case TYPE_WORKOUT_COMPLETED: {

                CardViewWorkoutCompletedHolder cardViewHolder = (CardViewWorkoutCompletedHolder) viewHolder;

                // This card depends on a single value, the count of completed workouts.
                if (all_time_workout_completed >= 0) {
                    cardViewHolder.progressBar.setVisibility(View.GONE);
                    cardViewHolder.content.setVisibility(View.VISIBLE);
                } else {
                    cardViewHolder.progressBar.setVisibility(View.VISIBLE);
                    cardViewHolder.content.setVisibility(View.GONE);
                }


                cardViewHolder.number0.setText(all_time_workout_completed + "");

                break;
            }
            case TYPE_GOAL_PROGRESS: {

                CardViewGoalProgressHolder cardViewHolder = (CardViewGoalProgressHolder) viewHolder;

                // Loading state for this card is keyed to the completed-workout count, with the
                // branches in the opposite order from the other cards.
                if (all_time_workout_completed < 0) {
                    cardViewHolder.progressBar.setVisibility(View.VISIBLE);
                    cardViewHolder.content.setVisibility(View.GONE);
                } else {
                    cardViewHolder.progressBar.setVisibility(View.GONE);
                    cardViewHolder.content.setVisibility(View.VISIBLE);
                }

                // No field feeds these four numbers; they always show a literal "?".
                cardViewHolder.number0.setText("?");
                cardViewHolder.number1.setText("?");
                cardViewHolder.number2.setText("?");
                cardViewHolder.number3.setText("?");

                break;
            }
        }
    }


    /**
     * A fixed count of 3 means only positions 0 to 2 are laid out and bound.
     */
    public int getItemCount() {
        return 3;
    }

    /**
     * Holds the views looked up once by id (content, progressBar, number0, number1) so binding
     * does not search the layout each time.
     */
    private class CardViewCalorieHolder extends RecyclerView.ViewHolder {

        private LinearLayout content;
        private ProgressBar progressBar;
        private TextView number0;
        private TextView number1;

        public CardViewCalorieHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            progressBar = itemView.findViewById(R.id.progressBar);
            number0 = itemView.findViewById(R.id.number0);
            number1 = itemView.findViewById(R.id.number1);

        }
    }

    /**
     * Same as the other holders but with four number views.
     */
    private class CardViewGoalProgressHolder extends RecyclerView.ViewHolder {

        private LinearLayout content;
        private ProgressBar progressBar;
        private TextView number0;
        private TextView number1;
        private TextView number2;
        private TextView number3;

        public CardViewGoalProgressHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            progressBar = itemView.findViewById(R.id.progressBar);
            number0 = itemView.findViewById(R.id.number0);
            number1 = itemView.findViewById(R.id.number1);
            number2 = itemView.findViewById(R.id.number2);
            number3 = itemView.findViewById(R.id.number3);

        }
    }

    /**
     * Holder for the completed-workout card, with one number view.
     */
    private class CardViewWorkoutCompletedHolder extends RecyclerView.ViewHolder {

        private LinearLayout content;
        private ProgressBar progressBar;
        private TextView number0;

        public CardViewWorkoutCompletedHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            progressBar = itemView.findViewById(R.id.progressBar);
            number0 = itemView.findViewById(R.id.number0);
        }
    }

    /**
     * Holder for the duration card, with two number views.
     */
    private class CardViewWorkoutDurationHolder extends RecyclerView.ViewHolder {

        private LinearLayout content;
        private ProgressBar progressBar;
        private TextView number0;
        private TextView number1;

        public CardViewWorkoutDurationHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            progressBar = itemView.findViewById(R.id.progressBar);
            number0 = itemView.findViewById(R.id.number0);
            number1 = itemView.findViewById(R.id.number1);
        }
    }

    /**
     * Negative arguments are stored as given and turn the matching cards back to their loading
     * state on the next bind.
     */
    public void setValues(int daily_average_calorie_burned,
                          int all_time_calories_burned,
                          int daily_average_workout_duration,
                          int all_time_workout_duration,
                          int all_time_workout_completed) {

        this.daily_average_calorie_burned = daily_average_calorie_burned;
        this.all_time_calories_burned = all_time_calories_burned;
        this.daily_average_workout_duration = daily_average_workout_duration;
        this.all_time_workout_duration = all_time_workout_duration;
        this.all_time_workout_completed = all_time_workout_completed;

        // Rebinds positions 0 to 2, the same range getItemCount reports, so each visible card
        // reads the new fields.
        notifyItemChanged(0);
        notifyItemChanged(1);
        notifyItemChanged(2);
    }
}
