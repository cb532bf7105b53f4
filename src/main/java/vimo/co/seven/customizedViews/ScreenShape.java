package vimo.co.seven.customizedViews;

/**
 * The shape of the watch screen; MOTO_ROUND is a round screen with a flat bottom edge.
 */
public enum ScreenShape {
    RECT, ROUND, MOTO_ROUND
}
