/*
 * Feeds a RecyclerView for one workout screen. Row 0 is a header showing the workout's duration,
 * difficulty, equipment, description, round and exercise counts, and a favorite toggle. Each later
 * row previews one exercise from the list. The adapter loads the current user's favorite workout
 * IDs into favIDs once, in the constructor; a header holder reads them when it is built, and the
 * toggle changes them and saves them back. Exercise rows start an asynchronous GIF load through
 * ParseUtils and open VideoPlayerActivity when tapped, and tapping the description opens it in a
 * dialog.
 */
package vimo.co.seven.trainer.WorkoutDetail;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import vimo.co.seven.R;
import vimo.co.seven.trainer.ParseUtils;
import vimo.co.seven.trainer.WorkoutDetail.video.VideoPlayerActivity;

public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the single header row at adapter position 0; every other position uses
     * TYPE_EXERCISE_PREVIEW.
     */
    private static final int TYPE_WORKOUT_DETAIL = 1;
    private static final int TYPE_EXERCISE_PREVIEW = 2;
    /**
     * Key of the list field on the Parse user record that holds favorite workout IDs; the
     * constructor reads it and the favorite toggle writes it.
     */
    public static String FAV_KEY = "favoriteWorkout";
    /**
     * Favorite workout IDs of the current user, never null after construction. The header holder
     * reads it for its first icon, and the toggle edits it in place before saving it.
     */
    List<String> favIDs;


    private Context mContext;
    private WorkoutObject mWorkout;
    private ArrayList<Exercise> mList;

    public DetailAdapter(Context context, ArrayList<Exercise> list, WorkoutObject workout) {
        this.mContext = context;
        this.mList = list;
        this.mWorkout = workout;
        // With no logged-in user, or a user without a stored list, favIDs falls back to an empty
        // list, so later contains checks need no null guard.
        if (ParseUser.getCurrentUser() != null) {
            favIDs = ParseUser.getCurrentUser().getList(FAV_KEY);
        }
        if (favIDs == null)
            favIDs = new ArrayList<>();
    }


    /**
     * Only the first row is the header; for example positions 0, 1 and 2 give types 1, 2 and 2.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_WORKOUT_DETAIL : TYPE_EXERCISE_PREVIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        // Any type other than the header, including an unknown one, gets the exercise preview
        // layout and holder.
        switch (viewType) {
            case TYPE_WORKOUT_DETAIL:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.exercise_workout_intro_detail, parent, false);
                holder = new WorkoutDetailViewHolder(v);
                break;
            case TYPE_EXERCISE_PREVIEW:
            default:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.exercise_video_list_item, parent, false);
                holder = new ExercisePreviewViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        switch (viewHolder.getItemViewType()) {
            case TYPE_WORKOUT_DETAIL:
                final WorkoutDetailViewHolder workoutDetailViewHolder = (WorkoutDetailViewHolder) viewHolder;
                // Header binding reads only mWorkout, not mList, so it works even when the
                // exercise list is null.
                workoutDetailViewHolder.time_level.setText(
                        mWorkout.getDurationMin() + " min - " + mWorkout.getDifficulty());
                workoutDetailViewHolder.equipment.setText(mWorkout.getEquipmentDisplay());
                workoutDetailViewHolder.description.setText(mWorkout.getDescription());
                workoutDetailViewHolder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAlert(mWorkout.getDescription());
                    }
                });
                // Plurals come from a suffix argument: with 3 sets and 1 exercise the format
                // receives 3, "s", 1 and "".
                workoutDetailViewHolder.roundset.setText(
                        mContext.getString(R.string.round_exercise,
                                mWorkout.getSets(), mWorkout.getSets() != 1 ? "s" : "",
                                mWorkout.getExercises().length(),
                                mWorkout.getExercises().length() != 1 ? "s" : ""));
                workoutDetailViewHolder.favButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no logged-in user there is no user to keep favorites on, so the
                        // tap changes nothing.
                        if (ParseUser.getCurrentUser() == null) return;
                        // like is the state after the tap: true when the workout is not yet a
                        // favorite. With favIDs ["w1"] and workout id "w1", like is false, the
                        // outline icon is shown and "w1" is removed.
                        boolean like = !favIDs.contains(mWorkout.getId());
                        workoutDetailViewHolder.favButton.setImageResource(like ?
                                R.drawable.ic_favorite_black_24dp :
                                R.drawable.ic_favorite_outline_black_24dp);
                        if (like && !favIDs.contains(mWorkout.getId())) {
                            favIDs.add(mWorkout.getId());
                        } else {
                            favIDs.remove(mWorkout.getId());
                        }
                        // The edited list is written back under FAV_KEY and saved asynchronously;
                        // the tap does not wait for the save to finish.
                        ParseUser.getCurrentUser().put(FAV_KEY, favIDs);
                        ParseUser.getCurrentUser().saveInBackground();
                    }
                });
                break;
            default:
                // Position 0 has no exercise, since the list is offset by one for the header.
                if (position == 0) break;
                final ExercisePreviewViewHolder exercisePreviewViewHolder = (ExercisePreviewViewHolder) viewHolder;
                // Exercise rows are offset by the header, so position 3 shows mList.get(2).
                final Exercise exercise = mList.get(position - 1);
                exercisePreviewViewHolder.exerciseName.setText(exercise.getAlt_name());
                exercisePreviewViewHolder.exerciseTime.setText(exercise.getLength() + " sec");
                exercisePreviewViewHolder.restTime.setText("Rest: " + exercise.getRestTime() + " sec");
                // The rest label is hidden on the first exercise row (position 1) and shown on
                // every later one.
                exercisePreviewViewHolder.restTimeBox.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
                exercisePreviewViewHolder.clickPreviewArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter's context must be an AppCompatActivity for this cast to
                        // succeed when a preview is tapped.
                        VideoPlayerActivity.navigateURL((AppCompatActivity) mContext, exercise);
                    }
                });
                // A recycled holder starts again from the loading state.
                exercisePreviewViewHolder.gifView.setVisibility(View.GONE);
                exercisePreviewViewHolder.gifError.setVisibility(View.GONE);
                exercisePreviewViewHolder.gifProgressBar.setVisibility(View.VISIBLE);
                // The load is asynchronous, and the holder's views change only in this callback,
                // once the check below confirms the holder still shows this position.
                ParseUtils.getGif(exercise.getParseObject(), new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
                        // A holder rebound to another row meanwhile is left to that row's load.
                        if (exercisePreviewViewHolder.getAdapterPosition() != position) return;
                        exercisePreviewViewHolder.gifProgressBar.setVisibility(View.GONE);
                        if (e == null) {
                            try {
                                // The downloaded bytes are kept on the Exercise before decoding.
                                exercise.setGif(bytes);
                                GifDrawable gifFromBytes = new GifDrawable(bytes);
                                // The decoded GIF plays at half speed.
                                gifFromBytes.setSpeed(0.5f);
                                exercisePreviewViewHolder.gifView.setImageDrawable(gifFromBytes);
                                exercisePreviewViewHolder.gifView.setVisibility(View.VISIBLE);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                // Bytes that cannot be decoded as a GIF show the same error icon
                                // as a failed download.
                                exercisePreviewViewHolder.gifError.setVisibility(View.VISIBLE);
                            }
                        } else {
                            exercisePreviewViewHolder.gifError.setVisibility(View.VISIBLE);
                        }
                    }
                });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: 4 exercises give 5 rows, and a null list still yields the
        // header alone, a count of 1.
        return mList != null ? mList.size() + 1 : 1;
    }


    /**
     * An inner, non-static class, so it reads the adapter's favIDs and mWorkout directly.
     */
    private class WorkoutDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView time_level;
        private TextView equipment;
        private TextView description;
        private TextView roundset;
        private ImageView favButton;

        public WorkoutDetailViewHolder(View itemView) {
            super(itemView);
            time_level = (TextView) itemView.findViewById(R.id.time_level);
            equipment = (TextView) itemView.findViewById(R.id.equipment);
            description = (TextView) itemView.findViewById(R.id.description);
            roundset = (TextView) itemView.findViewById(R.id.roundset);
            favButton = (ImageView) itemView.findViewById(R.id.fav_button);
            // The favorite icon is set from favIDs once, when the holder is created; after that
            // only the toggle's click handler changes it.
            favButton.setImageResource(
                    favIDs.contains(mWorkout.getId()) ?
                            R.drawable.ic_favorite_black_24dp :
                            R.drawable.ic_favorite_outline_black_24dp);
        }
    }

    /**
     * Holds the views of one exercise row: name, duration, rest label and its box, the tap area,
     * and the GIF image with its progress and error indicators.
     */
    private class ExercisePreviewViewHolder extends RecyclerView.ViewHolder {
        private TextView exerciseName;
        private TextView exerciseTime;
        private TextView restTime;
        private LinearLayout clickPreviewArea;
        private GifImageView gifView;
        private ProgressBar gifProgressBar;
        private ImageView gifError;
        private LinearLayout restTimeBox;

        public ExercisePreviewViewHolder(View itemView) {
            super(itemView);
            exerciseName = (TextView) itemView.findViewById(R.id.exerciseName);
            exerciseTime = (TextView) itemView.findViewById(R.id.exerciseTime);
            restTime = (TextView) itemView.findViewById(R.id.restTime);
            clickPreviewArea = (LinearLayout) itemView.findViewById(R.id.preview_click_area);
            gifView = (GifImageView) itemView.findViewById(R.id.gifImageView);
            gifProgressBar = (ProgressBar) itemView.findViewById(R.id.gifProgressBar);
            gifError = (ImageView) itemView.findViewById(R.id.gifError);
            restTimeBox = (LinearLayout) itemView.findViewById(R.id.restTimeBox);
        }
    }

    /**
     * Logs an analytics event with Flurry, then shows the text in a plain dialog built on
     * mContext, which must therefore be able to host a dialog.
     */
    private void openAlert(String text) {
        FlurryAgent.logEvent("open workout detail dialog");
        new AlertDialog.Builder(mContext)
                .setMessage(text)
                .show();
    }
}
