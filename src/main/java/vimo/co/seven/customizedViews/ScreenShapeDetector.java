/*
 * Keeps the screen shape in static state, RECT until ViewInitializer reports otherwise, along with
 * the listeners to redraw. addListener first drops listeners whose header has been collected, then
 * adds the new one. setShape notifies every listener, but only when the shape actually changes.
 */
package vimo.co.seven.customizedViews;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The screen shape ViewInitializer found, and the views that draw after it.
 */
public class ScreenShapeDetector {

    /**
     * This is static, so it is shared by every screen in the process.
     */
    private static ScreenShape shape = ScreenShape.RECT;
    private static final List<ShapeChangeListener> listeners = new ArrayList<>();

    public static ScreenShape getShape() {
        return shape;
    }

    public static void addListener(ShapeChangeListener listener) {
        for (Iterator<ShapeChangeListener> i = listeners.iterator(); i.hasNext(); ) {
            if (!i.next().isAlive()) {
                i.remove();
            }
        }
        listeners.add(listener);
    }

    static void setShape(ScreenShape newShape) {
        // Setting the same shape again fires no callbacks, so repeated init calls cause no
        // redraws.
        if (newShape != shape) {
            shape = newShape;
            for (ShapeChangeListener listener : listeners) {
                listener.onShapeChanged();
            }
        }
    }
}
