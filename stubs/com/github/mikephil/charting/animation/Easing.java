// Stand-in for MPAndroidChart's Easing: the easing curves a chart animation can follow.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuart;

        /**
         * Maps the elapsed fraction of an animation (0..1) to its progress (0..1).
         */
        public float getInterpolation(float input) {
            float t = input * 2;
            if (t < 1) {
                return 0.5f * t * t * t * t;
            }
            t -= 2;
            return -0.5f * (t * t * t * t - 2);
        }
    }
}
