/*
 * A WearableListView row that enlarges and highlights its icon when it is the centered item. The
 * list drives it through the Item callbacks: it reads the proximity range, sets the current scale,
 * and calls onScaleUpStart or onScaleDownStart, which swap the circle background and the label's
 * opacity.
 */
package vimo.co.seven;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PreviewListItemLayout extends LinearLayout implements
        WearableListView.Item {

    private TextView mName;
    private ImageView mImage;
    private float mScale;
    /**
     * The integer resource is a percentage, so 40 gives alpha 0.4.
     */
    private final float mFadedTextAlpha = getResources()
            .getInteger(R.integer.action_text_faded_alpha) / 100f;
    private final int mFadedCircleColor = getResources().getColor(
            R.color.previewitem_gray);
    private final int mChosenCircleColor = getResources().getColor(
            R.color.previewitem_blue);

    public PreviewListItemLayout(Context context) {
        this(context, null);
    }

    public PreviewListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewListItemLayout(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain these ids, because the scaling callbacks use both views
        // without a null check.
        mImage = (ImageView) findViewById(R.id.previewListImg);
        mName = (TextView) findViewById(R.id.previewListName);
    }

    @Override
    public float getProximityMinValue() {
        return 1f;
    }

    @Override
    public float getProximityMaxValue() {
        return 1.6f;
    }

    @Override
    public float getCurrentProximityValue() {
        return mScale;
    }

    @Override
    public void setScalingAnimatorValue(float value) {
        mScale = value;
        mImage.setScaleX(value);
        mImage.setScaleY(value);
    }

    @Override
    public void onScaleUpStart() {
        mName.setAlpha(1f);
        mImage.setBackgroundResource(R.drawable.lightcircle);
    }

    @Override
    public void onScaleDownStart() {
        mImage.setBackgroundResource(R.drawable.darkcircle);
        mName.setAlpha(mFadedTextAlpha);
    }
}
