/*
 * Binds ExerciseListItems to rows of a WearableListView, inflating one list_item_exercise row per
 * item. Each row gets the item's icon and a text that is its name, or its name and count when
 * showCount is set.
 */
package vimo.co.seven.list;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vimo.co.seven.R;

/**
 * Rows of ExerciseListItems in a WearableListView.
 */
public class ExerciseListAdapter extends WearableListView.Adapter {

    private final LayoutInflater inflater;
    private final List<ExerciseListItem> items;
    /**
     * This is fixed at construction and applies to every row alike.
     */
    private final boolean showCount;

    public ExerciseListAdapter(Context context, List<ExerciseListItem> items, boolean showCount) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.showCount = showCount;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WearableListView.ViewHolder(inflater.inflate(R.layout.list_item_exercise, parent, false));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        ExerciseListItem item = items.get(position);
        ((ImageView) holder.itemView.findViewById(R.id.itemIcon)).setImageResource(item.getIconId());
        ((TextView) holder.itemView.findViewById(R.id.text)).setText(
                showCount ? item.getName() + " ×" + item.getCount() : item.getName());
    }

    @Override
    public int getItemCount() {
        // The caller's list is held by reference, so the row count follows later changes to it.
        return items.size();
    }
}
