// Stand-in for achartengine's XYSeriesRenderer: how one series is drawn (colour, line width,
// whether it has a legend entry). Bounding points and point stroke width are kept as set; this
// chart draws every point of a series and no point markers.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {

    private int color = Color.BLUE;
    private float lineWidth = 1;
    private boolean showLegendItem = true;
    private boolean displayBoundingPoints = true;
    private float pointStrokeWidth = 1;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setShowLegendItem(boolean showLegendItem) {
        this.showLegendItem = showLegendItem;
    }

    public boolean isShowLegendItem() {
        return showLegendItem;
    }

    public void setDisplayBoundingPoints(boolean display) {
        displayBoundingPoints = display;
    }

    public void setPointStrokeWidth(float width) {
        pointStrokeWidth = width;
    }
}
