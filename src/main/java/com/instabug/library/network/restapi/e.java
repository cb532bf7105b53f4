package com.instabug.library.network.restapi;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class e implements Response.ErrorListener {

    private c formatter;
    private com.instabug.library.interactor.a.a_2 callback;

    e(c formatter, com.instabug.library.interactor.a.a_2 callback) {
        this.formatter = formatter;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Hands the callback the status code and the body, decoded in the platform charset, when a
        // body exists; otherwise the error's own string.
        callback.a((error.networkResponse != null && error.networkResponse.data != null ) ? "Status code: "+error.networkResponse.statusCode+" " + new String(error.networkResponse.data): error.toString());
    }
}
