// Stand-in for MPAndroidChart's LineChart: a View that draws its LineData as lines (straight or
// cubic, optionally filled, with circles and value texts) over a plot area with x labels, value
// axes, grid lines, a legend and a description, and can animate the lines in along x and y.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Unlike the library's LineChart, this view handles no touch input of its own, so taps do not
 * highlight entries and the chart cannot be dragged or zoomed.
 */
public class LineChart extends View {

    /**
     * Value labels are always six evenly spaced values from min to max, unrounded; the library
     * derives the interval from its label count and rounds it to a readable step.
     */
    private static final int Y_STEPS = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private LineData data;
    private boolean drawGridBackground = true;
    /**
     * Empty by default, so no description is drawn until one is set; the library's chart starts
     * with the text "Description".
     */
    private String description = "";
    private String noDataTextDescription;
    private float phaseX = 1;
    private float phaseY = 1;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Extra text shown under the no-data message while the chart has no data.
     */
    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void animateXY(int durationX, int durationY, final Easing.EasingOption easingX,
                          final Easing.EasingOption easingY) {
        ValueAnimator animatorX = ValueAnimator.ofFloat(0, 1).setDuration(durationX);
        animatorX.setInterpolator(easingX::getInterpolation);
        animatorX.addUpdateListener(animation -> {
            phaseX = (float) animation.getAnimatedValue();
            invalidate();
        });
        ValueAnimator animatorY = ValueAnimator.ofFloat(0, 1).setDuration(durationY);
        animatorY.setInterpolator(easingY::getInterpolation);
        animatorY.addUpdateListener(animation -> {
            phaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        animatorX.start();
        animatorY.start();
    }

    /**
     * Whole values print without a fraction and others with one decimal, so 3.0 gives "3" and 2.46
     * gives "2.5"; the library formats values through a value formatter whose digit count follows
     * the data.
     */
    private static String label(float value) {
        return value == Math.round(value) ? Integer.toString(Math.round(value)) : String.format("%.1f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        int entries = 0;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    min = Math.min(min, set.getEntryForIndex(i).getVal());
                    max = Math.max(max, set.getEntryForIndex(i).getVal());
                    entries++;
                }
            }
        }
        if (entries == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + textSize * 1.5f, paint);
            }
            return;
        }
        // Both axes share one range taken from all data sets; the library computes each axis's
        // range only from the sets bound to it by their axis dependency.
        YAxis valueAxis = axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight;
        if (valueAxis.isStartAtZeroEnabled()) {
            min = Math.min(0, min);
            max = Math.max(0, max);
        }
        // The range ends exactly at the smallest and largest values; the library's value axis adds
        // extra space above the largest value by default.
        if (max == min) {
            max = min + 1;
        }

        boolean xAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float left = axisLeft.isEnabled() ? textSize * 3 : textSize;
        float right = getWidth() - (axisRight.isEnabled() ? textSize * 3 : textSize);
        float top = textSize * (xAtBottom ? 1 : 2);
        float bottom = getHeight() - textSize * (xAtBottom ? 3.5f : 2.5f);
        int columns = Math.max(1, data.getXVals().size() - 1);
        float stepX = (right - left) / columns;
        float scaleY = (bottom - top) / (max - min);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // x labels, one per x value, with a vertical grid line each
        paint.setTextAlign(Paint.Align.CENTER);
        // Every x value gets a label however crowded the axis is; the library skips labels that
        // would overlap.
        for (int i = 0; i < data.getXVals().size(); i++) {
            float x = left + i * stepX;
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(data.getXVals().get(i), x, xAtBottom ? bottom + textSize * 1.2f : top - textSize * 0.4f, paint);
        }

        // value labels on each enabled value axis, with horizontal grid lines
        for (int i = 0; i <= Y_STEPS; i++) {
            float value = min + (max - min) * i / Y_STEPS;
            float y = bottom - (value - min) * scaleY;
            if (valueAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label(value), left - textSize / 3, y + textSize / 3, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setColor(axisRight.getTextColor());
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label(value), right + textSize / 3, y + textSize / 3, paint);
            }
        }

        float legendX = left;
        float legendY = getHeight() - textSize * 0.5f;
        for (ILineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, left, stepX, bottom, min, scaleY);
            legendX = drawLegendEntry(canvas, set, legendX, legendY);
        }

        if (description != null && !description.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, legendY, paint);
        }
    }

    /**
     * Draws the entries that the x phase has reached, their values scaled by the y phase.
     */
    private void drawDataSet(Canvas canvas, ILineDataSet set, float left, float stepX, float bottom,
                             float min, float scaleY) {
        int count = (int) Math.ceil(set.getEntryCount() * phaseX);
        if (count == 0) {
            return;
        }
        float[] xs = new float[count];
        float[] ys = new float[count];
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry entry = set.getEntryForIndex(i);
            xs[i] = left + entry.getXIndex() * stepX;
            ys[i] = bottom - (entry.getVal() * phaseY - min) * scaleY;
            if (i == 0) {
                line.moveTo(xs[i], ys[i]);
            } else if (set.isDrawCubicEnabled()) {
                // Control points sit at the horizontal midpoint between neighbours at each end's
                // height; the library's cubic lines instead place them from the neighbouring
                // points using the set's cubic intensity, so the curves differ.
                float midX = (xs[i - 1] + xs[i]) / 2;
                line.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xs[count - 1], bottom);
            fill.lineTo(xs[0], bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth());
        canvas.drawPath(line, paint);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(xs[i], ys[i], set.getCircleRadius(), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(xs[i], ys[i], set.getCircleRadius() / 2, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize());
                canvas.drawText(label(set.getEntryForIndex(i).getVal()), xs[i], ys[i] - set.getCircleRadius() - 4, paint);
                paint.setTextSize(textSize);
            }
        }
    }

    /**
     * Draws the legend's form in the set's colour and the set's label after it; returns where the
     * next entry starts.
     */
    private float drawLegendEntry(Canvas canvas, ILineDataSet set, float x, float y) {
        float size = textSize * 0.8f;
        float centerY = y - textSize / 3;
        paint.setColor(set.getColor());
        paint.setStyle(Paint.Style.FILL);
        switch (legend.getForm()) {
            case LINE:
                paint.setStrokeWidth(3);
                canvas.drawLine(x, centerY, x + size, centerY, paint);
                paint.setStrokeWidth(1);
                break;
            case CIRCLE:
                canvas.drawCircle(x + size / 2, centerY, size / 2, paint);
                break;
            default:
                canvas.drawRect(x, centerY - size / 2, x + size, centerY + size / 2, paint);
                break;
        }
        paint.setColor(legend.getTextColor());
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(set.getLabel(), x + size * 1.5f, y, paint);
        return x + size * 3 + paint.measureText(set.getLabel());
    }
}
