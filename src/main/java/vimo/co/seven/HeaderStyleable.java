package vimo.co.seven;

/**
 * CustomizedCurvedHeader's attributes (res/values/attrs_watch.xml): index 0 is the title.
 */
public class HeaderStyleable {
    public static final int[] CustomizedCurvedHeader = R.styleable.CustomizedCurvedHeader;
    public static final int CustomizedCurvedHeader_headerTitle = R.styleable.CustomizedCurvedHeader_headerTitle;
}
