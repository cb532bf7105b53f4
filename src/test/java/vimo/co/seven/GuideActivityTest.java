/*
 * Checks that tapping the guide screen's start button launches the onboarding screen and finishes
 * the guide activity.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone launcher leads to onboarding. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void getStartedOpensOnboarding() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.guideStart).performClick();
        // The started intent is read from the shadow rather than run, so only the target class
        // name is compared.
        assertEquals(OnBoardingActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
