/*
 * Feeds three fixed dashboard rows from Parse rows: position 0 is the calorie card, 1 the weight
 * card and 2 the log-weight button. Each position is also used as its view type. updateCalorie
 * merges rows of the same day into one point, and updateWeights keeps one point and one unit per
 * row; each then refreshes only its own card. onBindViewHolder turns the points into a headline,
 * one text line per point and a line chart.
 */
package vimo.co.seven.toolbarMenu;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import vimo.co.seven.R;
import vimo.co.seven.Utils;

/**
 * The dashboard's cards below the rings: calories burned per day this week, the last weights
 * logged, and the button that opens the log-weight dialog.
 */
public class DashboardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These constants are both the view types and the fixed adapter positions of the three rows.
     */
    private static final int TYPE_CALORIE = 0;
    private static final int TYPE_WEIGHT = 1;
    private static final int TYPE_BUTTON = 2;

    private final DashboardActivity mActivity;
    private final List<ChartData> calories = new ArrayList<>();
    private final List<ChartData> weights = new ArrayList<>();
    /**
     * This list runs parallel to weights: weightUnits.get(i) is the unit of weights.get(i), and
     * both are cleared and filled together.
     */
    private final List<String> weightUnits = new ArrayList<>();

    public DashboardRecyclerAdapter(DashboardActivity activity) {
        mActivity = activity;
    }

    /** Dashboard rows of this week, oldest first: their totalCalories summed per day. */
    public void updateCalorie(List<ParseObject> rows) {
        calories.clear();
        for (ParseObject row : rows) {
            // Merging only compares a row with the last point, so rows must come sorted by date.
            // For example, Mon 200, Mon 150, Tue 300 gives [Mon 350, Tue 300], but Mon, Tue, Mon
            // would give two Monday points.
            ChartData last = calories.isEmpty() ? null : calories.get(calories.size() - 1);
            float kcal = (float) row.getDouble("totalCalories");
            if (last != null && Utils.compareDays(last.getxDate(), row.getDate("date")) == 0) {
                // The last point is replaced by a new ChartData holding the summed value, not
                // changed in place.
                calories.set(calories.size() - 1, new ChartData(last.getxDate(), last.getYValue() + kcal));
            } else {
                calories.add(new ChartData(row.getDate("date"), kcal));
            }
        }
        // Only the calorie row is rebound; the weight card and the button keep their views.
        notifyItemChanged(TYPE_CALORIE);
    }

    /** WeightTracker rows, oldest first. */
    public void updateWeights(List<ParseObject> rows) {
        weights.clear();
        weightUnits.clear();
        // A null list leaves both lists empty, so the card shows "No weight logged" and an empty
        // chart.
        if (rows != null) {
            for (ParseObject row : rows) {
                weights.add(new ChartData(row.getDate("date"), (float) row.getDouble("weight")));
                weightUnits.add(row.getString("unit"));
            }
        }
        notifyItemChanged(TYPE_WEIGHT);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives the button row its own view type, so it never receives a
        // card holder.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Rows 0 and 1 share the card layout and differ only in how they are bound.
        if (viewType == TYPE_BUTTON) {
            return new ButtonViewHolder(inflater.inflate(R.layout.dashboard_button, parent, false));
        }
        return new CardViewHolder(inflater.inflate(R.layout.dashboard_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position == TYPE_BUTTON) {
            ((ButtonViewHolder) viewHolder).button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The weight unit is read when the button is clicked, not when the row is
                    // bound.
                    mActivity.openLogWeightDialog(Utils.getUserBodyWeightIsLb());
                }
            });
            return;
        }
        CardViewHolder card = (CardViewHolder) viewHolder;
        boolean isCalorie = position == TYPE_CALORIE;
        // The calorie card reads calories and the weight card reads weights; both then go through
        // the same loop.
        List<ChartData> points = isCalorie ? calories : weights;
        card.title.setText(isCalorie ? "Calories this week" : "Weight");
        StringBuilder detail = new StringBuilder();
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();
        float total = 0;
        for (int i = 0; i < points.size(); i++) {
            ChartData point = points.get(i);
            String day = Utils.dateToString(point.getxDate(), true);
            // Calories are rounded, so 349.6 shows as "350 kcal". A weight shows its raw float
            // with its own unit, such as "72.5 kg".
            String value = isCalorie ? Math.round(point.getYValue()) + " kcal"
                    : point.getYValue() + " " + weightUnits.get(i);
            // A newline goes before every point but the first, so the text has one line per point.
            detail.append(i > 0 ? "\n" : "").append(day).append(": ").append(value);
            xVals.add(day);
            // The index i is both the chart's x position and the position of the matching day
            // label in xVals.
            yVals.add(new Entry(point.getYValue(), i));
            total += point.getYValue();
        }
        if (isCalorie) {
            // The calorie headline is the sum of the week's points; for example, 350 and 300 give
            // "650 kcal".
            card.headline.setText(Math.round(total) + " kcal");
        } else {
            // The weight headline is the last point, which is the newest when rows come oldest
            // first, together with its own unit.
            card.headline.setText(points.isEmpty() ? "No weight logged"
                    : points.get(points.size() - 1).getYValue() + " " + weightUnits.get(points.size() - 1));
        }
        card.detail.setText(detail);
        LineDataSet set = new LineDataSet(yVals, isCalorie ? "Calories" : "Weight");
        set.setColor(Color.parseColor("#50E3C2"));
        ArrayList<ILineDataSet> sets = new ArrayList<>();
        sets.add(set);
        // An empty description keeps the chart from drawing a description text.
        card.chart.setDescription("");
        card.chart.setData(new LineData(xVals, sets));
        // Redraws the chart with the new data.
        card.chart.invalidate();
    }

    @Override
    public int getItemCount() {
        // There are always three rows, whether or not any data has been loaded.
        return 3;
    }

    private static class CardViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView headline;
        private final TextView detail;
        private final LineChart chart;

        CardViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.cardTitle);
            headline = (TextView) itemView.findViewById(R.id.cardHeadline);
            detail = (TextView) itemView.findViewById(R.id.cardDetail);
            chart = (LineChart) itemView.findViewById(R.id.cardChart);
        }
    }

    private static class ButtonViewHolder extends RecyclerView.ViewHolder {
        private final Button button;

        ButtonViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.button);
        }
    }
}
