package vimo.co.seven;

import android.content.Context;
import android.view.View;
import android.view.WindowInsets;

/**
 * Keeps the save pages inside the screen: on a round screen, inside the square the circle holds.
 */
public class WindowInsetsListener implements View.OnApplyWindowInsetsListener {

    public WindowInsetsListener(Context context) {
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        int pad = insets.isRound() ? (int) (v.getResources().getDisplayMetrics().widthPixels * 0.146) : 0;
        v.setPadding(pad + insets.getSystemWindowInsetLeft(), pad + insets.getSystemWindowInsetTop(),
                pad + insets.getSystemWindowInsetRight(), pad + insets.getSystemWindowInsetBottom());
        return insets.consumeSystemWindowInsets();
    }
}
