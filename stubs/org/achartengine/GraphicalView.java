// Stand-in for achartengine's GraphicalView: a View that draws each series of the dataset as a
// line in its renderer's colour and width, over x and y axes with evenly spaced value labels, and
// a legend of the series whose renderer shows a legend item.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The axis ranges come only from the data points, with no zoom or pan.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    private static String label(double value) {
        // Whole values drop the decimals, so 3.0 reads "3" and 2.5 reads "2.5".
        return value == Math.rint(value) ? Long.toString((long) value) : String.format("%.1f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        // With no points at all, minX stays above maxX and nothing is drawn.
        if (minX > maxX) {
            return;
        }
        // A single x or y value is widened by 1 so the scale never divides by zero.
        if (maxX == minX) {
            maxX = minX + 1;
        }
        if (maxY == minY) {
            maxY = minY + 1;
        }
        float textSize = renderer.getLabelsTextSize();
        float left = textSize * 3;
        float top = textSize;
        float right = getWidth() - textSize;
        float bottom = getHeight() - textSize * 2;
        float scaleX = (float) ((right - left) / (maxX - minX));
        float scaleY = (float) ((bottom - top) / (maxY - minY));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= renderer.getXLabels() && renderer.getXLabels() > 0; i++) {
            // With x from 0 to 10 and 5 labels, labels fall at 0, 2, 4, 6, 8 and 10.
            double x = minX + (maxX - minX) * i / renderer.getXLabels();
            canvas.drawText(label(x), left + (float) (x - minX) * scaleX, bottom + textSize * 1.5f, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= renderer.getYLabels() && renderer.getYLabels() > 0; i++) {
            double y = minY + (maxY - minY) * i / renderer.getYLabels();
            canvas.drawText(label(y), left - textSize / 3, bottom - (float) (y - minY) * scaleY + textSize / 3, paint);
        }

        float legendY = top + textSize;
        paint.setTextAlign(Paint.Align.LEFT);
        // A series with no renderer at its index is not drawn.
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = left + (float) (series.getX(i) - minX) * scaleX;
                float py = bottom - (float) (series.getY(i) - minY) * scaleY;
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setColor(seriesRenderer.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            canvas.drawPath(path, paint);
            if (seriesRenderer.isShowLegendItem()) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(series.getTitle(), left + textSize, legendY, paint);
                legendY += textSize * 1.2f;
            }
        }
    }
}
