/*
 * Backs a reorderable list of one custom workout's exercises, each a ParseObject, for a
 * RecyclerView. Touching a row's drag handle asks the OnStartDragListener to start a drag. The
 * ItemTouchHelperAdapter callbacks onItemMove and onItemDismiss apply each move or removal to
 * CustomWorkoutExercisesSingleton, to the adapter's own list and to Parse storage. Edit and copy
 * taps pass the row's object id, stored as the image tag, to the hosting
 * CustomExerciseListActivity. onItemAdd, onItemEdit and reloadList let the activity push changes
 * made elsewhere into the list.
 */
package vimo.co.seven.customWorkout;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vimo.co.seven.R;
import vimo.co.seven.customWorkout.helper.ItemTouchHelperAdapter;
import vimo.co.seven.customWorkout.helper.ItemTouchHelperViewHolder;
import vimo.co.seven.customWorkout.helper.OnStartDragListener;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {
    private static final String TAG = "RecyclerListAdapter";

    // store data set here

    private List<ParseObject> mItems = new ArrayList<>();
    private final OnStartDragListener mDragStartListener;
    private Activity mActivity;
    /**
     * Workout key used when a move is mirrored into CustomWorkoutExercisesSingleton.
     */
    private String workoutName;

    /**
     * The given list is kept by reference, not copied, so changes made through this adapter also
     * show in the caller's list.
     */
    public RecyclerListAdapter(OnStartDragListener dragStartListener,
                               List<ParseObject> exerciseList,
                               Activity activity,
                               String workoutName) {
        mDragStartListener = dragStartListener;
        mItems = exerciseList;
        mActivity = activity;
        this.workoutName = workoutName;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // For an object with exerciseName "Squat", set 3, isRepBased true and rep 12, the row
        // reads "Squat   Set:3 Rep:12"; a time-based object shows "Time: " followed by timeInSec
        // instead.
        ParseObject obj = mItems.get(position);
        holder.textView.setText(
                obj.getString("exerciseName")
                        + "   Set:" + obj.getInt("set") + " "
                        + (obj.getBoolean("isRepBased")
                        ? "Rep:" + obj.getInt("rep")
                        : "Time: " + obj.getInt("timeInSec"))
        );

        // Ids are stored as tags, so each listener reads the id of whatever object the row was
        // last bound to, not a value captured here.
        holder.editImage.setTag(mItems.get(position).getObjectId());
        holder.copyImage.setTag(mItems.get(position).getObjectId());

        holder.editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be a CustomExerciseListActivity; any
                // other Activity throws ClassCastException on tap.
                if (mActivity != null) {

                    ((CustomExerciseListActivity) mActivity).onEditClick((String) v.getTag());

                }
            }
        });

        holder.copyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {

                    ((CustomExerciseListActivity) mActivity).onCopyClick((String) v.getTag());

                }
            }
        });


        // Start a drag whenever the handle view is touched
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });


    }

    /**
     * The item is appended at the end, so the insert notification uses the new last index, which
     * is size minus one.
     */
    public void onItemAdd(ParseObject input) {

        mItems.add(input);
        notifyItemInserted(mItems.size() - 1);

    }

    /**
     * Matches by Parse object id and replaces only the first match; if no item has that id,
     * nothing changes and no notification is sent.
     */
    public void onItemEdit(ParseObject input) {


        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getObjectId().equals(input.getObjectId())) {
                mItems.set(i, input);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Swaps in a fresh list from the singleton for the given name and redraws every row; the
     * stored workoutName used by onItemMove is left unchanged.
     */
    public void reloadList(String workoutName) {

        mItems = CustomWorkoutExercisesSingleton.getInstance().getExerciseListOfWorkoutName(workoutName);

        notifyDataSetChanged();

    }

    /**
     * The singleton removal and deleteEventually both read the item at position, so they must run
     * before mItems.remove. Once the list is empty, the host activity is finished.
     */
    @Override
    public void onItemDismiss(int position) {

        // delete
        CustomWorkoutExercisesSingleton.getInstance().remove(mItems.get(position).getObjectId());
        mItems.get(position).deleteEventually();
        mItems.remove(position);
        notifyItemRemoved(position);

        if(mItems == null || mItems.size() < 1){

            if(mActivity != null){
                mActivity.finish();
            }

        }


    }

    /**
     * Applies the same swap to the singleton's copy and to the adapter list, then rewrites every
     * item's order field to its new index. Example: moving 0 to 1 in [A, B, C] gives [B, A, C] and
     * queues saves of order 0 for B, 1 for A and 2 for C.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {


        // swap for storing hash list
        CustomWorkoutExercisesSingleton.getInstance().swap(workoutName, fromPosition, toPosition);


        // swap for list
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);


        // reset all order in parse

        for (int i = 0; i < mItems.size(); i++) {
            // createWithoutData builds a reference from the id alone, so the order can be saved
            // without fetching the row.
            ParseObject p = ParseObject.createWithoutData("CustomWorkout", mItems.get(i).getObjectId());
            p.put("order", i);
            p.saveEventually();
        }


        // True reports the move as accepted.
        return true;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * Simple view holder. Expects views with the ids "text", "handle", "edit" and "copy".
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private final TextView textView;
        private final ImageView handleView;
        private final ImageView editImage;
        private final ImageView copyImage;


        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            editImage = (ImageView) itemView.findViewById(R.id.edit);
            copyImage = (ImageView) itemView.findViewById(R.id.copy);
        }

        /**
         * Highlights the row in light grey while it is selected; onItemClear undoes this.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Transparent clears the selection highlight.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }


}
