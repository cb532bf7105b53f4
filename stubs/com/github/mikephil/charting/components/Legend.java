// Stand-in for MPAndroidChart's Legend: the colour of the legend text under a LineChart and the
// shape drawn before each data set's label.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private int textColor = Color.BLACK;
    private LegendForm form = LegendForm.SQUARE;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
