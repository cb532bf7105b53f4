package com.instabug.library.network.restapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class g implements Response.ErrorListener {

    private c formatter;
    private a.a_2 callback;

    g(c formatter, a.a_2 callback) {
        this.formatter = formatter;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Sends the status code and body text to the callback when a body exists, else the error's string.
        callback.a((error.networkResponse != null && error.networkResponse.data != null ) ? "Status code: "+error.networkResponse.statusCode+" " + new String(error.networkResponse.data): error.toString());
    }
}
