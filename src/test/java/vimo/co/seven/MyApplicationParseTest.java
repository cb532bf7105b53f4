/*
 * Does a round trip to the Parse backend that MyApplication sets up. It saves a Debug row under a
 * unique name and waits for the save callback. It then queries by that name and expects exactly
 * the saved row's object id back. The After step deletes the row the test made.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The Parse SDK as MyApplication sets it up reaches the backend its settings name. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationParseTest {

    /**
     * A field, so the After method can delete the same row the test saved.
     */
    private final ParseObject debug = new ParseObject("Debug");

    @After
    public void removeRow() throws Exception {
        if (debug.getObjectId() != null) debug.delete();   // the shared server keeps no probe
    }

    @Test
    public void savedObjectIsFoundAgainOnTheServer() throws Exception {
        // The nanoTime suffix keeps rows from earlier runs out of the query, so the count of one
        // holds.
        String name = "probe-" + System.nanoTime();
        debug.put("name", name);
        AtomicReference<Object> saved = new AtomicReference<>();
        // Stores "ok" or the exception itself, so the wait ends either way and a failure shows its
        // error in the assert.
        debug.saveInBackground(e -> saved.set(e == null ? "ok" : e));
        Wait.until(() -> saved.get() != null);
        assertEquals("ok", saved.get());

        AtomicReference<List<ParseObject>> found = new AtomicReference<>();
        AtomicReference<ParseException> error = new AtomicReference<>();
        ParseQuery.getQuery("Debug").whereEqualTo("name", name)
                .findInBackground((list, e) -> { error.set(e); found.set(list); });
        // Waits on either outcome, since a failed query sets the error and may leave the list
        // null.
        Wait.until(() -> found.get() != null || error.get() != null);
        assertNull(error.get());
        assertEquals(1, found.get().size());
        assertEquals(debug.getObjectId(), found.get().get(0).getObjectId());
    }
}
