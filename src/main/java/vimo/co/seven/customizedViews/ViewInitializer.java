/*
 * Reads the activity's configuration to pick a screen shape and passes it to ScreenShapeDetector,
 * which redraws registered headers if it changed.
 */
package vimo.co.seven.customizedViews;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Finds the screen shape before an activity builds its views.
 */
public class ViewInitializer {

    public static void init(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        ScreenShape shape = ScreenShape.RECT;
        if (config.isScreenRound()) {
            // A round screen that is shorter than it is wide counts as MOTO_ROUND. For example,
            // 320 wide by 290 high gives MOTO_ROUND, and 320 by 320 gives ROUND.
            shape = config.screenHeightDp < config.screenWidthDp ? ScreenShape.MOTO_ROUND : ScreenShape.ROUND;
        }
        ScreenShapeDetector.setShape(shape);
    }
}
