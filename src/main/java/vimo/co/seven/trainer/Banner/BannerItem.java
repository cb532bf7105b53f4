/*
 * Reads one banner record from a Parse object into plain string fields, which the getters return
 * unchanged. Because it holds only strings, PageFragment can turn an item into JSON with Gson and
 * back.
 */
package vimo.co.seven.trainer.Banner;

import com.parse.ParseFile;
import com.parse.ParseObject;

public class BannerItem {

    private String displayText,
            displaySecondary,
            image,
            navType,
            subtitle,
            url,
            workoutPointer;

    /**
     * navType must be non-null, because equals is called on it. image stays null when there is no
     * image file, and workoutPointer is set only for "workout" banners that link a workout object.
     */
    public BannerItem(ParseObject parseObject) {
        displayText = parseObject.getString("displayText");
        displaySecondary = parseObject.getString("displaySecondary");
        ParseFile imageFile = parseObject.getParseFile("image");
        if (imageFile != null) {
            image = imageFile.getUrl();
        }
        navType = parseObject.getString("navType");
        subtitle = parseObject.getString("subtitle");
        url = parseObject.getString("url");
        if (navType.equals("workout") && parseObject.getParseObject("workout") != null)
            workoutPointer = parseObject.getParseObject("workout").getObjectId();
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getDisplaySecondary() {
        return displaySecondary;
    }

    public String getImage() {
        return image;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public String getWorkoutPointer() {
        return workoutPointer;
    }

    public String getNavType() {
        return navType;
    }
}
