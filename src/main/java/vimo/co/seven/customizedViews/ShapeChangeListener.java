package vimo.co.seven.customizedViews;

import java.lang.ref.WeakReference;

/**
 * Redraws a header when the screen shape becomes known; it does not keep the header alive.
 */
public class ShapeChangeListener {

    private final WeakReference<CustomizedCurvedHeader> header;

    public ShapeChangeListener(CustomizedCurvedHeader header) {
        this.header = new WeakReference<>(header);
    }

    boolean isAlive() {
        return header.get() != null;
    }

    void onShapeChanged() {
        CustomizedCurvedHeader view = header.get();
        if (view != null) {
            view.updateRoundShape();
            view.invalidate();
        }
    }
}
