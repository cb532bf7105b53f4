package com.instabug.library.network.restapi;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.junit.Test;

/** The kept Instabug request listeners: a failed request is told to the caller's callback. */
public class ErrorListenerTest {

    @Test
    public void failedRequestReachesTheCallback() {
        String[] told = new String[1];
        new e(new c(), error -> told[0] = error)
                .onErrorResponse(new VolleyError(new NetworkResponse(500, "down".getBytes(), null, false)));
        assertEquals("Status code: 500 down", told[0]);
    }
}
