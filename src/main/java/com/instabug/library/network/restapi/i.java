package com.instabug.library.network.restapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class i implements Response.ErrorListener {

    private c formatter;
    private com.instabug.library.interactor.a.a_2 callback;

    i(c formatter, com.instabug.library.interactor.a.a_2 callback) {
        this.formatter = formatter;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Hands the callback the status code plus the body text when the response has a body;
        // otherwise the error's own string.
        callback.a((error.networkResponse != null && error.networkResponse.data != null ) ? "Status code: "+error.networkResponse.statusCode+" " + new String(error.networkResponse.data): error.toString());
    }
}
