// Stand-in for the Wearable support library's BoxInsetLayout: a FrameLayout that, on a round
// screen, pads its children into the square inscribed in the circle.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BoxInsetLayout extends FrameLayout {

    public BoxInsetLayout(Context context) {
        this(context, null);
    }

    public BoxInsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getResources().getConfiguration().isScreenRound()) {
            // The inscribed square leaves (1 - 1/sqrt(2)) / 2 of the diameter on each side.
            int inset = (int) (MeasureSpec.getSize(widthMeasureSpec) * (1 - 1 / Math.sqrt(2)) / 2);
            setPadding(inset, inset, inset, inset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
