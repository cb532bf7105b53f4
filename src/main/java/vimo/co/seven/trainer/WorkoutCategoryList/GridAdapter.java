/*
 * Binds workout Parse objects to grid cards, each showing a thumbnail, name, duration and
 * difficulty, a premium badge and a favorite toggle. A tap on a card is forwarded to the hosting
 * context through IWorkoutCategoryList, using the position stored as the card's tag. Favorites are
 * a list of workout object ids kept on the current Parse user under FAV_KEY. Each toggle edits
 * that list and saves the user in the background.
 */
package vimo.co.seven.trainer.WorkoutCategoryList;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import vimo.co.seven.R;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    List<ParseObject> workouts;
    Context mContext;
    /**
     * Set by casting the context, so the context must implement IWorkoutCategoryList or the
     * constructor throws ClassCastException.
     */
    IWorkoutCategoryList delegate;

    public static String FAV_KEY = "favoriteWorkout";

    public GridAdapter(Context context, List<ParseObject> workoutList) {
        workouts = workoutList;
        mContext = context;
        delegate = (IWorkoutCategoryList) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card, viewGroup, false);
        GroupViewHolder viewHolder = new GroupViewHolder(v);
        // The adapter itself is each card's click listener; it finds the item through the tag set
        // in onBindViewHolder.
        v.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ParseObject workout = workouts.get(position);
        // Every workout needs a thumbnail1 file, since getUrl is called on it directly.
        String imageURL = workout.getParseFile("thumbnail1").getUrl();
        String workoutName = workout.getString("name");
        // For example, 20 and "Easy" give "20 min - Easy".
        String description = workout.getInt("durationMin") + " min - " + workout.getString("difficulty");
        final GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        groupViewHolder.titleView.setText(workoutName);
        groupViewHolder.descriptionView.setText(description);
        groupViewHolder.premiumImageView.setVisibility(workout.getBoolean("isPremium") ? View.VISIBLE : View.GONE);
        Picasso.with(mContext).load(imageURL).placeholder(R.drawable.home_logo).error(R.drawable.home_logo).into(groupViewHolder.imageView);
        // The tag is reset on each bind because recycled views move between positions.
        holder.itemView.setTag(position);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        // In a two-column grid, odd positions sit in the right column and get the wider margin on
        // the right: position 3 gets 8, 8, 16, 8. Even positions mirror this, so the gap between
        // columns is 16 and the outer edges are 16. Values are in pixels.
        if (position % 2 == 1) {
            params.setMargins(8, 8, 16, 8);
        } else {
            params.setMargins(16, 8, 8, 8);
        }
        groupViewHolder.cardView.setLayoutParams(params);

        final String objID = workout.getObjectId();

        // A logged-in user is required, because the result of getCurrentUser is used without a
        // null check.
        final ParseUser user = ParseUser.getCurrentUser();
        final List<String> favIDs;
        // A user with no favorites starts with a new empty list, put on the user so that every
        // cell shares it.
        if (user.getList(FAV_KEY) != null)
            favIDs = user.getList(FAV_KEY);
        else {
            favIDs = new ArrayList<>();
            user.put(FAV_KEY, favIDs);
        }

        boolean isfav = favIDs.contains(objID);
        groupViewHolder.favButtonIV.setImageResource(isfav ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_outline_black_24dp);
        groupViewHolder.favButtonIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is worked out from the list at tap time, not from the value at
                // bind time, so repeated taps keep toggling correctly.
                boolean isfav = !favIDs.contains(objID);
                groupViewHolder.favButtonIV.setImageResource(isfav ? R.drawable.ic_favorite_black_24dp : R.drawable.ic_favorite_outline_black_24dp);
                if (isfav) {
                    favIDs.add(objID);
                } else {
                    favIDs.remove(objID);
                }
                // Putting the list back marks it changed, so the save sends it.
                user.put(FAV_KEY,favIDs);
                user.saveInBackground();
            }
        });
    }

    @Override
    public int getItemCount() {
        return workouts != null ? workouts.size() : 0;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag();
        delegate.cmdCellSelected(workouts.get(position), view.findViewById(R.id.image));
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, descriptionView;
        private ImageView imageView, premiumImageView, favButtonIV;
        private CardView cardView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            cardView = (CardView) itemView.findViewById(R.id.card);
            premiumImageView = (ImageView) itemView.findViewById(R.id.premiumImage);
            favButtonIV = (ImageView) itemView.findViewById(R.id.fav_button);
        }
    }
}
