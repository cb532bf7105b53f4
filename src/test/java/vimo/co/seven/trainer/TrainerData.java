package vimo.co.seven.trainer;

import android.util.Base64;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test data on the local Parse server: a user, exercises, workouts, banners; deleted afterwards. */
public final class TrainerData {
    /** a 1x1 GIF */
    public static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", 0);
    private static final List<ParseObject> created = new ArrayList<>();

    private TrainerData() {}

    public static ParseUser signUp() throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername("u" + System.nanoTime());
        user.setPassword("p");
        user.put("unit", "Metric");
        user.put("weightKg", 70);
        user.signUp();
        return user;
    }

    static ParseFile file(String name, byte[] data) throws ParseException {
        ParseFile file = new ParseFile(name, data);
        file.save();
        return file;
    }

    static ParseObject save(ParseObject o) throws ParseException {
        o.save();
        created.add(o);
        return o;
    }

    public static ParseObject exercise(String name) throws ParseException {
        ParseObject e = new ParseObject("Exercise");
        e.put("name", name);
        e.put("video", file("v.mp4", ("video " + name).getBytes()));
        e.put("loopVideo1", file("l.mp4", ("loop " + name).getBytes()));
        e.put("audio1", file("a.mp3", ("audio " + name).getBytes()));
        e.put("upnext1", file("u.mp3", ("next " + name).getBytes()));
        e.put("gif1", file("g.gif", GIF));
        return save(e);
    }

    /** A listed workout of 2 rounds; each exercise runs 1 s after 1 s of rest. */
    public static ParseObject workout(String name, List<String> categories, int durationMin, boolean premium,
                                      ParseObject... exercises) throws ParseException {
        ParseObject w = new ParseObject("Workout");
        w.put("name", name);
        w.put("description", "About " + name);
        w.put("categories", categories);
        w.put("durationMin", durationMin);
        w.put("difficulty", "Beginner");
        w.put("equipmentTag", "chair");
        w.put("equipmentDisplay", "Chair");
        w.put("bodyPart", "leg");
        w.put("order", -System.currentTimeMillis());
        w.put("forTV", false);
        w.put("ready", true);
        w.put("personaltrainer", true);
        w.put("isPremium", premium);
        w.put("thumbnail1", file("t.png", new byte[]{1}));
        w.put("sets", 2);
        List<Integer> rest = new ArrayList<>();
        List<Map<String, Object>> counts = new ArrayList<>();
        for (ParseObject e : exercises) {
            rest.add(1);
            Map<String, Object> count = new HashMap<>();
            count.put("num", 1);
            count.put("type", "time");
            counts.add(count);
        }
        w.put("restTime", rest);
        w.put("altNames", new ArrayList<String>());
        w.put("exercises", Arrays.asList(exercises));
        w.put("exercisesCount", counts);
        return save(w);
    }

    public static ParseObject banner(String text, String navType, String url, ParseObject workout) throws ParseException {
        ParseObject b = new ParseObject("CoachCarousel");
        b.put("order", -System.currentTimeMillis());
        b.put("displayText", text);
        b.put("navType", navType);
        if (url != null) b.put("url", url);
        if (workout != null) b.put("workout", workout);
        return save(b);
    }

    /** Sets the server config's categoryOrder (the master key is accepted from this machine only). */
    public static void setCategoryOrder(String... order) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/config").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("X-Parse-Application-Id", "vimo-seven");
        c.setRequestProperty("X-Parse-Master-Key", "vimo-seven-master");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"params\":{\"categoryOrder\":[\"" + String.join("\",\"", order) + "\"]}}").getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200) throw new AssertionError("config: " + c.getResponseCode());
    }

    public static void cleanup() throws ParseException {
        ParseObject.deleteAll(created);
        created.clear();
    }
}
