package vimo.co.seven.trainer.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vimo.co.seven.MyApplication;

/**
 * M2 commands out: each action of the watch workout reaches the phone on /watchToPhone in the
 * form VideoTabActivity parses (pause, resume, stop, a page number, gif:pos, rep:pos:n).
 */
@RunWith(RobolectricTestRunner.class)
public class SendPhoneMessageIntentServiceTest {

    @Test
    public void eachActionReachesThePhoneInThePhonesForm() {
        List<String> sent = new ArrayList<>();
        Wearable.MessageApi.addListener(MyApplication.mGoogleApiClient, event -> {
            if ("/watchToPhone".equals(event.getPath())) sent.add(new String(event.getData()));
        });
        send(new Intent().putExtra("action type", "pause"));
        send(new Intent().putExtra("action type", "gotopage").putExtra("gotopage", 3));
        send(new Intent().putExtra("action type", "request gif").putExtra("request gif", 2));
        send(new Intent().putExtra("action type", "updateReps").putExtra("updateReps", "rep:4:12"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("pause", "3", "gif:2", "rep:4:12"), sent);
    }

    private static void send(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), SendPhoneMessageIntentService.class);
        Robolectric.buildIntentService(SendPhoneMessageIntentService.class, intent).create().handleIntent().destroy();
    }
}
