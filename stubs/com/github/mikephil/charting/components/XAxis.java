// Stand-in for MPAndroidChart's XAxis: where a LineChart writes its x labels, in which colour, and
// whether it draws a vertical grid line at each label.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private int textColor = Color.BLACK;
    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
