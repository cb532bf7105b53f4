/*
 * Shows the workout catalogue as a vertical list: an optional banner row at position 0, then one
 * row per category name found both in the given order and in the map. Each category row holds its
 * own horizontal RecyclerView, fed by RowAdapter with that category's workouts. A banner shifts
 * every category position by one, so getItemCount, getItemViewType and onBindViewHolder all apply
 * the same hasBanner offset.
 */
package vimo.co.seven.trainer;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import vimo.co.seven.R;
import vimo.co.seven.trainer.Banner.BannerItem;
import vimo.co.seven.trainer.Banner.BannerPageAdapter;
import vimo.co.seven.trainer.WorkoutCategoryList.WorkoutCategoryListActivity;
import vimo.co.seven.trainer.WorkoutDetail.ObjectPasser;
import vimo.co.seven.trainer.WorkoutDetail.WorkoutDetailActivity;
import vimo.co.seven.trainer.WorkoutDetail.WorkoutObject;

/**
 * The catalogue: a banner pager on top (when there are banners), then one horizontal row of
 * workouts per category, in the order of the config's categoryOrder (categories without workouts
 * are left out). A row's title opens the category's grid; a workout opens its detail.
 */
public class WorkoutRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_BANNER = 0;
    private static final int TYPE_CATEGORY = 1;

    private final List<BannerItem> bannerItemList;
    private final ConcurrentHashMap<String, List<ParseObject>> multiMap;
    /**
     * The category names actually shown, fixed at construction; a name listed twice in order
     * yields two rows.
     */
    private final List<String> categories = new ArrayList<>();
    private final AppCompatActivity activity;

    public WorkoutRecyclerAdapter(List<BannerItem> bannerItemList, ConcurrentHashMap<String, List<ParseObject>> multiMap,
                                  List<String> order, AppCompatActivity activity) {
        this.bannerItemList = bannerItemList;
        this.multiMap = multiMap;
        this.activity = activity;
        // With a null order or map no categories are kept, so only the banner, if there is one, is
        // shown.
        if (order != null && multiMap != null) {
            for (String category : order) {
                // Names missing from the map are dropped here, so each kept name had workouts when
                // the adapter was built.
                if (multiMap.containsKey(category)) categories.add(category);
            }
        }
    }

    private boolean hasBanner() {
        return bannerItemList != null && !bannerItemList.isEmpty();
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 && hasBanner()) ? TYPE_BANNER : TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        // Three categories plus banners give 4 rows; with no banners, 3.
        return categories.size() + (hasBanner() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_BANNER) {
            // The banner row needs no fields of its own, so an empty anonymous holder is enough;
            // binding looks the pager up from itemView.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.workout_banner_row, parent, false)) {};
        }
        return new CategoryHolder(inflater.inflate(R.layout.workout_category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_BANNER) {
            ViewPager pager = (ViewPager) holder.itemView.findViewById(R.id.bannerPager);
            // A recycled banner row keeps its pager adapter, so an adapter is set only the first
            // time and the pager keeps its current page.
            if (pager.getAdapter() == null) {
                pager.setAdapter(new BannerPageAdapter(bannerItemList, activity.getSupportFragmentManager()));
            }
            return;
        }
        // Subtracting 1 when a banner takes position 0 maps the list position back to a categories
        // index: with a banner, position 1 is category 0.
        final String category = categories.get(position - (hasBanner() ? 1 : 0));
        final List<ParseObject> workouts = multiMap.get(category);
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        categoryHolder.title.setText(category);
        categoryHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The workout list is handed over through ObjectPasser under the categoryTitle
                // key, while only the title travels in the intent.
                ObjectPasser.getInstance().put(WorkoutCategoryListActivity.categoryTitle, workouts);
                Intent intent = new Intent(activity, WorkoutCategoryListActivity.class);
                intent.putExtra(WorkoutCategoryListActivity.categoryTitle, category);
                activity.startActivity(intent);
            }
        });
        // Each bind creates a fresh RowAdapter for the category, since the holder may have shown
        // another category before.
        categoryHolder.row.setAdapter(new RowAdapter(workouts));
    }

    private class CategoryHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final RecyclerView row;

        CategoryHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.categoryTitle);
            row = (RecyclerView) itemView.findViewById(R.id.categoryRow);
            row.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /** One category's workouts, as cards side by side. */
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<ParseObject> workouts;

        RowAdapter(List<ParseObject> workouts) {
            this.workouts = workouts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false);
            // Catalogue cards reuse the shared card layout but hide its favourite button.
            v.findViewById(R.id.fav_button).setVisibility(View.GONE);
            return new RecyclerView.ViewHolder(v) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ParseObject workout = workouts.get(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.title)).setText(workout.getString("name"));
            ((TextView) v.findViewById(R.id.description)).setText(
                    workout.getInt("durationMin") + " min - " + workout.getString("difficulty"));
            // The badge is set both ways, so a recycled card never keeps the previous workout's
            // premium badge.
            v.findViewById(R.id.premiumImage).setVisibility(workout.getBoolean("isPremium") ? View.VISIBLE : View.GONE);
            final ImageView image = (ImageView) v.findViewById(R.id.image);
            // The home logo is shown while the thumbnail loads and stays if loading fails.
            Picasso.with(activity).load(workout.getParseFile("thumbnail1").getUrl())
                    .placeholder(R.drawable.home_logo).error(R.drawable.home_logo).into(image);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card's image view is passed along with the wrapped workout when its
                    // detail screen is opened.
                    WorkoutDetailActivity.navigate(activity, image, new WorkoutObject(workout));
                }
            });
        }

        @Override
        public int getItemCount() {
            return workouts.size();
        }
    }
}
