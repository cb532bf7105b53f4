/*
 * Builds a launch intent from system properties, then visits at most four screens in turn. For
 * each screen it builds the activity with the intent that reached it and runs the main looper for
 * a while. It then prints the visible texts and draws the window into a PNG. The next hop follows
 * the intent that the screen started.
 */
package vimo.co.seven;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts a program as the launcher would, under Robolectric, and follows the screens it opens:
 * for each it prints the texts on screen and saves a screenshot to target/screens/. Not part of the
 * suite (its name matches no test pattern); run it with
 * {@code mvn -B test -Dtest=LaunchRunner -Dlaunch=vimo.co.seven.GuideActivity} (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRunner {

    @Test
    public void launch() throws Exception {
        // An optional Robolectric qualifiers string changes the device configuration before any
        // activity is built.
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName(System.getProperty("launch", "vimo.co.seven.GuideActivity")));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The hop limit stops screens that keep launching each other; a null intent ends the walk
        // early.
        for (int hop = 0; hop < 4 && intent != null; hop++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // 50 rounds of idle plus a 20 ms sleep give background threads about a second to post
            // results back to the main looper.
            for (int i = 0; i < 50; i++) {   // let posted work and Parse callbacks land
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView().getRootView();
            System.out.println("== " + screen.getName());
            printTexts(root);
            // The hop number leads the file name, so screenshots sort in the order they were
            // visited, such as 0-GuideActivity.png first.
            File png = new File(dir, hop + "-" + screen.getSimpleName() + ".png");
            save(root, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent without a component names no activity class to build, so the walk stops
            // there.
            if (intent != null && intent.getComponent() == null) intent = null;
        }
    }

    /**
     * Visits views depth first and skips any view that is not VISIBLE, together with all of its
     * children; only non-empty TextView texts are printed.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }

    private static void save(View root, File png) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid root still gives a 1x1
        // image.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
