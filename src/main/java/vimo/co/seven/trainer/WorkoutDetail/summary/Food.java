/*
 * Labels an inclusive integer range with a display name and an image resource. isInputInRange
 * tells whether a value falls in it; for example, bounds 100..200 accept both 100 and 200.
 */
package vimo.co.seven.trainer.WorkoutDetail.summary;

public class Food {

    private String displayName;
    private int lower;
    private int upper;
    private int image;

    public Food(String displayName, int image, int lower, int upper) {
        this.displayName = displayName;
        this.upper = upper;
        this.lower = lower;
        this.image = image;
    }

    /**
     * Both ends are inclusive. If lower is greater than upper, no input matches.
     */
    public boolean isInputInRange(int input) {
        return lower <= input && input <= upper;
    }

    public int getImage() {
        return image;
    }

    public String getDisplayName() {
        return displayName;
    }
}
