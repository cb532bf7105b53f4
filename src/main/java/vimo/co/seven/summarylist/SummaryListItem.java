package vimo.co.seven.summarylist;

/**
 * A line of the custom workout summary.
 */
public class SummaryListItem {

    private final String text;

    public SummaryListItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
