/*
 * Shows one SummaryListItem per row of a WearableListView, inflating each row from
 * item_summary_list. Binding casts the row's root view to TextView, so that layout's root must be
 * a TextView.
 */
package vimo.co.seven.summarylist;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vimo.co.seven.R;

/**
 * Shows the summary lines in a WearableListView.
 */
public class SummaryListAdapter extends WearableListView.Adapter {

    private final LayoutInflater inflater;
    /**
     * The caller's list is held by reference; getItemCount and binding read it as it is now.
     */
    private final List<SummaryListItem> items;

    public SummaryListAdapter(Context context, List<SummaryListItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WearableListView.ViewHolder(inflater.inflate(R.layout.item_summary_list, parent, false));
    }

    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
