/*
 * Draws a ring inside a vertical LinearLayout: a light grey full circle as the track and a colored
 * arc over it, with two centered TextViews for the value and a label. setPercentageAndAnimate sets
 * the texts, works out the share of the goal reached and animates sweep from 0 to that many
 * degrees over one second. Each animation update stores the angle and invalidates the view, so
 * onDraw paints the arc at the new sweep.
 */
package vimo.co.seven.toolbarMenu.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A progress ring: the part of a goal reached, drawn as an arc that grows in, with the reached
 * number and a line of text (such as "of 3 days") in its middle.
 */
public class PercentView extends LinearLayout {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final TextView valueText;
    private final TextView labelText;
    /**
     * This is the arc's angle in degrees, from 0 to 360, and only the animator writes it.
     */
    private float sweep;

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Without this the layout would skip onDraw and no ring would appear.
        setWillNotDraw(false);
        // Converts an 8 dp stroke to pixels; at a density of 2, for example, that is 16 px.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#50E3C2"));
        valueText = new TextView(context);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        valueText.setTextColor(Color.BLACK);
        labelText = new TextView(context);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        labelText.setTextColor(Color.DKGRAY);
        valueText.setGravity(Gravity.CENTER);
        labelText.setGravity(Gravity.CENTER);
        addView(valueText);
        addView(labelText);
    }

    /** Shows value against goal (the arc stops full at 100%) and animates the arc in. */
    public void setPercentageAndAnimate(int value, int goal, String text) {
        valueText.setText(String.valueOf(value));
        labelText.setText(text);
        // The float cast avoids integer division. For example, 2 of 3 gives about 0.667, or 240
        // degrees; 5 of 3 is capped at 1, a full 360; a goal of 0 or less gives no arc.
        float fraction = goal > 0 ? Math.min(1f, (float) value / goal) : 0f;
        // The animation always starts from 0, so the arc grows in again even when the value has
        // not changed.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f * fraction);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        // The ring is a square on the shorter side, inset by a full stroke width so the half of
        // the stroke outside the oval stays inside the view.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        // Centers the square. For example, a 200 by 160 view with a 16 px stroke gives size 128,
        // left 36 and top 16.
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starting at -90 degrees puts the arc's start at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(oval, -90, sweep, false, arcPaint);
    }
}
