package vimo.co.seven.list;

/**
 * A row of an exercise list: icon, name and a count (shown when the adapter shows counts).
 */
public class ExerciseListItem {

    private final int iconId;
    private final String name;
    private final int count;

    public ExerciseListItem(int iconId, String name, int count) {
        this.iconId = iconId;
        this.name = name;
        this.count = count;
    }

    public int getIconId() {
        return iconId;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
