/*
 * Binds a caller-supplied list of Parse log objects to rows showing reps, weight, calories and the
 * exercise name. Row taps, long presses, name taps and copy-button taps all go to one registered
 * OnItemClickListener along with the row's layout position. A name is looked up by the log's
 * exerciseID in MyApplication.exerciseMap, or taken from the log itself when it has no ID.
 * Consecutive rows for the same exercise show the name only once and keep a faint divider. The
 * list is held by reference, so the caller must notify the adapter after changing it.
 */
package vimo.co.seven;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class ExerciseLogAdapter extends RecyclerView.Adapter<ExerciseLogAdapter.ViewHolder> {

    /**
     * The empty list is replaced by the one the constructor receives.
     */
    private List<ParseObject> mExcerciseLogs = new ArrayList<ParseObject>();
    /**
     * May be null; every handler checks it before forwarding a tap.
     */
    public OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {

        public void onItemClick(View view, int position);
        public void onItemLongClick(View view, int position);
        public void onCopyClick(View view, int position);
        public void onNameClick(View view, int position);
    }
    
    public ExerciseLogAdapter(List<ParseObject> exerciseLogs) {
        mExcerciseLogs = exerciseLogs;
    }
    
   public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
           View.OnLongClickListener {
        public TextView mReps;
        public TextView mWeight;
        public TextView mCal;
        public TextView mName;
        public View mLine;
        public ImageButton mCopyBtn;
        
       @Override
       public void onClick(View v) {

           if (mItemClickListener != null) {
               mItemClickListener.onItemClick(v, getLayoutPosition());
           }
       }

       @Override
       public boolean onLongClick(View v) {

           if (mItemClickListener != null) {
               // A long press is consumed only when a listener exists; otherwise false lets the
               // view's default handling run.
               mItemClickListener.onItemLongClick(v, getLayoutPosition());
               return true;
           }
           return false;
       }
    	   
       public ViewHolder(View v) {
           super(v);
           mLine = v.findViewById(R.id.line);
           mReps = (TextView)v.findViewById(R.id.historyReps);
           mWeight = (TextView)v.findViewById(R.id.historyWeight);
           mCal = (TextView)v.findViewById(R.id.historyTimeCal);
           mName = (TextView)v.findViewById(R.id.historyExercise);
           // Name and copy taps go to their own callbacks instead of the row click set below.
           mName.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View view) {
                   if (mItemClickListener != null) {
                       mItemClickListener.onNameClick(view, getLayoutPosition());
                   }
                   
               }
           });
           
           mCopyBtn = (ImageButton)v.findViewById(R.id.imageButton);
           mCopyBtn.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View view) {
                   if (mItemClickListener != null) {
                       mItemClickListener.onCopyClick(view, getLayoutPosition());
                   }
               }
           });

           v.setOnClickListener(this);
           v.setOnLongClickListener(this);
       }
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent,
                                        int viewType) {
       // create a new view
       View v = LayoutInflater.from(parent.getContext())
               .inflate(R.layout.history_collection_list_item,
                       parent,
                       false);
       ViewHolder vh = new ViewHolder(v);
       return vh;
   }

   @Override
   public void onBindViewHolder(ViewHolder holder, int position) {
       ParseObject log = mExcerciseLogs.get(position);
       int weight = log.getInt("weight");
       int weightKg = log.getInt("weightKg");
       holder.mReps.setText(Integer.toString(log.getInt("reps")));
       
       // A positive pound weight takes precedence over kilograms, and when both are zero the text
       // is "0".
       if (weight != 0 || weightKg != 0) {
           if (weight > 0)
             holder.mWeight.setText(Integer.toString(weight) + "lbs");
           else if (weightKg > 0)
               holder.mWeight.setText(Integer.toString(weightKg) + "kg");
       } else {
           holder.mWeight.setText("0");
       }
       
       // Calories are stored as a double and rounded to the nearest whole number, e.g. 12.5 shows
       // as 13.
       holder.mCal.setText("" + Math.round(log.getDouble("calories")));

       // Stays empty when the exerciseID is not found in the map.
       String currentName = "";
       String exerciseid = log.getString("exerciseID");
       if (exerciseid == null) {
           currentName = log.getString("name");
       } else {
           ParseObject exercise = MyApplication.exerciseMap.get(exerciseid);
           if (exercise != null) {
               currentName = exercise.getString("name");
           }
       }

       // Rows after the first start with a faint divider at 0.1 alpha, which stays only when the
       // name repeats the previous row's.
       if (position > 0) {
           holder.mLine.setAlpha((float) 0.1);
           ParseObject prevLog = mExcerciseLogs.get(position - 1);
           String prevName = null;

           exerciseid = prevLog.getString("exerciseID");
           if (exerciseid == null) {
               prevName = prevLog.getString("name");
           } else {
               ParseObject exercise = MyApplication.exerciseMap.get(exerciseid);
               if (exercise != null) {
                   prevName = exercise.getString("name");
               }
           }

           // A log with neither exerciseID nor name has no name to repeat.
           if (currentName != null && currentName.equals(prevName)) {
               holder.mName.setText("");
               return;
           }
       }
       
       // The name is resolved again to set the text; an ID missing from the map clears the name.
       exerciseid = log.getString("exerciseID");
       if (exerciseid == null) {
           holder.mName.setText(log.getString("name"));
       } else {
           ParseObject exercise = MyApplication.exerciseMap.get(exerciseid);
           if (exercise != null) {
               holder.mName.setText(exercise.getString("name"));
           } else {
               holder.mName.setText("");
           }
       }
       // A row that starts a new exercise gets a full-opacity divider, replacing the faint one set
       // above.
       holder.mLine.setAlpha((float) 1);
   }

   @Override
   public int getItemCount() {
       return mExcerciseLogs.size();
   }
   
   /**
    * Replaces any earlier listener; passing null turns off every forwarded tap and makes long
    * presses unconsumed.
    */
   public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
   }
}
