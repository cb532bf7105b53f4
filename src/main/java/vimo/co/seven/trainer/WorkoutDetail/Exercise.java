/*
 * Holds one exercise entry of a workout: its object id, length in seconds as the adapter shows it,
 * whether it is time based, its rest time and an optional alternate name. It also carries a linked
 * ParseObject, media file paths, and GIF bytes the adapter stores once downloaded, all filled
 * later through setters.
 */
package vimo.co.seven.trainer.WorkoutDetail;

import com.parse.ParseObject;

public class Exercise{
    private String id;
    private int length;
    private boolean isTimeBased = true;
    private int restTime;
    private ParseObject parseObject;
    private String alt_name;

    private String videoFilePath;
    private String audioFilePath;
    private String upnextFilePath;
    private byte[] gif;

    public Exercise(String objectid, int length, String type, int restTime, String alt_name) {
        this.id = objectid;
        this.length = length;
        // Only the exact string "time" makes the exercise time based; any other value gives false,
        // and a null type throws a NullPointerException.
        if (type.equals("time"))
            this.isTimeBased = true;
        else
            this.isTimeBased = false;
        this.restTime = restTime;
        this.alt_name = alt_name;
    }

    public void setParseObject(ParseObject parseObject) {
        this.parseObject = parseObject;
    }

    public String getName() {
        // Returns an empty string until setParseObject has been called.
        return parseObject == null ? "" : parseObject.getString("name");
    }

    public int getLength() {
        return length;
    }

    public int getRestTime() {
        return restTime;
    }

    public ParseObject getParseObject() {
        return parseObject;
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    public void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
    }

    public void setUpnextFilePath(String upnextFilePath) {
        this.upnextFilePath = upnextFilePath;
    }

    public String getVideoFilePath() {
        return videoFilePath;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public String getUpnextFilePath() {
        return upnextFilePath;
    }

    public String getId() {
        return id;
    }

    public boolean isTimeBased() {
        return isTimeBased;
    }

    public byte[] getGif() {
        return gif;
    }

    public void setGif(byte[] gif) {
        this.gif = gif;
    }

    public String getAlt_name() {
        // Falls back in order: a non-empty alt_name, else the ParseObject's "name" field, else
        // alt_name itself, which is then null or empty.
        return (alt_name != null && !alt_name.equals("")) ? alt_name : (parseObject!=null)?parseObject.getString("name"):alt_name;
    }
}
