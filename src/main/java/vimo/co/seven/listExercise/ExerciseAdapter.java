/*
 * Shows a filterable list of Exercise rows for a RecyclerView in one of two modes chosen by
 * listType. The user's own exercises get a watch marker and an edit button that calls back into
 * TrackerExerciseActivity. Recent exercises get a restore icon and no edit button. Row taps and
 * long presses go to an OnItemClickListener set through SetOnItemClickListener. getFilter narrows
 * the displayed list by name; after the first filter is published the adapter holds two lists, and
 * addItem, replaceItem, removeItem and removeAll edit both so that later filters see the edits.
 */
package vimo.co.seven.listExercise;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vimo.co.seven.Constant;
import vimo.co.seven.R;
import vimo.co.seven.toolbarMenu.TrackerExerciseActivity;

public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ExerciseViewHolder> implements Filterable {

    private OnItemClickListener mItemClickListener;
    /**
     * orig is the unfiltered list, captured on the first filter; adds, replaces and removes apply
     * to it too. exercisesDataSet is what is displayed.
     */
    private List<Exercise> orig;
    /**
     * Starts empty. publishResults replaces it with the filter output, which is null when the
     * constraint was null; this is why getItemCount and addItem check for null.
     */
    private List<Exercise> exercisesDataSet;
    /**
     * Expected to be Constant.LIST_TYPE_MY_EXERCISE or LIST_TYPE_RECENT_EXERCISE; any other value
     * leaves the row's image and edit button as inflated.
     */
    private int mListType;
    private Activity mActivity;

    public ExerciseAdapter(int listType, Activity activity) {
        mListType = listType;
        exercisesDataSet = new ArrayList<Exercise>();
        mActivity = activity;
    }

    // In this method there is a need to instantiate views based through the items of the ViewHolder Class
    @Override
    public ExerciseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.exercise_list_item, viewGroup, false);
        ExerciseViewHolder itemViewHolder = new ExerciseViewHolder(itemView);
        return itemViewHolder;
    }

    // Here there is a need to bind view with the data to show in them. This method uses the position as
    // parameter to allow show the respective data on them.
    @Override
    public void onBindViewHolder(final ExerciseViewHolder itemViewHolder, final int position) {

        Exercise exercise = exercisesDataSet.get(position);

        itemViewHolder._idTextView.setText(exercise.getID());

        itemViewHolder.nameTextView.setText(exercise.getName());
        // A row without a time gets an empty string, which also clears any text left over from a
        // recycled row.
        if (exercise.getTime() != null) {
            itemViewHolder.timeTextView.setText(exercise.getTime().toString());
        } else {
            itemViewHolder.timeTextView.setText("");
        }
        switch (mListType) {
            case Constant.LIST_TYPE_MY_EXERCISE:

                // The 1 or 0 tag records the watch state on the image view that is passed to
                // onEditPress.
                if (exercise.isWatch()) {
                    itemViewHolder.picImageView.setVisibility(View.VISIBLE);
                    itemViewHolder.picImageView.setTag(1);
                } else {
                    itemViewHolder.picImageView.setVisibility(View.INVISIBLE);
                    itemViewHolder.picImageView.setTag(0);
                }

                // The click handler reads the row's position at click time, as rows may have moved.
                itemViewHolder.editImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActivity != null) {
                            ((TrackerExerciseActivity) mActivity)
                                    .onEditPress
                                            (
                                                    itemViewHolder.picImageView, itemViewHolder.nameTextView,
                                                    itemViewHolder.getAdapterPosition()
                                            );
                        }
                    }
                });

                break;
            case Constant.LIST_TYPE_RECENT_EXERCISE:

                itemViewHolder.picImageView.setImageResource(R.drawable.ic_restore_24dp);
                // GONE rather than INVISIBLE, so the hidden edit button takes no space in the row.
                itemViewHolder.editImageView.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return exercisesDataSet != null ? exercisesDataSet.size() : 0;
    }

    /**
     * Inserts at index in the displayed list, and orig gets the same index. The orig !=
     * exercisesDataSet check skips the second insert while both fields still refer to one list,
     * which is the case before any filter has published.
     */
    public void addItem(int index, Exercise data) {
        if (exercisesDataSet != null) {

            exercisesDataSet.add(index, data);
            if (orig != null && orig != exercisesDataSet) orig.add(index, data);
            notifyItemInserted(index);

        }
    }

    public void replaceItem(int index, Exercise exercise) {
        // Maps the displayed row to its place in orig before replacing it. Example: orig [A, B, C]
        // shown filtered as [B, C]; replaceItem(1, X) finds C at index 2, giving orig [A, B, X]
        // and display [B, X].
        if (orig != null && orig != exercisesDataSet) orig.set(orig.indexOf(exercisesDataSet.get(index)), exercise);
        exercisesDataSet.set(index, exercise);
        notifyItemChanged(index);
    }

    public void removeItem(int index) {
        // orig.remove(Object) drops the first element equal to the displayed one; Exercise does
        // not override equals, so this is the same instance.
        if (orig != null && orig != exercisesDataSet) orig.remove(exercisesDataSet.get(index));
        exercisesDataSet.remove(index);
        // A full refresh rebinds every row.
        notifyDataSetChanged();
    }

    /**
     * Clears both lists; after this, a later filter searches an empty orig.
     */
    public void removeAll() {
        if (orig != null && orig != exercisesDataSet) orig.clear();
        exercisesDataSet.clear();
        notifyDataSetChanged();

    }


    /**
     * Holds a row's views and forwards taps and long presses on the row, with its current adapter
     * position, to mItemClickListener.
     */
    public class ExerciseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        protected ImageView picImageView;
        protected ImageView editImageView;
        protected TextView nameTextView;
        protected TextView _idTextView;
        protected TextView timeTextView;

        public ExerciseViewHolder(View itemView) {
            super(itemView);

            picImageView = (ImageView) itemView.findViewById(R.id.listImage);
            editImageView = (ImageView) itemView.findViewById(R.id.editbutton);
            nameTextView = (TextView) itemView.findViewById(R.id.listName);
            _idTextView = (TextView) itemView.findViewById(R.id._idTextView);
            timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {

            if (mItemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
                // removed, and the listener receives that value unchanged.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        /**
         * The long press is consumed only when a listener is set; otherwise false reports it as
         * unhandled.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemLongClick(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    /**
     * Each call builds a new Filter; as with any Android Filter, performFiltering runs off the
     * main thread and publishResults runs on it.
     */
    public Filter getFilter() {

        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // Assigns the new result list instead of editing the old one, and this is what
                // makes exercisesDataSet diverge from orig.
                exercisesDataSet = (ArrayList<Exercise>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                List<Exercise> results = new ArrayList<Exercise>();
                // Later filters always search this full list, not the previous result.
                if (orig == null)
                    orig = exercisesDataSet;
                // A null constraint leaves values null, so the displayed list becomes null and no
                // rows show. Each name is lowercased and checked for the constraint text; for
                // example, "push" matches "Push Up".
                if (constraint != null) {
                    if (orig != null & orig.size() > 0) {
                        for (final Exercise g : orig) {
                            if (g.getName().toLowerCase()
                                    .contains(constraint.toString()))
                                results.add(g);
                        }
                    }
                    oReturn.values = results;
                }
                return oReturn;
            }
        };
        return filter;
    }


    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Receives row taps and long presses, with the row's adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
