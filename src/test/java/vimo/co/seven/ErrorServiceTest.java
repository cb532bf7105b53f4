/*
 * ErrorService is run once through Robolectric's intent-service controller with an exception
 * extra. A listener on the shared Google API client captures what is sent on /wear/wear_error.
 * After the main looper runs, exactly one message is expected. Its payload must decode as a
 * DataMap with the device's model, manufacturer and fingerprint, plus the exception
 * Java-serialized as a byte array.
 */
package vimo.co.seven;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/** A watch error goes to the phone on /wear/wear_error with the device and the exception. */
@RunWith(RobolectricTestRunner.class)
public class ErrorServiceTest {

    @Test
    public void errorReachesThePhoneWithTheKeysItReads() throws Exception {
        List<byte[]> sent = new ArrayList<>();
        Wearable.MessageApi.addListener(MyApplication.mGoogleApiClient, event -> {
            if ("/wear/wear_error".equals(event.getPath())) sent.add(event.getData());
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorService.class);
        intent.putExtra("exception", new IllegalStateException("boom"));
        // The controller runs the service's create, handleIntent and destroy steps in order on
        // this thread.
        Robolectric.buildIntentService(ErrorService.class, intent).create().handleIntent().destroy();
        // The message reaches the listener only once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, sent.size());
        DataMap dataMap = DataMap.fromByteArray(sent.get(0));
        assertEquals(Build.MODEL, dataMap.getString("model"));
        assertEquals(Build.MANUFACTURER, dataMap.getString("manufacturer"));
        assertEquals(Build.FINGERPRINT, dataMap.getString("fingerprint"));
        // The exception is rebuilt with Java deserialization, so only its message is compared, not
        // its identity.
        Throwable t = (Throwable) new ObjectInputStream(new ByteArrayInputStream(dataMap.getByteArray("exception"))).readObject();
        assertEquals("boom", t.getMessage());
    }
}
