// Stand-in for the Wearable support library's WearableListView: a vertical RecyclerView whose
// rows are WearableListView.ViewHolders; a tap on a row calls the ClickListener's onClick, a tap
// above the first row its onTopEmptyRegionClick.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    /**
     * A row view that reacts to its distance from the centre of the list.
     */
    public interface Item {
        float getProximityMinValue();

        float getProximityMaxValue();

        float getCurrentProximityValue();

        void setScalingAnimatorValue(float value);

        void onScaleUpStart();

        void onScaleDownStart();
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final GestureDetector tapDetector;
    private ClickListener clickListener;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                onTap(event.getX(), event.getY());
                return false;
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector only watches; the rows and the scrolling still get every event.
        tapDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void onTap(float x, float y) {
        if (clickListener == null) {
            return;
        }
        View row = findChildViewUnder(x, y);
        if (row != null) {
            clickListener.onClick((ViewHolder) getChildViewHolder(row));
        } else if (getChildCount() == 0 || y < getChildAt(0).getTop()) {
            clickListener.onTopEmptyRegionClick();
        }
    }
}
