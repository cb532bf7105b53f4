/*
 * Creates test rows and files on the app's Parse server, using the Parse SDK and, where the SDK
 * offers no call, raw REST requests that carry the app id and master key. Each object that
 * exercise, workout or banner saves is added to one shared static list, and cleanup deletes that
 * list in a single batch after a test. Saved files and the config change are not recorded, so
 * cleanup leaves them on the server. workout takes the objects that exercise returns, and banner
 * takes a workout, so tests create them in that order.
 */
package vimo.co.seven.trainer;

import android.content.Context;
import android.util.Base64;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vimo.co.seven.PhoneTestData;
import vimo.co.seven.R;

/** Trainer rows on the local Parse server: exercises, workouts, banners; deleted by cleanup(). */
public final class TrainerData {
    /** a 1x1 GIF */
    public static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", 0);
    /** the server's master key (stubs/parse-server/index.js) */
    private static final String MASTER_KEY = "vimo-seven-master";
    /**
     * Holds the objects saved by this class since the last cleanup; being static, it is shared by
     * every test in the JVM and is emptied only by cleanup.
     */
    private static final List<ParseObject> created = new ArrayList<>();

    /**
     * Every member is static, so no instance is needed.
     */
    private TrainerData() {}

    /**
     * Saves synchronously, so the returned file already has the server-assigned name and URL; a
     * failed upload throws ParseException instead of returning.
     */
    public static ParseFile file(String name, byte[] data) throws ParseException {
        ParseFile file = new ParseFile(name, data);
        file.save();
        return file;
    }

    /** A file saved and then deleted from the server and this device: its download fails. */
    public static ParseFile lostFile(String name) throws Exception {
        // The single byte only makes the file non-empty; its content never matters because the
        // download is meant to fail.
        ParseFile file = file(name, new byte[] {9});
        Context app = RuntimeEnvironment.getApplication();
        // file.getName() is the server's generated name after save, not the name argument; the
        // parse_server_url string has to end in a slash for this to form ".../files/<name>".
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.parse_server_url) + "files/" + file.getName()).openConnection();
        c.setRequestMethod("DELETE");
        c.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_app_id));
        c.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        // Both copies must go: the server must answer 200 to the DELETE, and the SDK's cached copy
        // under the cache dir must exist and be deleted. Because of ||, the local delete is not
        // tried once the server refuses.
        if (c.getResponseCode() != 200 || !new File(app.getCacheDir(), "com.parse/files/" + file.getName()).delete()) {
            // When only the local delete failed, this message still shows 200, the server's code.
            throw new AssertionError("file not lost: " + c.getResponseCode());
        }
        return file;
    }

    public static ParseObject exercise(String name) throws ParseException {
        // Each exercise gets five separate uploads (video, loopVideo1, audio1, upnext1, gif1).
        // Every text content includes the exercise name, so two exercises never share file
        // contents.
        ParseObject e = PhoneTestData.save("Exercise", "name", name, "video", file("v.mp4", ("video " + name).getBytes()),
                "loopVideo1", file("l.mp4", ("loop " + name).getBytes()), "audio1", file("a.mp3", ("audio " + name).getBytes()),
                "upnext1", file("u.mp3", ("next " + name).getBytes()), "gif1", file("g.gif", GIF));
        // Recording happens only after a successful save; if save throws, the list is unchanged.
        created.add(e);
        return e;
    }

    /** A listed workout of 2 rounds; each exercise runs 1 s after 1 s of rest. */
    public static ParseObject workout(String name, List<String> categories, int durationMin, boolean premium,
                                      ParseObject... exercises) throws ParseException {
        // Builds one rest entry and one count map per exercise, in parallel order. For example,
        // three exercises give rest [1, 1, 1] and three maps {num: 1, type: "time"}; with no
        // exercises both lists stay empty.
        List<Integer> rest = new ArrayList<>();
        List<Map<String, Object>> counts = new ArrayList<>();
        for (ParseObject e : exercises) {
            rest.add(1);
            Map<String, Object> count = new HashMap<>();
            count.put("num", 1);
            count.put("type", "time");
            counts.add(count);
        }
        // "order" is the negated current time, so a workout saved later gets a smaller value and
        // comes first in an ascending sort on order; "sets" 2 gives the two rounds.
        ParseObject w = PhoneTestData.save("Workout", "name", name, "description", "About " + name, "categories", categories,
                "durationMin", durationMin, "difficulty", "Beginner", "equipmentTag", "chair", "equipmentDisplay", "Chair",
                "bodyPart", "leg", "order", -System.currentTimeMillis(), "forTV", false, "ready", true,
                "personaltrainer", true, "isPremium", premium, "thumbnail1", file("t.png", new byte[]{1}), "sets", 2,
                "restTime", rest, "altNames", new ArrayList<String>(), "exercises", Arrays.asList(exercises),
                "exercisesCount", counts);
        created.add(w);
        return w;
    }

    public static ParseObject banner(String text, String navType, String url, ParseObject workout) throws ParseException {
        // Uses the same negated-time order as workout, so a banner saved later sorts ahead of
        // earlier ones.
        ParseObject b = PhoneTestData.save("CoachCarousel", "order", -System.currentTimeMillis(), "displayText", text,
                "navType", navType, "url", url, "workout", workout);
        created.add(b);
        return b;
    }

    /** Sets the server config's categoryOrder, on the app's server (the master key is accepted from this machine only). */
    public static void setCategoryOrder(String... order) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.parse_server_url) + "config").openConnection();
        c.setRequestMethod("PUT");
        // Must be set before getOutputStream, which HttpURLConnection refuses for a connection
        // without output enabled.
        c.setDoOutput(true);
        c.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_app_id));
        c.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // Builds the JSON by joining the names with quote-comma-quote; for example,
            // setCategoryOrder("Core", "Legs") writes
            // {"params":{"categoryOrder":["Core","Legs"]}}.
            out.write(("{\"params\":{\"categoryOrder\":[\"" + String.join("\",\"", order) + "\"]}}").getBytes("UTF-8"));
        }
        // Reading the response code completes the request; any answer but 200 fails the calling
        // test.
        if (c.getResponseCode() != 200) throw new AssertionError("config: " + c.getResponseCode());
    }

    public static void cleanup() throws ParseException {
        // One batched delete of every recorded object; if it throws, clear is skipped and the list
        // keeps its objects.
        ParseObject.deleteAll(created);
        created.clear();
    }
}
